/*
 * Fades the colour of a ClickableSpan in a TextView while it is pressed: on down it fades to 30%
 * of the colour's alpha, and on up or cancel it fades back to full. onTouch finds the span and its
 * range, and animateDown and animateUp drive two ValueAnimators over an "alpha" value. On every
 * frame applySpan lays a ForegroundColorSpan with that alpha over the range. Each animator cancels
 * the other and starts from the other's current value, so a quick release reverses the fade from
 * where it stands.
 */
package app.ui;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import app.jalsavel.util.LogUtils;

public class SpannableTouchListener implements View.OnTouchListener {

    private int currentColor;
    private ForegroundColorSpan foregroundSpan;
    // Colour span most recently attached by an animation frame.
    private ForegroundColorSpan appliedSpan;
    /**
     * Spans found under the last ACTION_DOWN; up and cancel reuse them, and null means that down
     * hit blank space.
     */
    private ClickableSpan[] clickableSpans;
    // 淡入
    private ValueAnimator upAnimator;
    // 淡出
    private ValueAnimator downAnimator;
    /**
     * Both curves use the same cubic Bezier control points, (0.25, 0.45) and (0.3, 1.0).
     */
    final Interpolator downInterpolator = new PathInterpolator(0.25F, 0.45F, 0.3F, 1.0F);
    final Interpolator upInterpolator = new PathInterpolator(0.25F, 0.45F, 0.3F, 1.0F);

    private final String tag = "VivoSpanableTouchListener";

    public SpannableTouchListener(int color) {
        initColor(color);
    }

    /**
     * Picks the colour resource from the checks in JalsaVelUtils and reads it on every call, so
     * each animation frame uses the colour for the current state; a changed colour also replaces
     * foregroundSpan.
     */
    private int resolveColor() {
        int resolved = JalsaVelUtils.isRomVersion14()? JalsaVelUtils.isTablet()? JalsaVelApp.getInstance().getColor(R.color.torviria_pop_item_text_color_tint) : JalsaVelUtils.isModeTwo()? JalsaVelApp.getInstance().getColor(R.color.torviria_card_item_primary_text_color_tint):JalsaVelApp.getInstance().getColor(R.color.torviria_card_item_primary_text_color_rom14_0):
                JalsaVelApp.getInstance().getColor(R.color.torviria_card_item_primary_text_color_rom14_0);
        if (currentColor != resolved) {
            currentColor = resolved;
            foregroundSpan = new ForegroundColorSpan(currentColor);
        }
        return currentColor;
    }

    /**
     * Scales the colour's own alpha rather than replacing it, and keeps the RGB bits. Example: an
     * opaque colour (alpha 255) at 0.3 gives (int) 76.5 = 76, so the top byte becomes 0x4C.
     */
    private int withAlpha(int base, float alpha) {
        int a = (int) (Color.alpha(base) * alpha);
        return (a << 24) | (base & 0x00FFFFFF);
    }

