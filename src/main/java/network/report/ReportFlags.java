/*
 * Holds the default reporting switch, which is off.
 */
package network.report;

/**
 * Flag 控制开关
 */
public class ReportFlags {
    public static final Boolean DEFAULT_ENABLED = false;
}
