// Stand-in for the vendor widget library's array helper utils.PositionUtils.
package utils;

public class PositionUtils {

    public static int getOrDefault(int[] positions, int index, int defaultValue) {
        return positions != null && index >= 0 && index < positions.length ? positions[index] : defaultValue;
    }
}
