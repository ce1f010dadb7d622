/*
 * Narrows a list to one element whose prefix matches a key. It starts with defaultPrefixLen
 * characters and lengthens the prefix by one per round. Callers pass a matcher; the location
 * classes compare names.
 */
package app.location;

import java.util.ArrayList;
import java.util.List;

public class PrefixSearch {
    public interface PrefixMatcher<T, S> {
        boolean matches(T key, S element, int prefixLen);
    }

    /**
     * Example with key "ABCD", elements "ABX", "ABC", "ABCE" and length 2: round one keeps all
     * three; round two, with prefix "ABC", keeps "ABC" and "ABCE"; round three, with prefix
     * "ABCD", keeps none, so the result is null. The loop ends because, once the prefix is longer
     * than the key, the matchers reject everything.
     */
    public static <T, S> S search(T keywords, List<S> elements, int defaultPrefixLen,
                                       PrefixMatcher<T, S> matcher) {
        if (keywords == null || elements == null || elements.isEmpty()) {
            return null;
        }
        if (matcher == null) {
            // Fallback compares toString() forms in the same way as the name matchers.
            matcher = new PrefixMatcher<T, S>() {
                @Override
                public boolean matches(T key, S element, int prefixLen) {
                    if (key.toString().length() < prefixLen ||
                            element.toString().length() < prefixLen) {
                        return false;
                    }
                    return element.toString().startsWith(key.toString().substring(0, prefixLen));
                }
            };
        }

        S result = null;
        int prefixLen = defaultPrefixLen;
        List<S> tempList = elements;
        // 逐步加长前缀，直到候选不超过一个
        do {
            List<S> matched = new ArrayList<S>();
            for (S s : tempList) {
                if (matcher.matches(keywords, s, prefixLen)) {
                    matched.add(s);
                }
            }
            tempList = matched;
            prefixLen++;
        } while (tempList.size() > 1);
        // The list now holds at most one element; an empty list yields null.
        if (!tempList.isEmpty()) {
            result = tempList.get(0);
        }

        return result;
    }
}
