/*
 * Sends up to two tracking reports during construction, each built from a fresh EventBuilder with
 * the same app id, version, type and channel.
 */
package app.events

import tracking.EventBuilder

/**
 * Reports the event once on creation, and once more with the extra value when [secondCount] is set.
 */
class ReportEvent(
    private val subType: String,
    private val reason: String,
    private val type: Int = 2,
    private val version: String = "3.0",
    private val expsrc:String = "",
    private val appId: Int = 10027,
    private val channel: Int = 0,
    private val expose: String = "com.vivo.jalsavel",
    private val infoKey: String = "",
    private val firstCount: Int? = 0,
    private val secondCount: Int?=0,
    private val value: String = "",
) {
    init {
        EventBuilder(appId, version, type, channel)
            .setSubType(subType)
            .setReason(this.reason)
            .report()
        // Only null skips this report: with the default of 0, the second report is still sent.
        if(secondCount != null){
            // Unlike the first report, this one also carries secondCount and value through
            // setExtra.
            EventBuilder(appId, version, type, channel)
                .setSubType(subType)
                .setReason(reason).setExtra(secondCount, value).report()
        }
    }
}
