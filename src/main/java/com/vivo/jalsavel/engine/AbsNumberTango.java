package com.vivo.jalsavel.engine;

/**
 * <b>new jni Abstract Interface;</b>
 */
public abstract class AbsNumberTango {

    /**
     * <b>No Error</b>
     */
    public static final int TANGO_RESULT_OK = 0;
    /**
     * <b>Unknown Error</b>
     */
    public static final int TANGO_RESULT_ERR_UNKNOWN = 1;
    /**
     * <b>Json Error</b>
     */
    public static final int TANGO_RESULT_ERR_JSON = 2;
    /**
     * <b>Could Not Found Number Data</b>
     */
    public static final int TANGO_RESULT_ERR_NOT_FOUND = 3;
    /**
     * <b>File Error</b>
     */
    public static final int TANGO_RESULT_ERR_FILE_ERROR = 4;
    /**
     * <b>Number Error</b>
     */
    public static final int TANGO_RESULT_ERR_NUM_ERROR = 5;
    /**
     * <b>log - onDebug</b>
     */
    static final int LOG_LEVEL_DEBUG = 1 << 1;
    /**
     * <b>log - onInfo</b>
     */
    static final int LOG_LEVEL_INFO = 1 << 2;
    /**
     * <b>log - onWarn</b>
     */
    static final int LOG_LEVEL_WARNING = 1 << 4;
    /**
     * <b>log - onError</b>
     */
    static final int LOG_LEVEL_ERROR = 1 << 3;
    /**
     * <b>log - onVerbose</b>
     */
    static final int LOG_LEVEL_VERBOSE = 1;
    /**
     * volatile is required for the double-checked locking in get, so other threads see a fully
     * built instance.
     */
    private static volatile AbsNumberTango sInstance;
    /**
     * <b>white db's name in phone</b>
     */
    public static final String NUMBER_MARK_WHITE_FILE = "tango_w.bin";
    /**
     * <b>black db's name in phone</b>
     */
    public static final String NUMBER_MARK_BLACK_FILE = "tango_b.bin";

    /**
     * <b>get Number jni Tango</b>
     *
     * @return AbsNumberTango interface instance
     */
    public static AbsNumberTango get() {
        // Builds NumberTango once, on first use. That also loads its native library.
        if (sInstance == null) {
            synchronized (AbsNumberTango.class) {
                if (sInstance == null) {
                    sInstance = new NumberTango();
                }
            }
        }
        return sInstance;
    }

    /**
     * <b>replace the shared instance</b>
     */
    static void setFakeInstance(AbsNumberTango num) {
        // Package-private. Later calls to get return this instance. Passing null makes the next
        // get build a new NumberTango.
        sInstance = num;
    }

    /**
     * Both checks return TANGO_RESULT_* codes. The version getters return a version number.
     */
    public abstract int checkWhite(White num);

    public abstract int checkBlack(Black num);

    public abstract long getWhiteVersion();

    public abstract long getBlackVersion();

    public abstract int applyPatch(String patchForm, String basePath, String outPath);
}
