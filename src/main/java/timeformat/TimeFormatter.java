package timeformat;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Formats a time in milliseconds for the logs, as "yyyy-MM-dd HH:mm:ss". */
public class TimeFormatter {

    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeMillis));
    }
}
