/*
 * A chooser for a call's mark type that shows a list of labels and can switch to a text field for
 * a custom mark, reporting every choice through Callback. The constructor builds one of three
 * layouts from the JalsaVelUtils style checks: a plain list dialog with confirm and cancel, an
 * origin-style list dialog with cancel only, or a bottom sheet holding an icon grid whose custom
 * entry opens a separate input dialog. Callers construct it, call show2, then use switchToInput2
 * or switchToList2, and end with dismiss2 or dismissDelayed. The class is its own Handler, so the
 * delayed keyboard, list and dismiss steps are queued on it and dismiss2 drops them all at once.
 * The showingList and switching flags keep mode changes from overlapping.
 */
package com.vivo.jalsavel.ui;

import app.jalsavel.util.LogUtils;
import app.tracking.EventReporter;
import app.ui.NightModeUtil;
import com.torviria.widget.dialog.DialogBuilder;
import com.vivo.jalsavel.JalsaVelUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.f_2;
import com.torviria.widget.sheet.SheetDialog;
import com.torviria.widget.sheet.VBottomSheetBehavior;
import com.vivo.jalsavel.R;
import utils.DeviceUtils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListAndInputDialog extends Handler implements
    AdapterView.OnItemClickListener,
    DialogInterface.OnKeyListener,
    TextWatcher
{
    /**
     * Height of the tallest grid cell, written by the adapter's layout listener. It stays null
     * until one layout pass succeeds, and until then getView leaves nested scrolling alone.
     */
    private Integer maxItemHeight;

    private InputMethodManager mInputManager;
    /**
     * Position checked when the dialog opens. switchToList2 checks it again, and switchToInput2
     * compares it with the custom entry's position to decide whether to prefill the field.
     */
    private int selectedIndex;
    /**
     * Text put into the field only when selectedIndex is the custom entry in sheet style.
     */
    private String initialText;
    private boolean titleAlt;
    /**
     * In sheet style this is taken from inputView, otherwise from contentView; both are set in the
     * constructor before any listener is attached.
     */
    private EditText editText;

    private Context context;
    private String[] items;
    private ListAndInputDialog.Callback callback;

    /**
     * Created only in the origin sheet style; listDialog stays null in that case.
     */
    private SheetDialog bottomSheet;

    private f_2 listDialog;
    private ListView listView;

    private VButton positiveButton;
    private VButton negativeButton;

    private GridView gridView;
    /**
     * Built anew on every switchToInput2 call in sheet style, replacing the previous one.
     */
    private f_2 inputDialog;

    private View contentView;
    /**
     * Inflated only in the origin sheet style, and re-parented into each new inputDialog.
     */
    private View inputView;

    /**
     * True while the list is shown, false in input mode. onConfirmClick, onCancelClick,
     * getInputText and onKey all read it.
     */
    private boolean showingList;
    private boolean multiSelect;
    /**
     * True from the start of a mode switch until its delayed step runs, so a second switch request
     * in that window is ignored.
     */
    private boolean switching;
    private Window window;
    /**
     * Kept by onTextChanged in sheet style: true when the trimmed text is not empty.
     */
    private boolean hasText;

    /**
     * Set by the sheet behaviour's onStateChanged callback. From then on, grid cells keep their
     * current height.
     */
    private boolean sheetExpanded;
    private View.OnTouchListener touchListener;

    /**
     * Looked up by name in show2 after the dialog is shown; stays null when the lookup finds
     * nothing.
     */
    private View titleDivider;

    private View buttonDivider;

    private ImageView arrowButton;

    private ImageView clearButton;

    /**
     * index is the position to check first. multiSelect and titleAlt choose the title, and
     * titleAlt also makes the grid adapter put a remove icon in front. Every view the later
     * methods touch is created here, so show2 must follow construction.
     */
    ListAndInputDialog(Context context, String[] items, int index, boolean multiSelect, boolean titleAlt, String initialText, ListAndInputDialog.Callback callback) {
        int id;
        this.listDialog = null;
        this.contentView = null;
        this.inputView = null;
        this.showingList = true;
        this.switching = false;
        this.hasText = false;
        this.sheetExpanded = false;
        this.callback = callback;
        this.context = context;
        this.multiSelect = multiSelect;
        this.selectedIndex = index;
        this.initialText = initialText;
        this.titleAlt = titleAlt;
        this.items = items;
        // "input_method" is Context.INPUT_METHOD_SERVICE; toggleKeyboard does nothing if this is
        // null.
        this.mInputManager = (InputMethodManager)context.getSystemService("input_method");
        // Origin style picks between a grid sheet and an origin list; any other style uses the
        // plain list layout.
        if (JalsaVelUtils.isOriginStyle()) {
            if (JalsaVelUtils.isSheetStyle(this.context)) {
                this.contentView = LayoutInflater.from(context).inflate(R.layout.list_and_input_dialog_sheet, null);
                this.inputView = LayoutInflater.from(context).inflate(R.layout.custom_mark_input, null);
                this.gridView = this.contentView.findViewById(R.id.list_view);
                NightModeUtil.setNightModeZero(this.gridView);
            } else {
                this.contentView = LayoutInflater.from(context).inflate(R.layout.list_and_input_dialog_origin, null);
                this.listView = this.contentView.findViewById(R.id.list_view);
            }
        } else {
            this.contentView = LayoutInflater.from(context).inflate(R.layout.list_and_input_dialog, null);
            this.listView = this.contentView.findViewById(R.id.list_view);
        }
        // In sheet style the field and its clear button live in the separate input layout rather
        // than the list layout.
        if (JalsaVelUtils.isSheetStyle(this.context)) {
            this.editText = this.inputView.findViewById(R.id.edit_text);
            this.clearButton = this.inputView.findViewById(R.id.edit_clear);
            this.clearButton.setContentDescription(context.getString(R.string.talkback_clear));
            NightModeUtil.setNightModeZero(this.editText);
        } else {
            this.editText = this.contentView.findViewById(R.id.edit_text);
        }
        // Registering this as a watcher lets onTextChanged enable or disable confirm.
        // limitInputLength then adds a second watcher that caps the length.
        this.editText.addTextChangedListener(this);
        this.limitInputLength();
        if (JalsaVelUtils.isOriginStyle()) {
            int id3;
            if (!JalsaVelUtils.isSheetStyle(this.context)) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.single_choice_item_origin, items);
                this.listView.setAdapter(arrayAdapter);
                // Origin list dialogs have only a cancel button. A choice is reported through
                // onItemClick instead.
                this.listDialog = (f_2)new DialogBuilder(context, -2).setNegativeButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).create();
                this.listDialog.i(this.contentView);
                id3 = multiSelect ? R.string.call_mark_title : R.string.choose_mark_type;
                this.listDialog.setTitle(context.getString(id3));
                this.listDialog.setCanceledOnTouchOutside(true);
            } else {
                this.bottomSheet = new SheetDialog(context);
                // titleAlt wins over multiSelect. For example, titleAlt true with multiSelect true
                // still gives change_mark_title.
                id = R.string.choose_mark_type;
                if (titleAlt) {
                    id = R.string.change_mark_title;
                } else {
                    if (multiSelect) {
                        id = R.string.call_mark_title;
                    }
                }
                // 8388611 is Gravity.START, so the title is aligned to the start edge.
                this.bottomSheet.setTitleInfo(context.getString(id), 8388611);
                this.bottomSheet.setContentView(this.contentView);
                this.bottomSheet.hideDragHandle();
                this.bottomSheet.applyContentView();
                this.bottomSheet.setCancelable(true);
                this.bottomSheet.setDraggable(false);
                this.bottomSheet.getBehavior().addSheetCallback(new VBottomSheetBehavior.SheetCallback(){

                    @Override
                    public void onDividerVisibilityChanged(boolean state) {
                    }

                    @Override
                    public void onDragHandleVisibilityChanged(View view, boolean state) {
                    }

                    @Override
                    public void onSlide(View view, float slideOffset, int from, int to) {
                    }

                    @Override
                    public void onHideStarted() {
                    }

                    @Override
                    public void onStateChanged(View view, int newState) {
                        // Fires on any state change, so after the first one the adapter stops
                        // resizing grid cells.
                        ListAndInputDialog.this.sheetExpanded = true;
                    }
                });
                this.gridView.setAdapter(new IconListAdapter(context, items, titleAlt, index));
                this.gridView.setOnItemClickListener(this);
                // 1 is CHOICE_MODE_SINGLE, which lets setItemChecked mark the one initial
                // position.
                this.gridView.setChoiceMode(1);
                this.gridView.setItemChecked(index, true);
                this.gridView.setSelector(this.context.getDrawable(R.drawable.mark_grid_selector));
                // Hide the scroll bar shortly after opening; it comes back once the user scrolls.
                this.gridView.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        if (ListAndInputDialog.this.gridView != null) {
                            ListAndInputDialog.this.gridView.setVerticalScrollBarEnabled(false);
                        }
                    }
                }, 3000L);
                this.gridView.setOnScrollChangeListener(new View.OnScrollChangeListener(){

                    @Override
                    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (scrollY != oldScrollY && ListAndInputDialog.this.gridView != null) {
                            ListAndInputDialog.this.gridView.setVerticalScrollBarEnabled(true);
                        }
                    }
                });
            }
        } else {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.single_choice_item, items);
            this.listView.setAdapter(arrayAdapter);
            // The dialog's own positive listener does nothing. show2 later puts onConfirmClick
            // directly on this button.
            this.listDialog = (f_2)new DialogBuilder(context, -2).setPositiveButton(this.context.getString(R.string.confirm), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            }).setNegativeButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }).create();
            id = multiSelect ? R.string.call_mark_title : R.string.choose_mark_type;
            this.listDialog.setTitle(context.getString(id));
            this.listDialog.i(this.contentView);
            this.listDialog.setCanceledOnTouchOutside(true);
        }
        // Only the two list styles have a listDialog, so only they get the key handler that steps
        // back from input mode.
        if (this.listDialog != null) {
            // Dismissing the list dialog reports callback.onDismiss. Back in input mode returns to
            // the list (onKey).
            this.listDialog.setOnDismissListener(dialogInterface -> this.onInputDialogDismiss(dialogInterface));
            this.listDialog.setOnKeyListener(this);
        }
        if (this.bottomSheet != null) {
            // Cancelling the sheet, either from outside or through onItemClick, ends in
            // callback.onDismiss.
            this.bottomSheet.setOnCancelListener(dialogInterface -> this.onCancel(dialogInterface));
        }
        // The list styles share the same click, single-choice and initial-check setup that the
        // grid receives above.
        if (this.listView != null) {
            this.listView.setOnItemClickListener(this);
            this.listView.setChoiceMode(1);
            this.listView.setItemChecked(index, true);
        }
    }

    /**
     * Reports dismissal when the bottom sheet is cancelled.
     */
    private void onCancel(DialogInterface dialogInterface) {
        this.callback.onDismiss();
    }

    /**
     * Passes the current mode so the caller can tell a confirm in the list from one in the input
     * field; the text itself comes from getInputText.
     */
    private void onConfirmClick(View view) {
        this.callback.onResult(this.showingList, true);
    }

    private void onCancelClick(View view) {
        this.callback.onResult(this.showingList, false);
    }

    /**
     * Runs from a delayed message 200 ms after the list switches to input, and ends the switch by
     * clearing switching.
     */
    private void openInputKeyboard() {
        this.toggleKeyboard(true);
        this.switching = false;
    }

    /**
     * Same as openInputKeyboard, but queued after the sheet-style inputDialog is shown, so the
     * field is attached to a window before the keyboard is requested.
     */
    private void openInputKeyboardAfterShow() {
        this.toggleKeyboard(true);
        this.switching = false;
    }

    /**
     * Runs 200 ms after the keyboard was hidden in switchToList2. It applies list-mode views only
     * then and clears switching.
     */
    private void showListAfterSwitch() {
        this.refreshState();
        this.switching = false;
    }

    /**
     * In list mode confirm is hidden. In input mode it is visible but disabled until onTextChanged
     * sees text that is not blank. It does nothing before show2 has found the button, and in sheet
     * style.
     */
    private void updateConfirmButton() {
        if (this.positiveButton == null) {
            return;
        }
        if (JalsaVelUtils.isSheetStyle(this.context)) return;

        if (this.showingList) {
            this.positiveButton.setVisibility(View.GONE);
            this.positiveButton.setEnabled(true);
        } else {
            this.positiveButton.setText(this.context.getString(R.string.confirm));
            this.positiveButton.setVisibility(View.VISIBLE);
            this.positiveButton.setEnabled(false);
        }
    }

    /**
     * Brings button colours, dividers, title and visible views in line with showingList. It is
     * called from show2 and after a switch back to the list, and in non-sheet styles also at the
     * start of input mode.
     */
    private void refreshState() {
        if (JalsaVelUtils.isOriginStyle() && !JalsaVelUtils.isSheetStyle(this.context)) {
            // -2 is DialogInterface.BUTTON_NEGATIVE; its text colour differs between list and
            // input mode.
            VButton vButton = this.listDialog.c(-2);
            if (this.showingList) {
                vButton.setTextColor(this.context.getResources().getColorStateList(R.color.dialog_negative_list_color, null));
            } else {
                vButton.setTextColor(this.context.getResources().getColorStateList(R.color.dialog_negative_input_color, null));
            }
        }
        View view = this.buttonDivider;
        if (view != null) {
            int visibility = this.showingList ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
        }
        // In list mode the title divider follows JalsaVelUtils.isDividerHidden; in input mode it
        // is always hidden.
        if (this.titleDivider != null) {
            if (this.showingList) {
                if (JalsaVelUtils.isDividerHidden()) {
                    this.titleDivider.setVisibility(View.GONE);
                } else {
                    this.titleDivider.setVisibility(View.VISIBLE);
                }
            } else {
                this.titleDivider.setVisibility(View.GONE);
            }
        }
        if (this.showingList) {
            if (this.context == null) {
                return;
            }
            if (!JalsaVelUtils.isSheetStyle(this.context)) {
                this.listDialog.setTitle(this.context.getString(!this.multiSelect ? R.string.choose_mark_type : R.string.call_mark_title));
                this.listView.setVisibility(View.VISIBLE);
                this.editText.setVisibility(View.GONE);
                // Emptying the field on return to the list means the next input starts blank. It
                // also fires onTextChanged, which disables confirm.
                this.editText.setText("");
            }
        } else {
            if (!JalsaVelUtils.isSheetStyle(this.context)) {
                this.listDialog.setTitle(this.context.getString(R.string.add_custom_mark));
                this.listView.setVisibility(View.GONE);
                this.editText.setVisibility(View.VISIBLE);
            }
        }
        if (this.titleDivider != null) {
            if (this.showingList) {
                if (JalsaVelUtils.isDividerHidden()) {
                    this.titleDivider.setVisibility(View.GONE);
                } else {
                    this.titleDivider.setVisibility(View.VISIBLE);
                }
            } else {
                this.titleDivider.setVisibility(View.GONE);
            }
        }
        // Runs last so the confirm button matches the mode set above.
        this.updateConfirmButton();
    }

    /**
     * Hiding clears focus first so that onKey's next back press finds no focus and returns to the
     * list.
     */
    private void toggleKeyboard(boolean show) {
        if (this.mInputManager == null) {
            return;
        }
        if (!show) {
            this.editText.clearFocus();
            this.mInputManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        } else {
            // The field is made focusable in touch mode so requestFocus can succeed before the
            // soft input is asked for.
            this.editText.setFocusable(true);
            this.editText.setFocusableInTouchMode(true);
            this.editText.requestFocus();
            this.mInputManager.showSoftInput(this.editText, 0);
        }
    }

    /**
     * Adds a watcher that caps the field at 20 characters and shows a toast naming the limit.
     */
    private void limitInputLength() {
        EditText editText = this.editText;
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) return;
                String text = s.toString();
                // The check uses >= 20, so reaching exactly 20 also shows the toast. For example,
                // pasting 25 characters shows the toast and delete(20, 25) leaves the first 20.
                if (text.length() >= 20) {
                    Toast.makeText(ListAndInputDialog.this.context, ListAndInputDialog.this.context.getString(R.string.input_too_long, new Object[]{20}), Toast.LENGTH_SHORT).show();
                    s.delete(20, text.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
    }

    private void onDelayedDismiss() {
        this.dismiss2();
    }

    /**
     * Despite its name, it is wired to the list dialog's dismiss and reports callback.onDismiss.
     */
    private void onInputDialogDismiss(DialogInterface dialogInterface) {
        this.callback.onDismiss();
    }

    /**
     * Shows whichever dialog exists and then syncs the views. Buttons and dividers can only be
     * found after show, because the dialog's views exist only then.
     */
    public void show2() {
        LogUtils.logDebug("ListAndInputDialog", "show() called");
        if (this.listDialog != null) {
            this.listDialog.show();
            // These divider ids belong to framework layouts rather than this app's R class, so
            // they are resolved by name at runtime.
            int n = this.context.getResources().getIdentifier("buttonPanelDivider", "id", "vivo");
            if (n != -1) {
                this.buttonDivider = this.listDialog.findViewById(n);
            }
            if ((n = this.context.getResources().getIdentifier("titleDivider", "id", "android")) != -1) {
                this.titleDivider = this.listDialog.findViewById(n);
            }
            if (!JalsaVelUtils.isSheetStyle(this.context)) {
                LogUtils.logDebug("ListAndInputDialog", "updateButton getButton");
                // The buttons get direct click listeners, so confirm and cancel report
                // callback.onResult with the current mode.
                this.positiveButton = this.listDialog.c(DialogInterface.BUTTON_POSITIVE);
                this.negativeButton = this.listDialog.c(-2);
                if (this.positiveButton != null) {
                    this.positiveButton.setOnClickListener(view -> this.onConfirmClick(view));
                }
                if (this.negativeButton != null) {
                    this.negativeButton.setOnClickListener(view -> this.onCancelClick(view));
                }
                if (this.listDialog.isShowing()) {
                    // Exposure is reported only when the dialog actually became visible.
                    EventReporter.reportExposureOther("1");
                }
            }
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.show();
        }
        this.refreshState();
        if (this.listView != null) {
            this.listView.smoothScrollToPosition(0);
        }
        // In origin sheet style a found button divider is set to a fixed height of 4 pixels.
        if (JalsaVelUtils.isOriginStyle() && this.buttonDivider != null && JalsaVelUtils.isSheetStyle(this.context)) {
            this.buttonDivider.getLayoutParams().height = 4;
        }
        this.updateConfirmButton();
    }

    /**
     * Outside sheet style, it turns the same list dialog into a text field and opens the keyboard
     * 200 ms later. In sheet style it builds and shows a new input dialog on top of the sheet. The
     * non-sheet path returns early while a switch is pending or when input is already shown.
     */
    void switchToInput2() {
        if (!JalsaVelUtils.isSheetStyle(this.context)) {
            if (this.switching || !this.showingList) {
                return;
            }
            LogUtils.logDebug("ListAndInputDialog", "switchToInput() called");
            this.showingList = false;
            this.switching = true;
            // While in input mode, a tap outside no longer closes the dialog and loses the typed
            // text.
            this.listDialog.setCanceledOnTouchOutside(false);
            this.refreshState();
            // Message.obtain with a Runnable queues the step on this Handler, so dismiss2's
            // removeCallbacksAndMessages can cancel it.
            this.sendMessageDelayed(Message.obtain(this, () -> this.openInputKeyboard()), 200L);
        } else {
            this.inputDialog = (f_2)new DialogBuilder(this.context, -2).setPositiveButton(this.context.getString(R.string.confirm), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Submits the trimmed text. For example, "  abc " is reported as "abc".
                    ListAndInputDialog.this.callback.onTextSubmitted(ListAndInputDialog.this.editText.getText().toString().trim());
                }
            }).setNegativeButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }).create();
            this.window = this.inputDialog.getWindow();
            // The same inputView is reused by each new inputDialog, and a view can have only one
            // parent, so it is detached from the last one first.
            if (this.inputView.getParent() != null) {
                ((ViewGroup)this.inputView.getParent()).removeView(this.inputView);
            }
            this.inputDialog.setCanceledOnTouchOutside(false);
            this.inputDialog.f(false);
            this.inputDialog.i(this.inputView);
            this.inputDialog.setTitle(this.context.getString(R.string.add_custom_mark));
            this.clearButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    ListAndInputDialog.this.editText.setText("");
                }
            });
            this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ListAndInputDialog.this.editText.setSelection(ListAndInputDialog.this.editText.getText().length());
                    }
                }
            });
            // A touch at or to the right of the field's right edge minus the end drawable's width
            // counts as a tap on that drawable. For example, with right 600 and width 48, any raw
            // x of 552 or more counts, and ACTION_UP clears the field. It reacts only while
            // hasText is true.
            this.touchListener = new View.OnTouchListener(){

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (!ListAndInputDialog.this.hasText) {
                        return false;
                    }
                    if (motionEvent.getRawX() >= (float)(ListAndInputDialog.this.editText.getRight() - ListAndInputDialog.this.editText.getCompoundDrawables()[2].getBounds().width())) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            LogUtils.logDebug("ListAndInputDialog", "EditText RightDrawable MotionEvent.ACTION_UP");
                            ListAndInputDialog.this.editText.setText("");
                        }
                        return true;
                    }
                    return false;
                }
            };
            this.inputDialog.show();
            this.sendMessageDelayed(Message.obtain(this, () -> this.openInputKeyboardAfterShow()), 200L);
            // The custom entry is last: position 6 normally, or 7 when titleAlt puts the remove
            // entry first, as IconListAdapter does. Any other selection leaves the field's current
            // text, and confirm is enabled only if that text is not empty.
            if (this.selectedIndex != (this.titleAlt ? 7 : 6)) {
                if (this.inputDialog.c(DialogInterface.BUTTON_POSITIVE) != null) {
                    if (TextUtils.isEmpty(this.editText.getText().toString())) {
                        this.inputDialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        this.inputDialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            } else {
                // The last entry is prefilled with the previously entered text.
                this.editText.setText(this.initialText);
                if (this.inputDialog.c(DialogInterface.BUTTON_POSITIVE) != null) {
                    if (TextUtils.isEmpty(this.editText.getText().toString())) {
                        this.inputDialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        this.inputDialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            }
            // Fade in the dim behind the input dialog.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 0.3f});
            // The dim rises from 0 to 0.3 over 300 ms; each frame writes dimAmount back into the
            // window attributes.
            valueAnimator.setDuration(300L);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float f = (Float) valueAnimator.getAnimatedValue();
                    if (ListAndInputDialog.this.window != null) {
                        WindowManager.LayoutParams layoutParams = ListAndInputDialog.this.window.getAttributes();
                        layoutParams.dimAmount = f;
                        ListAndInputDialog.this.window.setAttributes(layoutParams);
                    }
                }
            });
            valueAnimator.start();
            this.inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
        }
    }

    /**
     * Ignored while a switch is pending or the list is already shown. It hides the keyboard at
     * once and applies the list views 200 ms later in showListAfterSwitch.
     */
    void switchToList2() {
        if (this.switching || this.showingList) {
            return;
        }
        LogUtils.logDebug("ListAndInputDialog", "switchToList() called");
        this.showingList = true;
        this.switching = true;
        this.listDialog.setCanceledOnTouchOutside(true);
        if (JalsaVelUtils.isSheetStyle(this.context)) {
            // Re-checks the original position so the selection shown matches what the dialog
            // opened with.
            this.gridView.setItemChecked(this.selectedIndex, true);
        } else {
            this.listView.setItemChecked(this.selectedIndex, true);
        }
        this.toggleKeyboard(false);
        this.sendMessageDelayed(Message.obtain(this, () -> this.showListAfterSwitch()), 200L);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Messages from this class carry a Runnable, and Handler runs that Runnable instead of calling
     * this method.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    /**
     * Every tap is reported. A tap on the last item, the custom entry, keeps the sheet open so the
     * caller can switch to input. Any other tap cancels the sheet, which leads to
     * callback.onDismiss. For example, with 7 items, position 6 keeps the sheet and position 2
     * closes it. In the list styles nothing is closed here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.callback.onItemSelected(position);
        if (position == this.items.length - 1) return;
        SheetDialog sheetDialog = this.bottomSheet;
        if (sheetDialog == null) return;
        sheetDialog.cancel();
    }

    /**
     * A repeat count of 0 limits this to the first press of back. In input
     * mode, back first hides the keyboard if the field has focus, then returns to the list. The
     * key is consumed either way.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (!this.showingList && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            if (this.editText.hasFocus()) {
                this.toggleKeyboard(false);
            } else {
                this.switchToList2();
            }
            return true;
        }
        return false;
    }

    /**
     * Whitespace counts as empty: "   " disables confirm. Outside sheet style the shown dialog's
     * positive button follows the text. In sheet style the inputDialog's positive button, hasText
     * and the clear button's visibility follow it.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        VButton vButton = this.positiveButton;
        if (vButton != null && !JalsaVelUtils.isSheetStyle(this.context)) {
            vButton.setEnabled(charSequence != null && !TextUtils.isEmpty(charSequence.toString().trim()));
        } else if (this.context != null && this.inputDialog != null) {
            if (charSequence != null && !TextUtils.isEmpty(charSequence.toString().trim())) {
                this.hasText = true;
                if (this.inputDialog.c(DialogInterface.BUTTON_POSITIVE) != null) {
                    this.inputDialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                this.clearButton.setVisibility(View.VISIBLE);
            } else {
                this.hasText = false;
                if (this.inputDialog.c(DialogInterface.BUTTON_POSITIVE) != null) {
                    this.inputDialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
                this.clearButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tears everything down. Pending delayed steps are dropped first, so no keyboard or list step
     * runs against a closed dialog. Listeners and adapters are then detached from the views.
     */
    public void dismiss2() {
        LogUtils.logInfo("ListAndInputDialog", "dismiss() called");
        this.removeCallbacksAndMessages(null);
        this.editText.removeTextChangedListener(this);
        if (this.negativeButton != null) {
            this.negativeButton.setOnClickListener(null);
        }
        if (this.positiveButton != null) {
            this.positiveButton.setOnClickListener(null);
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.cancel();
        }
        if (this.listDialog != null) {
            this.listDialog.dismiss();
            this.listDialog.setOnDismissListener(null);
        }
        if (this.inputDialog != null) {
            this.inputDialog.dismiss();
        }
        // Only the view that was built for the current style is detached.
        if (JalsaVelUtils.isSheetStyle(this.context)) {
            this.gridView.setAdapter(null);
            this.gridView.setOnItemClickListener(null);
        } else {
            this.listView.setAdapter(null);
            this.listView.setOnItemClickListener(null);
        }
    }

    /**
     * A delay of 0 or less dismisses at once. For example, 500 posts dismiss2 after 500 ms, and an
     * earlier dismiss2 removes that pending post.
     */
    void dismissDelayed(long d) {
        if (d <= 0L) {
            this.dismiss2();
        } else {
            this.postDelayed(() -> this.onDelayedDismiss(), d);
        }
    }

    /**
     * Returns "" while the list is shown. In input mode it returns the trimmed field text, so "
     * abc " gives "abc".
     */
    String getInputText() {
        if (this.showingList) {
            return "";
        }
        if (this.editText != null && this.editText.getText() != null) {
            return this.editText.getText().toString().trim();
        }
        return "";
    }

    /**
     * Grid adapter with two icon lists that share positions: plain icons and checked icons. Both
     * lists hold 7 entries, or 8 when titleAlt puts the remove icon first, and getView indexes
     * items with the same position, so items needs at least as many entries.
     */
    class IconListAdapter
    extends BaseAdapter {
        private Context context;
        private List<Integer> iconIds;
        private List<Integer> checkedIconIds;
        private String[] items;
        private int selectedIndex;

        IconListAdapter(Context context, String[] itemList, boolean titleAlt, int selectedIndex) {
            this.context = context;
            this.iconIds = new ArrayList<>();
            this.checkedIconIds = new ArrayList<>();
            this.items = itemList;
            this.selectedIndex = selectedIndex;
            // The remove icon has no checked variant, so the same drawable goes into both lists.
            int id = R.drawable.mark_icon_remove;
            if (titleAlt) {
                this.iconIds.add(id);
            }
            this.iconIds.add(R.drawable.mark_icon_spam);
            this.iconIds.add(R.drawable.mark_icon_fraud);
            this.iconIds.add(R.drawable.mark_icon_advertising);
            this.iconIds.add(R.drawable.mark_icon_scare);
            this.iconIds.add(R.drawable.mark_icon_shoplist);
            this.iconIds.add(R.drawable.mark_icon_trusting);
            this.iconIds.add(R.drawable.mark_icon_custom);
            if (titleAlt) {
                this.checkedIconIds.add(id);
            }
            List<Integer> list = this.checkedIconIds;
            // Each checked icon is chosen in this order: default when themed icons are off, then
            // the custom-theme variant, then the alternate-theme variant, then default.
            id = JalsaVelUtils.hasThemedIcons() ? (DeviceUtils.isCustomTheme() ? R.drawable.mark_icon_spam_checked_custom : (JalsaVelUtils.isAltTheme() ? R.drawable.mark_icon_spam_checked_theme : R.drawable.mark_icon_spam_checked)) : R.drawable.mark_icon_spam_checked;
            list.add(id);
            list = this.checkedIconIds;
            id = JalsaVelUtils.hasThemedIcons() ? (DeviceUtils.isCustomTheme() ? R.drawable.mark_icon_fraud_checked_custom : (JalsaVelUtils.isAltTheme() ? R.drawable.mark_icon_fraud_checked_theme : R.drawable.mark_icon_fraud_checked)) : R.drawable.mark_icon_fraud_checked;
            list.add(id);
            list = this.checkedIconIds;
            id = JalsaVelUtils.hasThemedIcons() ? (DeviceUtils.isCustomTheme() ? R.drawable.mark_icon_advertising_checked_custom : (JalsaVelUtils.isAltTheme() ? R.drawable.mark_icon_advertising_checked_theme : R.drawable.mark_icon_advertising_checked)) : R.drawable.mark_icon_advertising_checked;
            list.add(id);
            list = this.checkedIconIds;
            id = JalsaVelUtils.hasThemedIcons() ? (DeviceUtils.isCustomTheme() ? R.drawable.mark_icon_scare_checked_custom : (JalsaVelUtils.isAltTheme() ? R.drawable.mark_icon_scare_checked_theme : R.drawable.mark_icon_scare_checked)) : R.drawable.mark_icon_scare_checked;
            list.add(id);
            list = this.checkedIconIds;
            id = JalsaVelUtils.hasThemedIcons() ? (DeviceUtils.isCustomTheme() ? R.drawable.mark_icon_shoplist_checked_custom : (JalsaVelUtils.isAltTheme() ? R.drawable.mark_icon_shoplist_checked_theme : R.drawable.mark_icon_shoplist_checked)) : R.drawable.mark_icon_shoplist_checked;
            list.add(id);
            list = this.checkedIconIds;
            id = JalsaVelUtils.hasThemedIcons() ? (DeviceUtils.isCustomTheme() ? R.drawable.mark_icon_trusting_checked_custom : (JalsaVelUtils.isAltTheme() ? R.drawable.mark_icon_trusting_checked_theme : R.drawable.mark_icon_trusting_checked)) : R.drawable.mark_icon_trusting_checked;
            list.add(id);
            list = this.checkedIconIds;
            id = JalsaVelUtils.hasThemedIcons() ? (DeviceUtils.isCustomTheme() ? R.drawable.mark_icon_custom_checked_custom : (JalsaVelUtils.isAltTheme() ? R.drawable.mark_icon_custom_checked_theme : R.drawable.mark_icon_custom_checked)) : R.drawable.mark_icon_custom_checked;
            list.add(id);
        }

        @Override
        public int getCount() {
            return this.iconIds.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is returned; callers use positions only.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint(value={"ResourceType"})
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = JalsaVelUtils.hasThemedIcons() ? LayoutInflater.from(this.context).inflate(R.layout.grid_mark_item_themed, null) : LayoutInflater.from(this.context).inflate(R.layout.grid_mark_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            // Spam and fraud labels get the block description; every other cell gets back the
            // description its layout was inflated with.
            if (TextUtils.equals(this.items[position], this.context.getString(R.string.call_block_setting_type_spam)) || TextUtils.equals(this.items[position], this.context.getString(R.string.call_block_setting_type_fraud))) {
                viewHolder.descView.setText(this.context.getString(R.string.mark_block_desc));
            } else {
                viewHolder.descView.setText(viewHolder.defaultDesc);
            }
            if (position == this.selectedIndex) {
                if (JalsaVelUtils.hasThemedIcons()) {
                    if (DeviceUtils.isCustomTheme()) {
                        viewHolder.textView.setTextColor(this.context.getColorStateList(R.drawable.mark_checked_text_color_custom));
                    } else {
                        viewHolder.textView.setTextColor(JalsaVelUtils.isAltTheme() ? this.context.getColorStateList(R.drawable.mark_checked_text_color_theme) : this.context.getColorStateList(R.drawable.mark_checked_text_color));
                    }
                } else {
                    viewHolder.textView.setTextColor(this.context.getColorStateList(R.drawable.mark_checked_text_color));
                }
            } else {
                viewHolder.textView.setTextColor(viewHolder.defaultTextColors);
            }
            viewHolder.textView.setText(this.items[position]);
            // The selected position draws its checked icon; every other position draws its plain
            // icon.
            List<Integer> iconList = position == this.selectedIndex ? this.checkedIconIds : this.iconIds;
            viewHolder.iconView.setImageResource(iconList.get(position).intValue());
            NightModeUtil.setNightModeZero(viewHolder.iconView);
            NightModeUtil.setNightModeZero(viewHolder.textView);
            final ViewHolder holder = viewHolder;
            // Give every grid cell the height of the tallest one.
            holder.itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                private View childView;

                @Override
                public void onGlobalLayout() {
                    // Gathers the heights of the first iconIds.size() grid children. If none are
                    // attached, Collections.max throws on the empty list, the catch ignores it,
                    // and the listener stays registered for the next layout.
                    ArrayList<Integer> arrayList = new ArrayList<Integer>();
                    try {
                        int i = 0;
                        while (i < IconListAdapter.this.iconIds.size()) {
                            if (ListAndInputDialog.this.gridView != null) {
                                this.childView = ListAndInputDialog.this.gridView.getChildAt(i);
                                if (this.childView != null) {
                                    arrayList.add(this.childView.getHeight());
                                }
                            }
                            ++i;
                        }
                        ListAndInputDialog.this.maxItemHeight = (Integer)Collections.max(arrayList);
                        holder.itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // For example, heights 120, 140 and 130 give every cell a height of 140.
                        // Nothing is resized once the sheet has changed state.
                        if (ListAndInputDialog.this.maxItemHeight > 0 && !ListAndInputDialog.this.sheetExpanded) {
                            holder.itemLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ListAndInputDialog.this.maxItemHeight.intValue()));
                        }
                    }
                    catch (Exception exception) {}
                }
            });
            // Nested scrolling is on when the grid is shorter than two of the tallest cells. For
            // example, with a max of 140, a 250-pixel grid enables it and a 300-pixel grid
            // disables it.
            int height = ListAndInputDialog.this.gridView.getHeight();
            if (ListAndInputDialog.this.maxItemHeight != null) {
                if (height < ListAndInputDialog.this.maxItemHeight * 2) {
                    ListAndInputDialog.this.gridView.setNestedScrollingEnabled(true);
                } else {
                    ListAndInputDialog.this.gridView.setNestedScrollingEnabled(false);
                }
            }
            // 100 ms after the first cell is bound, event 128,
            // AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, is sent to it and the arrow and clear
            // buttons get their spoken labels; nothing happens if either button is null.
            if (position == 0) {
                holder.itemLayout.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        if (holder.itemLayout == null || ListAndInputDialog.this.arrowButton == null || ListAndInputDialog.this.clearButton == null) {
                            return;
                        }
                        holder.itemLayout.sendAccessibilityEvent(128);
                        ListAndInputDialog.this.arrowButton.setContentDescription(IconListAdapter.this.context.getString(R.string.talkback_expand));
                        ListAndInputDialog.this.clearButton.setContentDescription(IconListAdapter.this.context.getString(R.string.talkback_clear));
                    }
                }, 100L);
            }
            // The content description joins the label, the block text for spam or fraud, and the
            // double-tap hint.
            if (TextUtils.equals(this.items[position], this.context.getString(R.string.call_block_setting_type_spam)) || TextUtils.equals(this.items[position], this.context.getString(R.string.call_block_setting_type_fraud))) {
                holder.descView.setText(this.context.getString(R.string.mark_block_desc));
                holder.itemLayout.setContentDescription(this.items[position] + this.context.getString(R.string.mark_block_desc) + " " + this.context.getString(R.string.talkback_double_tap));
            } else {
                holder.itemLayout.setContentDescription(this.items[position] + " " + this.context.getString(R.string.talkback_double_tap));
            }
            return view;
        }

        /**
         * The constructor keeps the layout's default text colours and description so a recycled
         * cell can return to them when it is no longer selected or no longer spam or fraud.
         */
        public class ViewHolder {
            public TextView descView;
            public ImageView iconView;
            private LinearLayout itemLayout;
            public TextView textView;
            private ColorStateList defaultTextColors;
            private CharSequence defaultDesc;

            ViewHolder(View view) {
                this.textView =view.findViewById(R.id.grid_item_text);
                this.iconView =view.findViewById(R.id.grid_item_icon);
                this.descView = view.findViewById(R.id.grid_item_desc);
                this.defaultTextColors = this.textView.getTextColors();
                this.defaultDesc = this.descView.getText();
                this.itemLayout =view.findViewById(R.id.grid_item_layout);
            }
        }
    }

    /**
     * onResult comes from the list-dialog buttons, onItemSelected from each tap, onTextSubmitted
     * from the sheet-style input confirm, and onDismiss from a list-dialog dismiss or a sheet
     * cancel.
     */
    interface Callback {
        void onResult(boolean showingList, boolean confirmed);

        void onItemSelected(int position);

        void onTextSubmitted(String text);

        void onDismiss();
    }
}
