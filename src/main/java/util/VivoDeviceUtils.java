/*
 * Reads device facts through reflection on hidden platform classes and offers small view and color
 * helpers. The device type and device name are resolved once and cached in static fields, with
 * fixed fallbacks when the hidden APIs are missing. isTablet and isFoldable compare against the
 * cached type, and getDeviceName depends on getSystemProperty.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VivoDeviceUtils {

  public static boolean isTablet() {
    return TextUtils.equals("tablet", getDeviceType());
  }

  public static boolean isFoldable() {
    return TextUtils.equals("foldable", getDeviceType());
  }

  private static String deviceType = "";
  public static String getDeviceType() {
    // An empty cache means not yet resolved; once resolved the value is never empty, because every
    // path below stores either a non-empty result or phone.
    if (!TextUtils.isEmpty(deviceType)) {
      return deviceType;
    }

    try {
      Class<?> deviceInfoClass = Class.forName("android.util.FtDeviceInfo");
      Method getDeviceTypeMethod = deviceInfoClass.getDeclaredMethod("getDeviceType");
      getDeviceTypeMethod.setAccessible(true);
      String result = (String) getDeviceTypeMethod.invoke(null);
      if (!TextUtils.isEmpty(result)) {
        deviceType = result;
      } else {
        deviceType = "phone";
      }
    } catch (Exception e) {
      deviceType = "phone";
    }
    return deviceType;
  }

  private static String deviceName;
  public static String getDeviceName() {
    if (!TextUtils.isEmpty(deviceName)) {
      return deviceName;
    }

    // Obtain device configuration information, priority acquisition: ro.vivo.internet.name --> ro.vivo.market.name --> Build.MODEL
    deviceName = getSystemProperty("ro.vivo.internet.name", "unknown");
    // Property values are prefixed with the literal word unless they already contain it in any
    // letter case, so X100 gains the prefix; the Build.MODEL fallback is used unprefixed.
    if (TextUtils.isEmpty(deviceName) || "unknown".equals(deviceName)) {
      deviceName = getSystemProperty("ro.vivo.market.name", "unknown");
      if ("unknown".equals(deviceName) || TextUtils.isEmpty(deviceName)) {
        deviceName = Build.MODEL;
      } else {
        if (!deviceName.toLowerCase().contains("vivo")) {
          deviceName = "vivo " + deviceName;
        }
      }
    } else {
      if (!deviceName.toLowerCase().contains("vivo")) {
        deviceName = "vivo " + deviceName;
      }
    }

    return deviceName;
  }


  public static int getStatusBarHeight(Context context) {
    try {
      // Reads the platform's internal status_bar_height resource id by reflection; any failure
      // logs and yields 0, so callers cannot tell a missing value from a zero height.
      Class<?> c = Class.forName("com.android.internal.R$dimen");
      Field field = c.getField("status_bar_height");
      field.setAccessible(true);
      int resId = field.getInt(c);
      return context.getResources().getDimensionPixelSize(resId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  public static int dpToPx(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5 = 28.
    return (int) (dpValue * scale + 0.5f);
  }

  private static Method systemPropertyGetter;

  /**
   * A null or empty property value, or any reflection failure, returns defaultValue, so an empty
   * property cannot be told apart from an unset one.
   */
  public static String getSystemProperty(String key, String defaultValue) {
    String propertyValueString = null;
    try {
      Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
      systemPropertyGetter = systemPropertiesClass.getMethod("get", String.class);
      propertyValueString = (String) systemPropertyGetter.invoke(null, key);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(propertyValueString)) {
      return propertyValueString;
    }
    return defaultValue;
  }

  public static boolean isDarkColor(int color) {
    // Uses the 0.299/0.587/0.114 luma weights: pure red gives darkness 1 - 0.299 = 0.701 and
    // counts as dark, while grey 128 gives about 0.498 and counts as light; exactly 0.5 counts as
    // dark.
    double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    if (darkness < 0.5) {
      return false; // It's a light color
    } else {
      return true; // It's a dark color
    }
  }

  /**
   * Only a context that is itself an Activity matches, with no unwrapping of wrapper contexts. The
   * search walks up parents until one is not a View and then returns null.
   */
  public static Activity findActivity(View view) {
    if (view == null) return null;

    Context context = view.getContext();
    if (context != null && context instanceof Activity) {
      return (Activity) context;
    }

    ViewParent parent = view.getParent();
    if (parent instanceof View) {
      return findActivity((View) parent);
    }

    return null;
  }
}
