package com.vivo.jalsavel.engine;

/**
 * <b>java native number struct</b>
 */

public class Version {
    /**
     * <b>version</b>
     */
    public long version;

    @Override
    public String toString() {
        // For example, version 20 gives "20".
        return String.valueOf(version);
    }
}
