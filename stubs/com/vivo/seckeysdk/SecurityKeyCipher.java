// Stand-in for the vendor security key SDK's request/response cipher (not served anywhere). It encrypts
// nothing: request fields and response bodies are handed through unchanged, so the app and the local
// server speak plain form fields and plain JSON.
package com.vivo.seckeysdk;

import android.content.Context;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.Map;

public class SecurityKeyCipher {
    public static SecurityKeyCipher getInstance(Context context, String appKey) {
        return new SecurityKeyCipher();
    }

    public Map<String, String> toSecurityMapV2(Map<String, String> params, int type) throws SecurityKeyException {
        return params;
    }

    public String decryptResponse(String response) throws SecurityKeyException {
        return response;
    }
}
