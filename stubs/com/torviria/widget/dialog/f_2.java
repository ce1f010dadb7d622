// Stand-in for the vendor widget library's alert dialog (obfuscated there as dialog.f_2): a plain
// android Dialog with a title, a message, a custom view and up to three VButtons.
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

public class f_2 extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final ScrollView messageScroll;
    private final FrameLayout customPanel;
    private final LinearLayout buttonPanel;
    private final SparseArray<VButton> buttons = new SparseArray<>();

    f_2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(0, 0, 0, dp(12));
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        messageView = new TextView(context);
        messageScroll = new ScrollView(context);
        messageScroll.addView(messageView);
        messageScroll.setVisibility(View.GONE);
        root.addView(messageScroll, new LinearLayout.LayoutParams(-1, -2, 1f));
        customPanel = new FrameLayout(context);
        root.addView(customPanel, new LinearLayout.LayoutParams(-1, -2, 1f));
        buttonPanel = new LinearLayout(context);
        buttonPanel.setGravity(Gravity.END);
        buttonPanel.setPadding(0, dp(12), 0, 0);
        root.addView(buttonPanel, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Buttons stand in the order negative, neutral, positive. A click calls the listener, then
     * dismisses the dialog, as the platform AlertDialog does.
     */
    void addButton(final int which, CharSequence text, final DialogInterface.OnClickListener listener) {
        VButton button = new VButton(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(f_2.this, which);
            }
            dismiss();
        });
        int index = 0;
        for (int i = 0; i < buttonPanel.getChildCount(); i++) {
            if ((Integer) buttonPanel.getChildAt(i).getTag() < which) {
                index = i + 1;
            }
        }
        button.setTag(which);
        buttonPanel.addView(button, index);
        buttons.put(which, button);
    }

    /**
     * The button for DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL
     * (-3), or null when the dialog has none.
     */
    public VButton c(int which) {
        return buttons.get(which);
    }

    /**
     * Whether Back cancels the dialog.
     */
    public void f(boolean cancelable) {
        setCancelable(cancelable);
    }

    /**
     * Sets the message, shown above the custom view.
     */
    public void h(CharSequence message) {
        messageView.setText(message);
        messageScroll.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the custom content view, replacing an earlier one.
     */
    public void i(View view) {
        customPanel.removeAllViews();
        if (view != null) {
            customPanel.addView(view, new FrameLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }
}
