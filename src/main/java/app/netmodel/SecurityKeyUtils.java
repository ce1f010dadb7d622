/*
 * Wraps SecurityKeyCipher to decrypt a response string and to turn a parameter map into its
 * protected form, both keyed by APPKEY. Each method returns its input unchanged when no cipher is
 * obtained or the cipher throws. The caller therefore cannot tell from the result whether the
 * transformation happened.
 */
package app.netmodel;

import android.content.Context;

import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.Map;

import app.jalsavel.util.LogUtils;

public class SecurityKeyUtils {
    private static final String TAG = "SeckeyUtils";

    private static final String APPKEY = "YOUR_SECURITY_KEY_APP_KEY";

    /**
     * Takes its context from JalsaVelUtils.getNonNullContext, while toSecurityMap uses
     * JalsaVelApp.getInstance.
     */
    public static String decryptResponse(String response) {
        LogUtils.logInfo(TAG, "decryptResponse -- ");
        try {
            Context context = JalsaVelUtils.getNonNullContext(null);
            SecurityKeyCipher cipher = getCipher(context);
            if (cipher != null) {
                return cipher.decryptResponse(response);
            }
        } catch (SecurityKeyException e) {
            LogUtils.logError(TAG, "Cipher Encrypt Exception: " + e.getErrorCode());
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "aesEncrypt2Map : ", e);
        }
        return response;
    }

    /**
     * Looks the cipher up again on every call and returns whatever getInstance gives, null
     * included.
     */
    private static SecurityKeyCipher getCipher(Context context) {
        String appKey = SecurityKeyUtils.APPKEY;
        return SecurityKeyCipher.getInstance(context, appKey);
    }

    public static Map<String, String> toSecurityMap(Map<String, String> bodyParams) {
        LogUtils.logInfo(TAG, "toSecurityMapV2 -- ");
        try {
            Context context = JalsaVelApp.getInstance();
            SecurityKeyCipher cipher = getCipher(context);
            if (cipher != null) {
                Map<String, String> mTempMap = cipher.toSecurityMapV2(bodyParams, 5);
                return mTempMap;
            }
        } catch (SecurityKeyException e) {
            LogUtils.logError(TAG, "Cipher Encrypt Exception: " + e.getErrorCode());
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "aesEncrypt2Map : ", e);
        }
        return bodyParams;
    }

}