    /**
     * Removes the previous frame's span only when it still covers the same range, so frames of one
     * animation replace each other instead of stacking; a span left on a different range stays.
     * INCLUSIVE_INCLUSIVE lets the colour cover text inserted at either end.
     */
    private void applySpan(Spannable spannable, int start, int end, int color) {
        if (appliedSpan != null && spannable.getSpanStart(appliedSpan) == start
                && spannable.getSpanEnd(appliedSpan) == end) {
            spannable.removeSpan(appliedSpan);
        }
        foregroundSpan = new ForegroundColorSpan(color);
        appliedSpan = foregroundSpan;
        spannable.setSpan(foregroundSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    private void initColor(int color) {
        currentColor = resolveColor();
        foregroundSpan = new ForegroundColorSpan(currentColor);
    }

    /**
     * 降透明度
     */
    public void animateDown(Spannable spannable, int start, int end) {

        // The animator is built once and reused; its update listener is replaced on every call so
        // that frames go to this press's spannable and range.
        if (downAnimator == null) {
            downAnimator = new ValueAnimator();
            downAnimator.setDuration(200);
            downAnimator.setInterpolator(downInterpolator);
            downAnimator.removeAllUpdateListeners();
            downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float value = (float) animation.getAnimatedValue("alpha");
                        int c = withAlpha(resolveColor(), value);
                        applySpan(spannable, start, end, c);
                    } catch (Exception e) {
                        LogUtils.logError(tag, "animateDown1 e:" + e);
                    }
                }
            });
        } else {
            downAnimator.removeAllUpdateListeners();

            downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float value = (float) animation.getAnimatedValue("alpha");
                        int c = withAlpha(resolveColor(), value);
                        applySpan(spannable, start, end, c);
                    } catch (Exception e) {
                        LogUtils.logError(tag, "animateDown2 e:" + e);
                    }
                }
            });
        }

        // Starting from the running fade-in's value avoids a jump: pressed again while at alpha
        // 0.7, the fade goes from 0.7 to 0.3 instead of from 1. Cancelling the fade-in keeps two
        // animators from writing to the same range.
        float oldUpValue = 1f;
        if (upAnimator!= null && upAnimator.isRunning()) {

            oldUpValue = (float)upAnimator.getAnimatedValue("alpha");
            upAnimator.cancel();
        }

        PropertyValuesHolder values = PropertyValuesHolder.ofFloat("alpha", oldUpValue, 0.3f);
        downAnimator.setValues(values);
        downAnimator.start();
    }

    /**
     * 增加透明度
     */
    public void animateUp(Spannable spannable, int start, int end) {

        // Built once with a 250 ms duration, and re-pointed at this call's spannable and range
        // just as downAnimator is.
        if (upAnimator == null) {
            upAnimator = new ValueAnimator();
            upAnimator.setDuration(250);
            upAnimator.setInterpolator(upInterpolator);
            upAnimator.removeAllUpdateListeners();
            upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float value = (float) animation.getAnimatedValue("alpha");
                        int c = withAlpha(resolveColor(), value);
                        applySpan(spannable, start, end, c);
                    } catch (Exception e) {
                        LogUtils.logError(tag, "animateUp1 e:" + e);
                    }
                }
            });
        } else {
            upAnimator.removeAllUpdateListeners();
            upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float value = (float) animation.getAnimatedValue("alpha");
                        int c = withAlpha(resolveColor(), value);
                        applySpan(spannable, start, end, c);
                    } catch (Exception e) {
                        LogUtils.logError(tag, "animateUp2 e:" + e);
                    }
                }
            });
        }

        // Mirror of animateDown: begins at the running fade-out's value, or at 0.3 when none is
        // running, and rises to 1.0.
        float oldDownValue = 0.3f;
        if (downAnimator!= null && downAnimator.isRunning()) {

            oldDownValue = (float)downAnimator.getAnimatedValue("alpha");
            downAnimator.cancel();
        }

        PropertyValuesHolder values = PropertyValuesHolder.ofFloat("alpha", oldDownValue, 1.0f);
        upAnimator.setValues(values);
        upAnimator.start();
    }

    /**
     * 点击的响应
     * @param v The view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about
     *        the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = null;
        if (v instanceof TextView) {
            widget = (TextView) v;
        }
        if (widget == null) {
            return false;
        }

        int action = event.getAction();
        if (!(widget.getText() instanceof Spannable)) {
            return false;
        }
        Spannable buffer = (Spannable) widget.getText();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the event point to layout coordinates, minus total padding and plus scroll,
            // so the offset lookup holds for padded or scrolled text.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            if (off >= widget.getText().length()) { // 触点落在文本末尾，左移一个字号再计算偏移
                // Example: with 10 characters, a touch right of the last one gives off 10. If x
                // minus one text size lands on the last character the touch is kept; if it still
                // gives 10 the touch is treated as blank.
                float secondaryTouchX = x - widget.getTextSize();
                int secondaryOffset = layout.getOffsetForHorizontal(line, secondaryTouchX);
                if (off == secondaryOffset) { // 偏移不变说明是空白位置，不处理
                    clickableSpans = null;
                    return false;
                }
            }

            clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            if (clickableSpans != null && clickableSpans.length > 0) {
                // With several clickable spans at the offset, only the first is faded.
                ClickableSpan spanClick = clickableSpans[0];
                int start = buffer.getSpanStart(spanClick);
                int end = buffer.getSpanEnd(spanClick);
                if (action == MotionEvent.ACTION_DOWN) {
                    foregroundSpan = new ForegroundColorSpan(withAlpha(resolveColor(), 0.3f));
                    animateDown(buffer, start, end);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    foregroundSpan = new ForegroundColorSpan(resolveColor());
                    animateUp(buffer, start, end);
                }
            }
        }
        // Returning false leaves every event unconsumed, so the TextView's own touch handling
        // still runs after the fade starts.
        return false;
    }
}
