/*
 * Holds a fixed version string and a random offset chosen for each process.
 */
package app.util;

import java.util.Random;

public class Constants {

    public static final String version = String.valueOf(1);
    /**
     * The offset is drawn once at class load and lies between 17 and 27 inclusive.
     */
    public static final int randomOffset = new Random().nextInt(11) + 17;

}
