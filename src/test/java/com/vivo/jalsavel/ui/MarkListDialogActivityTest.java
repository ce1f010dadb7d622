/*
 * Drives the mark dialog the dialer opens for one number. open builds the activity with the number
 * extra, and pickCell waits for the bottom-sheet grid and taps a cell. Three helpers read the
 * outcome back: the app's customer provider, the in-call block-list provider, and the local
 * server's marks.txt. Results arrive asynchronously, so every check polls with Await.until. The
 * grid's order changes once the number is marked, because a remove cell is put first. The same
 * label therefore sits at different positions across the first test's three opens.
 */
package com.vivo.jalsavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torviria.widget.dialog.f_2;
import com.torviria.widget.sheet.SheetDialog;
import com.vivo.jalsavel.testsupport.Await;
import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.LocalServerApp;

import app.jalsavel.util.FbeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * As the dialer starts it: MarkListDialogActivity with the number in
 * com.android.icontacts.manners_number, on a phone with the in-call UI, smart-answer app and
 * dialer installed (DeviceApps), marking on, the server being the local one (LocalServerApp).
 * The default ROM (14) shows the bottom-sheet grid.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkListDialogActivityTest {
    /**
     * Every helper queries this number, so a test that opens another number reads nothing back
     * through them.
     */
    private static final String NUMBER = "13812345678";
    /**
     * The app's table of local marks. Only its flag_type column is read.
     */
    private static final Uri CUSTOMER = Uri.parse("content://jalsavel/customer");
    /**
     * The in-call app's block list. A fraud mark puts the number on it, and the custom label later
     * takes it off.
     */
    private static final Uri BLOCK_LIST = Uri.parse("content://com.android.incallui.numberblock/number_block");
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DeviceApps.installCallApps();
        // commit writes synchronously, so marking is stored as on before any activity is built.
        FbeUtils.getSharedPreferences(context).edit().putBoolean("number_mark", true).commit();
    }

    @Test
    public void markAsFraudThenCustomLabelThenRemove() {
        Activity activity = open(NUMBER);
        pickCell(1);  // no mark yet: [spam, fraud, ...]
        // The local record, the block list and the uploaded mark are each awaited separately,
        // since each may land at its own time.
        Await.until(() -> "4xxx".equals(customerFlag()));
        Await.until(this::onBlockList);
        Await.until(() -> marks().contains(NUMBER + ",4"));  // markv2 with fg 4, fraud
        Await.until(activity::isFinishing);

        open(NUMBER);
        pickCell(7);  // marked: [remove, spam, fraud, advertising, scare, shoplist, trusting, custom]
        // The custom cell opens an input dialog instead of saving at once. The text typed there
        // becomes flag_type.
        f_2 input = (f_2) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(com.vivo.jalsavel.R.id.edit_text)).setText("Landlord");
        input.c(Dialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> "Landlord".equals(customerFlag()));
        Await.until(() -> !onBlockList());  // no longer fraud: off the in-call block list

        open(NUMBER);
        // Position 0 on a marked number is remove, which leaves no customer row for the number.
        pickCell(0);
        Await.until(() -> customerFlag() == null);
    }

    /** ROM 13 shows a list dialog that turns into the input field; Back there returns to the list. */
    @Test
    public void listStyleBackInInputModeReturnsToList() {
        // Set before open so the activity builds the list-style f_2 dialog instead of the sheet.
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_13.0");
        Activity activity = open(NUMBER);
        // The list dialog is not a SheetDialog, so pickCell cannot be used here.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof f_2 && ShadowDialog.getLatestDialog().isShowing());
        f_2 dialog = (f_2) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(com.vivo.jalsavel.R.id.list_view);
        // The user taps, so the window is in touch mode (a field losing focus keeps none).
        ReflectionHelpers.callInstanceMethod(dialog.getWindow().getDecorView().getViewRootImpl(), "ensureTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        list.performItemClick(null, 6, 6);  // custom: the list turns into the input field
        // idleFor advances the main looper's clock 300 ms, so delayed work posted by the switch to
        // input mode runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, list.getVisibility());

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));  // hides the keyboard
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));  // back to the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After Back the list is shown again and the dialog stays open, so nothing was saved and
        // the activity keeps running.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The restored list still accepts picks, and position 0 saves spam.
        list.performItemClick(null, 0, 0);  // spam
        Await.until(() -> "1xxx".equals(customerFlag()));
    }

    @Test
    public void numberThatNormalizesToEmptyFinishes() {
        // The input holds only brackets, spaces and a dash, so the activity finishes during setup.
        Activity activity = open("( - )");
        assertTrue(activity.isFinishing());
    }

    private Activity open(String number) {
        Intent intent = new Intent().setClassName(context, MarkListDialogActivity.class.getName())
                .putExtra("com.android.icontacts.manners_number", number);
        return Robolectric.buildActivity(MarkListDialogActivity.class, intent).setup().get();
    }

    /**
     * Waits for the sheet itself, since it may be shown after the activity's setup returns.
     */
    private void pickCell(int position) {
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof SheetDialog && ShadowDialog.getLatestDialog().isShowing());
        GridView grid = ShadowDialog.getLatestDialog().findViewById(com.vivo.jalsavel.R.id.list_view);
        assertNotNull(grid);
        // The child index matches the adapter position only while the grid starts at its first
        // cell.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Runs the posted click handling before the caller starts polling.
        ShadowLooper.idleMainLooper();
    }

    private String customerFlag() {
        try (Cursor c = context.getContentResolver().query(CUSTOMER, new String[]{"flag_type"}, "number=?",
                new String[]{NUMBER}, null)) {
            // Returns null when the provider gives no cursor or no row for the number.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private boolean onBlockList() {
        try (Cursor c = context.getContentResolver().query(BLOCK_LIST, null, "number=?", new String[]{NUMBER}, null)) {
            // Exactly one matching row counts as being on the list.
            return c != null && c.getCount() == 1;
        }
    }

    private static String marks() {
        File f = new File(LocalServerApp.dataDir(), "marks.txt");
        try {
            // Returns an empty string until the server has written any mark, so a contains check
            // keeps polling instead of failing.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (IOException e) {
            // Read failures fail the test instead of being declared by the helper.
            throw new AssertionError(e);
        }
    }
}
