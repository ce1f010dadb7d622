/*
 * Wraps a key service proxy to run numbered commands. Each call puts a 12-byte header of command,
 * output capacity and input length in front of the request data, sends it, and unpacks the reply
 * into a SecurityResult. The public operations encrypt plain text, or request account and node
 * keys using a small JSON request. A single instance is created from the first non-null Context
 * and reused after that.
 */
package app.security;

import android.content.Context;
import android.util.Base64;

import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;
import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;

import logging.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityKeyHelper {
    private static final String TAG = "SK_DL_PW";
    private static SecurityKeyHelper instance;
    private final SecurityKeyProxy proxy = new SecurityKeyProxy();

    /**
     * The reply is read as three big-endian ints (sub-command, input length, output length)
     * followed by the payload.
     */
    public static class SecurityResult {
        public final int status;      // VivoSecurityKeyResult.a
        public final int command;     // VivoSecurityKeyResult.b[0:4]
        public final byte[] payload;  // VivoSecurityKeyResult.b[12:]

        SecurityResult(VivoSecurityKeyResult originalResult) {
            int retStatus = originalResult.a;
            // A non-zero status from the service is kept as it is, with command -1 and an empty
            // payload.
            if (0 != retStatus) {
                this.status = retStatus;
                this.command = -1;
                this.payload = new byte[0];
                return;
            }
            ByteBuffer buff;
            byte[] output = originalResult.b;
            if (output == null || output.length < 12) {
                this.status = 190;
                Logger.w(TAG, "invalid TA output size: " +
						(output == null ? "null" : output.length));
                this.command = -1;
                this.payload = new byte[0];
                return;
            }
            buff = ByteBuffer.wrap(originalResult.b);
            int subCmd = buff.getInt();
            int inLen = buff.getInt();
            int outLen = buff.getInt();
            // Status 190 marks a malformed reply: fewer than 12 bytes, a negative output length,
            // an output length above the input length, or one longer than the bytes after the
            // header. For example, a 20-byte reply that declares output length 8 yields payload
            // bytes 12 to 19.
            if (inLen < outLen || outLen < 0 || outLen > originalResult.b.length - 12) {
                this.status = 190;
                Logger.w(TAG, "invalid TA output: size: " +  originalResult.b.length + ", header:" + encodeBase64(Arrays.copyOf(originalResult.b, 12)));
                this.command = -1;
                this.payload = new byte[0];
                return;
            }
            byte[] payload = new byte[outLen];
            if (outLen > 0) {
                buff.get(payload, 0, outLen);
            }
            this.status = originalResult.a;
            this.command = subCmd;
            this.payload = payload;
        }
    }

    private SecurityKeyHelper(Context context) {
        proxy.g(context, null);
    }

    private SecurityResult invokeCommand(int cmd, byte[] cmdData) {
        // Output capacity is at least 4096 and always at least 128 above the data length: 100
        // bytes of data give 4224, and 5000 give 5128.
        return invokeWithSize(cmd, cmdData, Math.max(4096, cmdData.length) + 128);
    }
    
    private SecurityResult invokeWithSize(int cmd, byte[] cmdData, int outputSize) {
        // The extra 32 bytes cover the 12-byte header. Unused tail bytes stay zero and are sent
        // with the array.
        ByteBuffer buff = ByteBuffer.allocate(32 + outputSize);
        buff.putInt(cmd);
        buff.putInt(outputSize);
        buff.putInt(cmdData.length);
        buff.put(cmdData);
        byte[] cmdDataWithHeaer = buff.array();
        SecurityResult res = new SecurityResult(this.proxy.o(-1, cmdDataWithHeaer));
        Logger.d(TAG, "invoke cmd 0x" + Integer.toHexString(cmd) + " end with " + res.status + "--" + res.command);
        return res;
    }
    
    private SecurityResult invokeJson(String accountId, String service, int command) {
        JSONObject request = new JSONObject();
        try {
            request.put("accountID", accountId);
            request.put("targetNodeID", service);
            request.put("time", Long.toString(System.currentTimeMillis()));
        } catch (JSONException e) {
            Logger.e(TAG, "json error", e);
        }
        return invokeCommand(command, request.toString().getBytes());
    }

    public static synchronized SecurityKeyHelper peekInstance() {
    	return instance;
    }

    public static synchronized SecurityKeyHelper getInstance(Context context) {
        if (instance == null) {
        	// A null context on the first call leaves the instance unset and returns null.
        	// peekInstance never creates one.
        	if(context == null){
        		Logger.w(TAG, "input null context");
        	} else {
        		instance = new SecurityKeyHelper(context);
        	}
        	
        }
        return instance;
    }

     public static String encodeBase64(byte[] data) {
    	// Flag 11 combines URL_SAFE, NO_WRAP and NO_PADDING.
    	return Base64.encodeToString(data, 11);
    }
    
    public static boolean isAvailable() {
    	try {
    		// Availability depends only on whether this cipher class can be loaded.
    		Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
    	} catch (ClassNotFoundException e) {
    		Logger.w(TAG, e.toString());
    		return false;
    	}
    	return true;
    }

    public SecurityResult encryptText(String textPlainStr) {
    	return invokeCommand(0x1010, textPlainStr.getBytes());
    }

    public SecurityResult requestAccountKey(String accountId, String service) {
    	return invokeJson(accountId, service, 0x1020);
    }

    public SecurityResult requestNodeKey(String accountId, String service) {
    	return invokeJson(accountId, service, 0x1026);
    }
}
