/*
 * Holds shared font settings: a string-keyed Typeface cache, a fallback font name and a font file
 * path whose directory depends on whether the SDK level is above 30.
 */
package util;

import android.graphics.Typeface;
import android.os.Build;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class FontConfig {
  private static final ConcurrentHashMap<String, Typeface> fontCache = new ConcurrentHashMap<>();
  public static String fallbackFontName = "DroidSansFallbackBBK";
  public static String vivoFontPath = Build.VERSION.SDK_INT > 30 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
  private static float scale = 0f;

  /**
   * Any exception from building or probing the File, such as a null path, is reported as false.
   */
  public static boolean fileExists(String path) {
    try {
      File file = new File(path);
      return file.exists();
    } catch (Exception ignored) {
      return false;
    }
  }
}
