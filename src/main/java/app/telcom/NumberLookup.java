/*
 * Finds the region a phone number belongs to by matching it against a prefix trie loaded from the
 * first usable stream in a list of sources. Each stream begins with one length byte, then that
 * many UTF-8 bytes of comma-separated segment names, and the rest is read by the trie. A lookup
 * takes the longest trie match that starts at position zero and uses its type as a 1-based index
 * into those names. Both search and searchAll get the dictionary through getDictionary; with
 * lazyLoad false, as the constructor sets it, every call reopens and reparses a source.
 */
package app.telcom;

import cn.calrorix.num.telcom.trie.AbstractTrie;
import cn.calrorix.num.telcom.trie.DictWord;
import cn.calrorix.num.telcom.trie.RangeException;
import cn.calrorix.num.telcom.trie.DictTrie;
import cn.calrorix.num.telcom.trie.TrieFormatException;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
* <p>手机号归属地查找核心工具 SDK.</p>
*/
public final class NumberLookup {

    final static String TAG = "TedTelcomSdk";

    /**
     * Read by SdkLog before every write and set by TelcomSdk.initWithLogging; volatile so a change
     * made on one thread is seen by lookups on others.
     */
    static volatile boolean logEnabled = false;

    /**
     * 懒加载字典时使用的锁
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * When true, getDictionary caches the first dictionary it opens in dict; when false each
     * lookup builds a new one.
     */
    private final boolean lazyLoad;

    private final List<StreamSource> sources;
    /**
     * Written only on the lazy path while lock is held.
     */
    private NumberDictionary dict;

    public NumberLookup(List<StreamSource> streamSources) {
        this.sources = streamSources;
        this.lazyLoad = false;
    }

    /**
     * Returns the type of the longest match anchored at the start of number, or -1 when trie is
     * null, nothing starts at position zero, or the search throws. Matches spanning 0–3 with type
     * 2 and 0–7 with type 5 give 5; a match starting at 1 is ignored however long it is, and on
     * equal ends the earlier match in the list is kept.
     */
    public static int findBestMatch(AbstractTrie trie, String number) {
        int index = -1;
        DictWord bestWord = null;

        if (null != trie) {
            try {
                List<DictWord> matches = trie.search(number);

                if (null != matches) {
                    for (DictWord word : matches) {
                        if (word.start == 0) {
                            if (null == bestWord) {
                                bestWord = word;
                            } else {
                                // 终点位置更远的候选优先
                                bestWord = word.end > bestWord.end ? word : bestWord;
                            }
                        }
                    }
                }
            } catch (TrieFormatException | RangeException e) {
                e.printStackTrace();
            }
        }

        if (null != bestWord) {
            index = bestWord.type;
        }
        return index;
    }

    private static InputStream wrapStream(InputStream is) {
        // 原样返回数据流
        return is;
    }

