/*
 * Native implementation of AbsNumberTango backed by the NumberTango library, which is loaded when
 * the class is first initialized. The native methods take an explicit data-file path. The
 * overriding wrappers resolve tango_b.bin or tango_w.bin in the application's files directory and
 * pass that path on. A missing application or file yields TANGO_RESULT_ERR_FILE_ERROR for the
 * checks and 0 for the versions.
 */
package com.vivo.jalsavel.engine;

import android.app.Application;

import com.vivo.jalsavel.JalsaVelApp;

import java.io.File;

/**
 * <b>jni black and white list</b>
 */

public class NumberTango extends AbsNumberTango {

    static {
        // If the library cannot be loaded, class initialization fails and no instance can be
        // created.
        System.loadLibrary("NumberTango");
    }

    public NumberTango() {
        // Limits native logging to the error level (LOG_LEVEL_ERROR, 1 << 3 = 8).
        setLogLevel(LOG_LEVEL_ERROR);
    }

    /**
     * <b>log trace level</b>
     *
     * @param logLevel number log level [LOG_LEVEL_*]
     */
    public native void setLogLevel(int logLevel);

    /**
     * <b>check a number in/not in the black file</b>
     *
     * @param blackTrie black file Path
     *
     * @return check result [TANGO_RESULT_*]
     */
    public native int checkBlack(String blackTrie, Black num);

    /**
     * <b>check a number in/not in the white file</b>
     *
     * @param whiteTrie white file Path
     *
     * @return check result [TANGO_RESULT_*]
     */
    public native int checkWhite(String whiteTrie, White num);

    /**
     * The version getters fill the Version object passed to them.
     */
    public native int createPatch(String basePath, String targetPath, String patchPath);
    public native int getWhiteVersion(String whiteTrie,Version version);
    public native int getBlackVersion(String blackTrie,Version version);

    @Override
    public native int applyPatch(String patchForm, String basePath,String outPath);

    public native int printVersion();

    public native int encodeWhite(String whiteJson, String whiteTrie,long version);
    public native int encodeBlack(String blackJson, String blackTrie,long version);


    @Override
    public int checkBlack(Black num){
        // Checks against the black file only when it exists in getFilesDir; the native result is
        // returned unchanged.
        Application application = JalsaVelApp.getInstance();
        if(application != null){
            File sBlackFile = new File(application.getFilesDir().getAbsolutePath(),
                    NUMBER_MARK_BLACK_FILE);
            if(!sBlackFile.exists())
                return TANGO_RESULT_ERR_FILE_ERROR;
            return checkBlack(sBlackFile.getPath(),num);
        }else {
            return TANGO_RESULT_ERR_FILE_ERROR;
        }
    }
    @Override
    public int checkWhite(White num){
        // Same path as the black check, but against the white file.
        Application application = JalsaVelApp.getInstance();
        if(application != null){
            File sBlackFile = new File(application.getFilesDir().getAbsolutePath(),
                    NUMBER_MARK_WHITE_FILE);
            if(!sBlackFile.exists())
                return TANGO_RESULT_ERR_FILE_ERROR;
            return checkWhite(sBlackFile.getPath(),num);
        }else {
            return TANGO_RESULT_ERR_FILE_ERROR;
        }
    }
    @Override
    public long getWhiteVersion() {
        Application application = JalsaVelApp.getInstance();
        if(application != null){
            File sBlackFile = new File(application.getFilesDir().getAbsolutePath(),
                    NUMBER_MARK_WHITE_FILE);
            if(!sBlackFile.exists())
                return 0;
            Version sVersion =new Version();
            getWhiteVersion(sBlackFile.getPath(), sVersion);
            return sVersion.version;
        }
        return 0;
    }
    @Override
    public long getBlackVersion() {
        Application application = JalsaVelApp.getInstance();
        if(application != null){
            File sBlackFile = new File(application.getFilesDir().getAbsolutePath(),
                    NUMBER_MARK_BLACK_FILE);
            if(!sBlackFile.exists())
                return 0;
            Version sVersion =new Version();
            getBlackVersion(sBlackFile.getPath(), sVersion);
            return sVersion.version;
        }
        return 0;
    }
}
