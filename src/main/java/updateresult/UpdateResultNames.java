/*
 * Maps update-check result codes 10 to 12 and download result codes 20 to 22 to constant-style
 * names.
 */
package updateresult;

public class UpdateResultNames {
    public static String getUpdateResultName(int resCode) {
        switch (resCode) {
            case 10:
                return "RESULT_NO_UPDATE";
            case 11:
                return "RESULT_NEED_UPDATE";
            case 12:
                return "RESULT_CHECK_FAILED";
            default:
                // Codes outside each table, including the other table's codes, give "Unknown: "
                // plus the number; for example, 20 here gives "Unknown: 20".
                return "Unknown: " + resCode;
        }
    }

    public static String getDownloadResultName(int resCode) {
        switch (resCode) {
            case 20:
                return "RESULT_START_DOWNLOAD";
            case 21:
                return "RESULT_DOWNLOAD_SUCCESS";
            case 22:
                return "RESULT_DOWNLOAD_FAILED";
            default:
                return "Unknown: " + resCode;
        }
    }
}
