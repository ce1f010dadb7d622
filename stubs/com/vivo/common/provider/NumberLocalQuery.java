// Stand-in for the OS-private number-location database com.vivo.common.provider.NumberLocalQuery. The database
// is the file "numberdb" in the folder named by the system property persist.sys.numberdb.dir (default
// /data/bbkcore/attribution, where the OS keeps it); its first line is the version ("x.y.z"). splitNumber
// splits an international number "00<country code><national number>" into {"00", country code, national number}.
package com.vivo.common.provider;

import android.content.Context;
import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class NumberLocalQuery {
    private static NumberLocalQuery instance;

    private NumberLocalQuery() {
    }

    public static synchronized NumberLocalQuery getInstance(Context context) {
        if (instance == null) {
            instance = new NumberLocalQuery();
        }
        return instance;
    }

    /** The installed database's version, or null when no database is installed. */
    public String getVersion() {
        File db = new File(SystemProperties.get("persist.sys.numberdb.dir", "/data/bbkcore/attribution"), "numberdb");
        try (BufferedReader reader = new BufferedReader(new FileReader(db))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** {"00", country code, national number} for "00..." numbers; {"", "", number} for any other. */
    public String[] splitNumber(String number, String countryIso, String iccid) {
        if (number == null || !number.startsWith("00") || number.length() < 4) {
            return new String[]{"", "", number};
        }
        String rest = number.substring(2);
        int length = countryCodeLength(rest);
        return new String[]{"00", rest.substring(0, length), rest.substring(length)};
    }

    /** ITU E.164 country codes: 1 and 7 have one digit, the two-digit ones are listed, all others have three. */
    private static int countryCodeLength(String digits) {
        char first = digits.charAt(0);
        if (first == '1' || first == '7') {
            return 1;
        }
        String two = digits.substring(0, 2);
        String twoDigitCodes = "20 27 30 31 32 33 34 36 39 40 41 43 44 45 46 47 48 49 51 52 53 54 55 56 57 58 "
                + "60 61 62 63 64 65 66 81 82 84 86 90 91 92 93 94 95 98";
        return twoDigitCodes.contains(two) ? 2 : 3;
    }
}
