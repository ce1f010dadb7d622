/*
 * Mutable holder for the last attempt time in milliseconds and the number of attempts counted on
 * that day.
 */
package com.vivo.jalsavel.province_list_update;

public class UpdateRecord {
    public long lastTime;
    public int times;

    public UpdateRecord() {
    }

    public UpdateRecord(long lastTime, int times) {
        this.lastTime = lastTime;
        this.times = times;
    }
}
