// Stand-in for the vendor framework class android.os.FtBuild (not in AOSP): the ROM version, read from the
// system property ro.vivo.rom.version (e.g. "rom_14.0"); 14.0 when it is unset or holds no number.
package android.os;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FtBuild {
    private static final float DEFAULT_ROM_VERSION = 14.0f;

    public static float getRomVersion() {
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(SystemProperties.get("ro.vivo.rom.version", ""));
        return m.find() ? Float.parseFloat(m.group()) : DEFAULT_ROM_VERSION;
    }
}
