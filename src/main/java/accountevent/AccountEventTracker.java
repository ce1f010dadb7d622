/*
 * Records account sign-in and sign-out as tracker events, keeping the signed-in account encrypted
 * in AccountStore between the two. beginAccountEvent encrypts and stores the id and type, then
 * reports a sign-in carrying the plain id. endAccountEvent reads them back, decrypts the id,
 * reports a sign-out and clears the store. Both public methods synchronize on the single shared
 * instance, so a begin and an end never run at the same time.
 */
package accountevent;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import app.crypto.IdCipherUtils;
import app.crypto.model.EncryptedId;
import app.prefs.TrackerPrefs.AccountStore;

public final class AccountEventTracker {
    private static final String TAG = RuleUtil.genTag(AccountEventTracker.class);

    /**
     * The JVM's class initialization creates INSTANCE once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final AccountEventTracker INSTANCE = new AccountEventTracker();
    }

    public static AccountEventTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AccountEventTracker() {
    }

    /**
     * Builds a four-field payload: version "1", the plain account id, "1" for sign-in or "0" for
     * sign-out, and the type as decimal text. It is handed to TrackerImpl under the account event
     * id derived from the module id.
     */
    private void trackEvent(String accountId, int accountType, boolean isSignIn, long timeMills) {
        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        String eventId = CommonEventUtil.getAccountEventId(moduleId);
        HashMap<String, String> eventContents = new HashMap<>(4);
        eventContents.put("v", "1");
        eventContents.put("id", accountId);
        eventContents.put("in", isSignIn ? "1" : "0");
        eventContents.put("tp", String.valueOf(accountType));
        SingleEvent event = new SingleEvent(moduleId, eventId, timeMills,
            0L, eventContents);
        TrackerImpl.getInstance().onSingleEvent(event);
    }

    public synchronized void endAccountEvent(long timeMills) {
        int accountType = AccountStore.getAccountType();
        // A type of 0 or below means no account is stored, so nothing is reported and the store is
        // left untouched.
        if (accountType <= 0) {
            LogUtil.e(TAG, "AccountEvent end: ignore caused by got type is "
                    + accountType);
            return;
        }
        String accountId = AccountStore.getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            LogUtil.e(TAG, "AccountEvent end: ignore caused by got id is empty");
            return;
        }

        // The IV stored beside the id is passed in for decryption, and an empty result counts as
        // failure.
        String decryptId = IdCipherUtils
                .decryptId(accountId, AccountStore.getAccountIv());
        if (!TextUtils.isEmpty(decryptId)) {
            trackEvent(decryptId, accountType, false, timeMills);
        } else {
            LogUtil.e(TAG, "AccountEvent end: ignore caused id decrypt fail");
        }
        // Runs whether or not decryption worked, once a positive type and a non-empty id were
        // found.
        AccountStore.clearAccount();
    }

    public synchronized void beginAccountEvent(String accountId, int accountType, long timeMills) {
        // Rejects a null id, a non-positive type or a non-positive time; an empty id still passes
        // this check.
        if (accountId == null || accountType <= 0
                || timeMills <= 0) {
            LogUtil.e(TAG, "AccountEvent begin invalid params");
            return;
        }
        String cachedId = AccountStore.getAccountId();
        int cachedType = AccountStore.getAccountType();
        // Only one account is held at a time: while an id and a nonzero type are stored, another
        // sign-in is dropped with no event until endAccountEvent runs.
        if (!TextUtils.isEmpty(cachedId) && cachedType != 0) {
            LogUtil.w(TAG, StringUtil.concat("AccountEvent has signed in [id:", cachedId,
                    ", type:", cachedType, "]"));
            return;
        }

        EncryptedId encryptedId = IdCipherUtils.encryptId(accountId);
        if (encryptedId == null) {
            LogUtil.e(TAG, "encrypted Id error, discard");
            return;
        }

        // There are two storage forms. When the cipher gives no text, the raw id and IV bytes are
        // Base64-encoded and stored; otherwise the text id is stored and no IV is written.
        if (TextUtils.isEmpty(encryptedId.getIdText())) {
            try {
                AccountStore.setAccountId(
                        Base64.encodeToString(encryptedId.getIdBytes(), Base64.DEFAULT));
                AccountStore.setAccountType(accountType);
                AccountStore.setAccountIv(
                        Base64.encodeToString(encryptedId.getIvBytes(), Base64.DEFAULT));
            } catch (Exception e) {
                LogUtil.e(TAG, " base error", e);
                // If encoding or storing throws, the raw id and IV bytes go to saveLegacyId
                // decoded as UTF-8, and the sign-in event below is still sent.
                IdCipherUtils.saveLegacyId("2",
                        new String(encryptedId.getIdBytes(), StandardCharsets.UTF_8),
                        new String(encryptedId.getIvBytes(), StandardCharsets.UTF_8));
            }
        } else {
            AccountStore.setAccountId(encryptedId.getIdText());
            AccountStore.setAccountType(accountType);
        }

        // The event carries the plain id the caller passed, not the encrypted form.
        trackEvent(accountId, accountType, true, timeMills);
    }

}
