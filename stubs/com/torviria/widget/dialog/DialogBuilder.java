// Stand-in for the vendor widget library's dialog builder, imported as dialog.DialogBuilder,
// dialogs.DialogBuilder and widget.DialogBuilder and named dialog.g_2 in its obfuscated form
// (g_2.F = setMessage, g_2.a = create, g_2.c = getProgressView). It builds the f_2 dialog.
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.widget.components.progress.VProgressBar;

import java.util.ArrayList;
import java.util.List;

public class DialogBuilder {
    private final Context context;
    private CharSequence message;
    private final List<Object[]> buttons = new ArrayList<>();
    private View progressView;

    /**
     * The style argument (-1 or -2) picks a vendor look; this stand-in has one look for both.
     */
    public DialogBuilder(Context context, int style) {
        this.context = context;
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        buttons.add(new Object[]{DialogInterface.BUTTON_POSITIVE, text, listener});
        return this;
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        buttons.add(new Object[]{DialogInterface.BUTTON_NEGATIVE, text, listener});
        return this;
    }

    /**
     * A single button, in the positive slot.
     */
    public DialogBuilder setButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * A message with no buttons makes a progress dialog: a spinning VProgressBar beside the
     * message. Otherwise the message is the dialog's message.
     */
    public f_2 create() {
        f_2 dialog = new f_2(context);
        if (message != null && buttons.isEmpty()) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            progressView = new VProgressBar(context);
            row.addView(progressView);
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding((int) (16 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
            row.addView(text);
            dialog.i(row);
        } else if (message != null) {
            dialog.h(message);
        }
        for (Object[] button : buttons) {
            dialog.addButton((Integer) button[0], (CharSequence) button[1], (DialogInterface.OnClickListener) button[2]);
        }
        return dialog;
    }

    /**
     * The progress bar of the last dialog created in progress form, else null.
     */
    public View getProgressView() {
        return progressView;
    }
}
