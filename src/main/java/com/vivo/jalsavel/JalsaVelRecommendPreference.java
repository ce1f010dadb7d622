/*
 * Preference category that shows a recommendation summary with tappable links in its description
 * list item. onBindViewHolder asks getRecommendMsg for the text. If the text is empty the item is
 * hidden; otherwise the text is installed with link handling. getRecommendMsg copies the styled
 * string resource and wraps each annotation whose key is "href" in a ClickableSpan. The
 * annotation's value decides the click: click1 opens the agreement explanation, click2 the privacy
 * explanation, and click3 shows a dialog. The last dialog is kept in a field so repeated taps do
 * not open a second one while it is showing.
 */
package com.vivo.jalsavel;

import app.ui.SpannableTouchListener;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import app.jalsavel.util.LogUtils;

import com.torviria.widget.dialog.DialogBuilder;

import com.torviria.widget.listitem.VListContent;

import utils.DeviceUtils;

/**
 * 智能标记推荐使用设置界面
 */
public class JalsaVelRecommendPreference extends PreferenceCategory {

    /**
     * Tag used when a link click throws.
     */
    private final String TAG = "JalsaVelRecommendPreference";
    /**
     * Set by both constructors and used to load resources, start activities and build the dialog.
     */
    private Context context;
    /**
     * Last dialog created by a click3 tap; it stays null until the first such tap.
     */
    private com.torviria.widget.dialog.f_2 dialog = null;

    public JalsaVelRecommendPreference(Context context) {
        super(context);
        setContext(context);
    }

    public JalsaVelRecommendPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base binding runs first so the holder's item view is ready before the description is
        // changed.
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        if (view != null) {
            // If the layout has no item with this id, the description is left as it is.
            VListContent vListContent = view.findViewById(R.id.description);
            if (vListContent != null) {
                // 获取提示文字
                SpannableString recommendMsg = getRecommendMsg();
                TextView recommendTextView = vListContent.getSubtitleView();
                if (recommendTextView != null) {
                    if (!TextUtils.isEmpty(recommendMsg)) {
                        vListContent.setSubtitle(recommendMsg);
                        // Without a LinkMovementMethod the ClickableSpans would not receive taps.
                        recommendTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        vListContent.setVisibility(View.VISIBLE);
                        // In the new link style the highlight is made transparent, so a tapped
                        // link shows no pressed background, and span touches go through the custom
                        // listener.
                        if (JalsaVelUtils.isNewLinkStyle()) {
                            recommendTextView.setHighlightColor(Color.TRANSPARENT);
                            recommendTextView.setOnTouchListener(new SpannableTouchListener(DeviceUtils.getSpanTouchConfig(JalsaVelApp.getInstance())));
                        }
                    } else {
                        // An empty message hides the whole description item.
                        vListContent.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private SpannableString getRecommendMsg() {
        // The cast needs the resource to contain markup, since getText returns a SpannedString
        // only for styled strings.
        SpannedString text = (SpannedString) context.getText(R.string.settings_recommend_summary);
        int len = text.length();
        // Annotations and their start and end offsets are read from the original text; the copy
        // made below has the same offsets, so they can be reused on it.
        Annotation[] underlineSpans = text.getSpans(0, len, Annotation.class);
        // A SpannableString copy is needed because spans cannot be added to the immutable
        // SpannedString.
        SpannableString spannableString = new SpannableString(text);
        if (context != null) {
            for (final Annotation annotation : underlineSpans) {
                // Only annotations with key "href" become links; any other annotation is left
                // without a click handler.
                if ("href".equals(annotation.getKey())) {
                    try {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                try {
                                    if ("click1".equals(annotation.getValue())) {
                                        // With agreement version 0 the explanation activity is
                                        // opened in dialog form; any other version opens the
                                        // detail activity instead.
                                        if (JalsaVelUtils.getAgreementVersion(JalsaVelRecommendPreference.this.context) == 0) {
                                            JalsaVelUtils.startExplainActivity(context,"agreement","agreement","dialog");
                                        }else {
                                            JalsaVelUtils.startExplainDetailActivity(JalsaVelRecommendPreference.this.context,"agreement");
                                        }
                                    } else if ("click2".equals(annotation.getValue())) {
                                        if (JalsaVelUtils.getAgreementVersion(JalsaVelRecommendPreference.this.context) == 0) {
                                            JalsaVelUtils.startExplainActivity(context,"privacy","privacy","dialog");
                                        }else {
                                            JalsaVelUtils.startExplainDetailActivity(JalsaVelRecommendPreference.this.context,"privacy");
                                        }
                                    } else if ("click3".equals(annotation.getValue())) {
                                        // A tap while the previous dialog is still showing does
                                        // nothing, so dialogs are not stacked.
                                        if (dialog != null && dialog.isShowing()) {
                                            return;
                                        }
                                        // The content is inflated without a parent; the dialog
                                        // takes it as its body.
                                        View content = LayoutInflater.from(context).inflate(R.layout.ai_recommend_content, null);
                                        DialogBuilder dialogBuilder = new DialogBuilder(context, -1)
                                                .setPositiveButton(context.getString(R.string.decoding_confirm_close), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        // The builder's result is cast to the type of the field
                                        // before the title and content are set and the dialog is
                                        // shown.
                                        dialog = (com.torviria.widget.dialog.f_2) dialogBuilder.create();
                                        dialog.setTitle(context.getString(R.string.quick_decode_dialog_title));
                                        dialog.i(content);
                                        dialog.show();
                                    }
                                } catch (Exception e) {
                                    LogUtils.logError(TAG, "getRecommendMsg e = " + e);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // The base call applies the default link color and underline, and
                                // the lines below override both.
                                super.updateDrawState(ds);
                                // The link color depends on the style: version-15 ROMs use their
                                // own color, HiCar mode uses a dedicated color, and everything
                                // else takes the shared link color.
                                if (JalsaVelUtils.isNewLinkStyle()) {
                                    if (JalsaVelUtils.isRomVersion15()) {
                                        ds.setColor(context.getColor(R.color.support_hyperlink_color_v15));
                                    } else {
                                        ds.setColor(JalsaVelUtils.isHiCarMode() ? context.getColor(R.color.hyperlink_color_hicar) : JalsaVelUtils.getLinkColor());
                                    }
                                } else {
                                    ds.setColor(JalsaVelUtils.getLinkColor());
                                }
                                // Links are never underlined, in every style.
                                ds.setUnderlineText(false);
                            }
                        }, text.getSpanStart(annotation), text.getSpanEnd(annotation), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        LogUtils.logError("getRecommendMsg",  "e = " + e);
                    }

                }
            }
        }
        // When the string has no href annotations, this is just the plain copy, with no links.
        return spannableString;
    }
}
