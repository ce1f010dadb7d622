package jalsavel.whitelist;

import android.net.Uri;

/**
 * Utility class define uris for white list
 */
public class WhiteListUris {
    public static final Uri EMERGENCY_NUMBER_URI = Uri.parse("content://whitelist/emergency_number");
    public static final Uri SERVICE_NUMBER_URI = Uri.parse("content://whitelist/service_number");
}