    /**
     * 打开第一个有效资源数据.
     */
    private NumberDictionary openFirstSource() {
        // Sources are tried in list order; any source that yields null, a bad header or an
        // exception is skipped, and null is returned when none works.
        if (null != sources && !sources.isEmpty()) {
            for (StreamSource src : sources) {
                try {
                    InputStream is = src.get();
                    if (null == is) {
                        continue;
                    }
                    // The first byte is the header length, so the header holds at most 255 bytes;
                    // -1 at end of stream or 0 closes the stream and moves on.
                    int definitionSize = is.read();
                    if (definitionSize <= 0) {
                        is.close();
                        continue;
                    }

                    try {
                        byte[] definitions = new byte[definitionSize];
                        // Throws if the stream ends before definitionSize bytes arrive, which
                        // sends this source to the catch below.
                        new DataInputStream(is).readFully(definitions);
                        String defineStr = new String(definitions, StandardCharsets.UTF_8);

                        // Trie type n maps to segments[n-1]: a header "A,B" gives type 1 → "A" and
                        // type 2 → "B". String.split drops trailing empty parts, so "A,B," also
                        // yields two names.
                        String[] segments = defineStr.split(",");

                        // The trie reads the same stream from just after the header, so the header
                        // must be consumed before this point. The trie loads it at once and closes it.
                        AbstractTrie trie = new DictTrie(() -> wrapStream(is));
                        return new NumberDictionary(trie, segments);
                    } catch (Exception e) {
                        // On failure the stream is closed before rethrowing, so the outer catch
                        // can go on to the next source.
                        is.close();
                        throw e;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    private NumberDictionary getDictionary() {
        final NumberDictionary dictionary;

        if (lazyLoad) {// 懒加载资源
            // The null check runs under the lock, so concurrent first calls open a source only
            // once; if no source works, dict stays null and the next call tries again.
            this.lock.lock();
            //加载第一个有效的字典资源
            if (this.dict == null) {
                this.dict = openFirstSource();
            }
            this.lock.unlock();
            dictionary = this.dict;
        } else {// 每次调用时加载资源
            // Every call pays the full cost of opening and parsing a source.
            dictionary = openFirstSource();
        }
        return dictionary;
    }

    /**
     * Returns an empty map for a null or empty list or when no dictionary opens; otherwise maps
     * each distinct non-empty number to its result.
     */
    public final Map<String, LookupResult> searchAll(List<String> numList) {
        if (null == numList) {
            return Collections.emptyMap();
        }
        int numListSize = numList.size();
        if (numListSize == 0) {
            return Collections.emptyMap();
        }

        long beginAt = System.currentTimeMillis();
        try {
            NumberDictionary dict = getDictionary();
            if (null == dict) {
                return Collections.emptyMap();
            }

            // 遍历查找
            Map<String, LookupResult> resultMap = new HashMap<>(numListSize);

            for (String num : numList) {
                if (num == null || num.isEmpty()) {
                    continue;
                }
                // 去重
                if (resultMap.containsKey(num)) {
                    // Repeats are not looked up again and are subtracted from the logged count;
                    // null or empty entries are skipped but still counted, so ["a", "a", ""] logs
                    // 2.
                    numListSize--;
                    continue;
                }
                int index = dict.lookupIndex(num);
                String text = dict.getSegment(index);
                resultMap.put(num, new LookupResult(index, text));
            }
            return resultMap;
        } finally {
            // Runs on every exit, including the early return when no dictionary opens.
            if (logEnabled) {
                SdkLog.debug(TAG, "Search list " + numListSize
                        + " numbers consume " + (System.currentTimeMillis() - beginAt) + "ms");
            }
        }
    }

    /**
     * Unlike searchAll, a null or empty telNum is not filtered; EMPTY is returned only when no
     * dictionary opens.
     */
    public final LookupResult search(String telNum) {
        long beginAt = System.currentTimeMillis();
        try {
            NumberDictionary dict = getDictionary();
            if (null != dict) {
                int index = dict.lookupIndex(telNum);
                String text = dict.getSegment(index);
                return new LookupResult(index, text);
            }
            return LookupResult.EMPTY;
        } finally {
            if (logEnabled) {
                SdkLog.debug(TAG, "Search number consume " + (System.currentTimeMillis() - beginAt) + "ms");
            }
        }
    }

    public static class LookupResult {
        /**
         * Holds the same index and text a lookup with no match produces.
         */
        public final static LookupResult EMPTY = new LookupResult(-1, "");
        private final int index;
        private final String text;

        public LookupResult(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Pairs the loaded trie with the segment names read from the stream header.
     */
    final class NumberDictionary {
        final AbstractTrie index;
        /**
         * 字典段定义
         */
        final String[] segments;

        public NumberDictionary(AbstractTrie index, String[] segments) {
            this.index = index;
            this.segments = segments;
        }

        public final int lookupIndex(String numberStr) {
            if (null == this.index) {
                return -1;
            }
            return findBestMatch(this.index, numberStr);
        }

        public final String getSegment(int idx) {
            // 校验idx && seg
            if (idx > 0 && null != segments && segments.length >= idx) {
                return segments[idx - 1];
            }
            return "";
        }
    }

    /**
     * openFirstSource calls get once per attempt and treats a null return as an unavailable
     * source.
     */
    public interface StreamSource {
        InputStream get();
    }
}
