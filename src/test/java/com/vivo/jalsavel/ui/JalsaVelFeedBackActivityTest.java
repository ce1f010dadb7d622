/*
 * Exercises the feedback activity as the dialer opens it. open builds the activity with number,
 * tag and source extras, and send reaches the title bar's right button. The first test fills both
 * fields, clicks Send, waits for the activity to finish, and reads the line the local server
 * appended to corrections.txt. The second checks the 300-character cap and Send's enabled state on
 * the ROM 12 layout. The third drops the active network and expects a dialog, an open activity and
 * no file on the server.
 */
package com.vivo.jalsavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.torviria.widget.dialog.f_2;
import com.vivo.common.animation.BbkTitleViewHoldingLayout;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.LocalServerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * As the dialer starts it: JalsaVelFeedBackActivity with extras number, tag and source; Send is
 * the title bar's right button; the server is the local one (LocalServerApp).
 */
@RunWith(RobolectricTestRunner.class)
public class JalsaVelFeedBackActivityTest {
    /**
     * The application context serves both the resource strings and the connectivity service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sendReachesServerAndToastsSuccess() throws Exception {
        JalsaVelFeedBackActivity activity = open();
        ((EditText) activity.findViewById(R.id.content)).setText("This is my landlord");
        ((EditText) activity.findViewById(R.id.contact)).setText("me@example.com");
        // Runs work posted after the text changes, so Send's state is current before the click.
        ShadowLooper.idleMainLooper();
        send(activity).performClick();

        // The local server writes this file when a correction arrives. It is only read after the
        // activity has finished.
        File corrections = new File(LocalServerApp.dataDir(), "corrections.txt");
        // The send completes asynchronously to the test, so the test polls for the activity
        // finishing instead of idling for a fixed time.
        Await.until(activity::isFinishing);
        assertEquals(context.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // tel, ct (contact), ot (content), tp (1: the tag is a harassment type), on (the tag)
        assertEquals("13812345678,me@example.com,This is my landlord,1," + context.getString(R.string.flag_name_fraud) + "\n",
                new String(Files.readAllBytes(corrections.toPath()), "UTF-8"));
    }

    /** On ROM 12 too, the title bar on screen carries Send (its state follows the content). */
    @Test
    public void emptyOrOverLongContentIsRefused() {
        // Set before the activity is built so its layout choice sees ROM 12.
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_12.0");
        JalsaVelFeedBackActivity activity = open();
        // With empty content, Send starts disabled.
        assertFalse(send(activity).isEnabled());

        EditText content = activity.findViewById(R.id.content);
        // new char[301] is 301 '\0' characters turned into 'a', one more than the limit.
        content.setText(new String(new char[301]).replace('\0', 'a'));
        ShadowLooper.idleMainLooper();
        // The field keeps 300 characters, and the toast is formatted with 300. Since the content
        // is now non-empty, Send turns enabled.
        assertEquals(300, content.getText().length());
        assertEquals(context.getString(R.string.input_too_long, 300), ShadowToast.getTextOfLatestToast());
        assertTrue(send(activity).isEnabled());
    }

    @Test
    public void offlineSendShowsNetworkDialog() {
        JalsaVelFeedBackActivity activity = open();
        ((EditText) activity.findViewById(R.id.content)).setText("Wrong");
        // A null active network makes ConnectivityManager report the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(activity).performClick();
        ShadowLooper.idleMainLooper();

        f_2 dialog = (f_2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // No request reached the server, so the corrections file was never created.
        assertFalse(new File(LocalServerApp.dataDir(), "corrections.txt").exists());
    }

    private JalsaVelFeedBackActivity open() {
        // number and tag become the tel and on fields of the correction line checked in the first
        // test. source is left empty.
        Intent intent = new Intent().setClassName(context, JalsaVelFeedBackActivity.class.getName())
                .putExtra("number", "13812345678").putExtra("tag", context.getString(R.string.flag_name_fraud)).putExtra("source", "");
        return Robolectric.buildActivity(JalsaVelFeedBackActivity.class, intent).setup().get();
    }

    /** The right button of the title bar that the screen shows. */
    private static View send(JalsaVelFeedBackActivity activity) {
        // Goes through the holding layout's title wrapper, so the same lookup reaches Send on
        // either ROM style.
        return ((BbkTitleViewHoldingLayout) activity.findViewById(R.id.holding_layout))
                .getVToolBarMergeOSTitleWrapLayout().getTitleRightButton();
    }
}

