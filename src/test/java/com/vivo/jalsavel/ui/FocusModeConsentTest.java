/*
 * Drives the focus-mode consent activity under Robolectric. Each test builds the activity from an
 * explicit component intent, takes the latest shown dialog as the consent dialog, and clicks its
 * buttons through c(...). The first test allows marking, then launches again and expects the
 * activity to finish without a new dialog. The second test follows the permission link into a
 * detail dialog, returns to a fresh consent dialog, and cancels. Both tests then read the
 * dismiss-notify setting and the marking flag back.
 */
package com.vivo.jalsavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.torviria.widget.dialog.f_2;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * NumberTagFocusModeOnlineActivity as the focus-mode app starts it (by component). Both
 * buttons write focus_mode_number_mark_dialog_dismiss_notify and finish; only allow turns marking on.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusModeConsentTest {
    /**
     * The tests read this Settings.System key with -1 as the default, so any other value shows the
     * key was written. Its actual value is never checked.
     */
    private static final String DISMISS_NOTIFY = "focus_mode_number_mark_dialog_dismiss_notify";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so the consent dialog is already showing when this
     * returns.
     */
    private Activity open() {
        return Robolectric.buildActivity(NumberTagFocusModeOnlineActivity.class,
                new Intent(app, NumberTagFocusModeOnlineActivity.class)).setup().get();
    }

    @Test
    public void allowTurnsMarkingOnAndALaterStartShowsNothing() {
        Activity activity = open();
        // getLatestDialog returns the most recently shown dialog, which here is the one the
        // activity showed during setup.
        f_2 consent = (f_2) ShadowDialog.getLatestDialog();
        // c(BUTTON_POSITIVE) yields the allow button's view, and performClick runs its listener
        // synchronously.
        consent.c(Dialog.BUTTON_POSITIVE).performClick();

        assertTrue(JalsaVelUtils.isJalsaVelEnabled(app));
        assertNotEquals(-1L, Settings.System.getLong(app.getContentResolver(), DISMISS_NOTIFY, -1L));
        assertTrue(activity.isFinishing());

        // A second launch after consent is expected to finish during its own setup.
        Activity again = open();
        assertTrue(again.isFinishing());
        // The latest dialog is still the first consent dialog, so the second launch showed nothing
        // new.
        assertEquals(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void permissionLinkSwapsDialogsThenCancelLeavesMarkingOff() {
        Activity activity = open();
        f_2 consent = (f_2) ShadowDialog.getLatestDialog();
        TextView text = consent.findViewById(R.id.focus_number_mark_content);
        Spanned spanned = (Spanned) text.getText();
        String permissions = app.getString(R.string.permission_spec);
        // Finds the permission text inside the content so getSpans looks only where the link
        // covers it. If the string were absent, at would be -1 and the span lookup would find
        // nothing to click.
        int at = spanned.toString().indexOf(permissions);
        ClickableSpan[] link = spanned.getSpans(at, at + permissions.length(), ClickableSpan.class);
        // Calls the span directly, as a tap on the link would.
        link[0].onClick(text);
        f_2 detail = (f_2) ShadowDialog.getLatestDialog();
        // The consent dialog is dismissed rather than kept under the detail dialog, and the
        // activity stays open meanwhile.
        assertFalse(consent.isShowing());
        assertTrue(detail.isShowing());
        assertFalse(activity.isFinishing());

        detail.c(Dialog.BUTTON_POSITIVE).performClick();
        // Closing the detail dialog leaves work on the main looper, and idle runs it before the
        // next dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        f_2 again = (f_2) ShadowDialog.getLatestDialog();
        // A new consent dialog instance is showing, not the detail dialog again.
        assertNotSame(detail, again);
        assertTrue(again.isShowing());

        // Cancel still writes the dismiss key and finishes the activity, but marking stays off.
        again.c(Dialog.BUTTON_NEGATIVE).performClick();
        assertFalse(JalsaVelUtils.isJalsaVelEnabled(app));
        assertNotEquals(-1L, Settings.System.getLong(app.getContentResolver(), DISMISS_NOTIFY, -1L));
        assertTrue(activity.isFinishing());
    }
}
