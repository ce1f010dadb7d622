/*
 * Works the main settings screen by tapping its rows and checks what lands in JalsaVelUtils and in
 * Settings. The first test installs call apps that report call_block_version and refreshes the
 * cached harassment version. It then turns marking on, turns the accuracy and incoming-guide rows
 * off, and turns marking off again. The After method removes those packages and refreshes the
 * version so the cached value does not reach the next test. The second test starts with marking on
 * and agreement version 0, declines the first agreement dialog, then accepts the second one opened
 * from the recommend card.
 */
package com.vivo.jalsavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.torviria.widget.dialog.f_2;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DeviceApps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.jalsavel.util.HarassmentVersionUtil;

/**
 * Taps on the main screen (ROM 14: the marking checkbox) write the preferences and the
 * Settings keys that JalsaVelUtils and the phone's apps read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void markingAccuracyAndIncomingGuideTaps() {
        // A phone whose call apps all support the incoming guide (call-block version 4).
        DeviceApps.installCallApps();
        // The telecom and phone packages get the same call_block_version, so each call app reports
        // it.
        Bundle callBlock4 = new Bundle();
        callBlock4.putInt("call_block_version", DeviceApps.CALL_BLOCK_VERSION);
        DeviceApps.install("com.android.server.telecom", 1, callBlock4);
        DeviceApps.install("com.android.phone", 1, callBlock4);
        // Must run after the packages are installed and before the screen is built, so the screen
        // sees the refreshed version.
        HarassmentVersionUtil.initHarassVersion(app);
        NumberTagSettingActivity screen = Robolectric.buildActivity(NumberTagSettingActivity.class).setup().get();

        // Marking off: the agreement counts as version 2, so the recommend card is hidden; accuracy is off and greyed.
        assertEquals(View.GONE, screen.findViewById(R.id.recommend_layout).getVisibility());
        // With marking off, Settings.Global still holds agreement version 2.
        assertEquals(2, Settings.Global.getInt(app.getContentResolver(), "jalsavel_agreement_and_privacy_version", -1));
        // The accuracy row is disabled while marking is off.
        assertFalse(screen.getPreferenceScreen().findPreference("improve_number_mark_accuracy").isEnabled());

        // One tap on the marking row turns on both marking and accuracy.
        MainScreen.tap(screen, "number_mark_os4_key");
        assertTrue(JalsaVelUtils.isJalsaVelEnabled(app));
        assertTrue(JalsaVelUtils.isImproveAccuracyEnabled(app));
        // The Settings mirrors are written after the tap returns, so they are polled. -1 would
        // mean unset.
        Await.until(() -> setting("system", "jalsavel_status") == 1 && setting("global", "improve_jalsavel_status") == 1);

        // Each later tap toggles its own flag, and only the local flag is checked.
        MainScreen.tap(screen, "improve_number_mark_accuracy");
        assertFalse(JalsaVelUtils.isImproveAccuracyEnabled(app));

        MainScreen.tap(screen, "number_mark_incoming_guide");
        assertFalse(JalsaVelUtils.isJalsaVelIncomingGuide(app));

        MainScreen.tap(screen, "number_mark_os4_key");
        assertFalse(JalsaVelUtils.isJalsaVelEnabled(app));
        // Turning marking off disables accuracy again and sets both Settings mirrors back to 0.
        assertFalse(screen.getPreferenceScreen().findPreference("improve_number_mark_accuracy").isEnabled());
        Await.until(() -> setting("system", "jalsavel_status") == 0 && setting("global", "improve_jalsavel_status") == 0);
    }

    /** The version is kept for the process: the next test's phone is back to the default apps. */
    @After
    public void forgetCallBlockVersion() {
        // Removes the three call packages, so the next test's phone has none of them.
        for (String pkg : new String[]{"com.android.incallui", "com.android.server.telecom", "com.android.phone"}) {
            Shadows.shadowOf(app.getPackageManager()).removePackage(pkg);
        }
        // Re-reads the version now that the packages are gone.
        HarassmentVersionUtil.initHarassVersion(app);
    }

    @Test
    public void agreementDialogDisagreeThenAgreeFromRecommendCard() {
        // Marking on under an agreement not yet accepted (version 0), as the mark list's guide leaves it.
        JalsaVelUtils.setJalsaVelQuery(app, true, false, "");
        // Version 0 means the current agreement is not accepted, and the screen shows the first
        // agreement dialog on start.
        JalsaVelUtils.setAgreementAndPrivacyVersion(app, 0, "");
        NumberTagSettingActivity screen = Robolectric.buildActivity(NumberTagSettingActivity.class).setup().get();

        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Showing the first dialog has stored 2 under show_first_new_agreement_dialog in
        // Settings.Secure.
        assertEquals(2, Settings.Secure.getInt(app.getContentResolver(), "show_first_new_agreement_dialog", -1));
        ((f_2) first).c(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Declining keeps version 0 and accuracy off, and makes the second dialog due.
        assertEquals(0, JalsaVelUtils.getAgreementVersion(app));
        assertFalse(JalsaVelUtils.isImproveAccuracyEnabled(app));
        assertTrue(JalsaVelUtils.shouldShowSecondNewAgreementDialog(app));

        View card = screen.findViewById(R.id.recommend_layout);
        // The recommend card is visible while the second dialog is due. Tapping its inner layout
        // opens that dialog.
        assertEquals(View.VISIBLE, card.getVisibility());
        screen.findViewById(R.id.number_mark_recommend_linear).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        // Checks that a different dialog instance is now showing.
        assertTrue(second != first && second.isShowing());
        ((f_2) second).c(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting raises the version to 2, turns accuracy on, clears the pending second dialog
        // and hides the card. Marking stays on.
        assertEquals(2, JalsaVelUtils.getAgreementVersion(app));
        assertTrue(JalsaVelUtils.isImproveAccuracyEnabled(app));
        assertFalse(JalsaVelUtils.shouldShowSecondNewAgreementDialog(app));
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(JalsaVelUtils.isJalsaVelEnabled(app));
        Await.until(() -> setting("global", "jalsavel_agreement_and_privacy_version") == 2);
    }

    /**
     * Reads Settings.System when table is "system" and Settings.Global for anything else, with -1
     * when the key is unset.
     */
    private int setting(String table, String key) {
        return "system".equals(table) ? Settings.System.getInt(app.getContentResolver(), key, -1)
                : Settings.Global.getInt(app.getContentResolver(), key, -1);
    }
}
