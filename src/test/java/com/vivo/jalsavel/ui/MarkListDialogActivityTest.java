package com.vivo.jalsavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.torviria.widget.dialog.f_2;
import com.torviria.widget.sheet.SheetDialog;
import com.vivo.jalsavel.testsupport.DeviceApps;
import com.vivo.jalsavel.testsupport.LocalServerApp;

import app.jalsavel.util.FbeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * J5 as the dialer starts it: MarkListDialogActivity with the number in
 * com.android.icontacts.manners_number, on a phone with the in-call UI, smart-answer app and
 * dialer installed (DeviceApps), marking on, the server being the local one (LocalServerApp).
 */
@RunWith(RobolectricTestRunner.class)
public class MarkListDialogActivityTest {
    private static final String NUMBER = "13812345678";
    private static final Uri CUSTOMER = Uri.parse("content://jalsavel/customer");
    private static final Uri BLOCK_LIST = Uri.parse("content://com.android.incallui.numberblock/number_block");
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DeviceApps.installCallApps();
        FbeUtils.getSharedPreferences(context).edit().putBoolean("number_mark", true).commit();
    }

    @Test
    public void markAsFraudThenCustomLabelThenRemove() {
        Activity activity = open(NUMBER);
        pickCell(2 - 1);  // no mark yet: [spam, fraud, ...], fraud is cell 1
        waitFor(() -> "4xxx".equals(customerFlag()));
        waitFor(this::onBlockList);
        waitFor(() -> marks().contains(NUMBER + ",4"));  // markv2 with fg 4, fraud
        waitFor(activity::isFinishing);

        open(NUMBER);
        pickCell(7);  // marked: [remove, spam, fraud, advertising, scare, shoplist, trusting, custom]
        f_2 input = (f_2) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(com.vivo.jalsavel.R.id.edit_text)).setText("Landlord");
        input.c(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Landlord".equals(customerFlag()));
        waitFor(() -> !onBlockList());  // no longer fraud: off the in-call block list

        open(NUMBER);
        pickCell(0);
        waitFor(() -> customerFlag() == null);
    }

    @Test
    public void numberThatNormalizesToEmptyFinishes() {
        Activity activity = open("( - )");
        assertTrue(activity.isFinishing());
    }

    private Activity open(String number) {
        Intent intent = new Intent().setClassName(context, MarkListDialogActivity.class.getName())
                .putExtra("com.android.icontacts.manners_number", number);
        ActivityController<MarkListDialogActivity> controller =
                Robolectric.buildActivity(MarkListDialogActivity.class, intent).setup();
        return controller.get();
    }

    private void pickCell(int position) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SheetDialog && ShadowDialog.getLatestDialog().isShowing());
        GridView grid = ShadowDialog.getLatestDialog().findViewById(com.vivo.jalsavel.R.id.list_view);
        assertNotNull(grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private String customerFlag() {
        try (Cursor c = context.getContentResolver().query(CUSTOMER, new String[]{"flag_type"}, "number=?",
                new String[]{NUMBER}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private boolean onBlockList() {
        try (Cursor c = context.getContentResolver().query(BLOCK_LIST, null, "number=?", new String[]{NUMBER}, null)) {
            return c != null && c.getCount() == 1;
        }
    }

    private static String marks() {
        File f = new File(LocalServerApp.dataDir(), "marks.txt");
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
