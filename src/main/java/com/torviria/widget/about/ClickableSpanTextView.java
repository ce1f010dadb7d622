/*
 * A TextView that makes ClickableSpans tappable through LinkMovementMethod and fades the touched
 * span's text from full alpha toward 0.3 on press, then back to full on release or cancel.
 * onTouchEvent finds the span under the finger on ACTION_DOWN and keeps it in touchedSpans for the
 * rest of the gesture. DOWN drives animatePressIn, and UP or CANCEL drive animatePressOut. Each
 * animation cancels the other and starts from its current alpha, so an interrupted fade continues
 * without a jump. dispatchTouchEvent sends one synthetic CANCEL when the finger leaves the view,
 * which triggers the fade back. The span color starts from the theme color and is reloaded from
 * DeviceUtils on every visibility change.
 */
package com.torviria.widget.about;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import app.jalsavel.util.LogUtils;

import utils.DeviceUtils;

/**
 * 支持ClickableSpan点击的TextView
 * 按下时被点击的span颜色渐变变淡，抬起或取消时渐变恢复
 */
public class ClickableSpanTextView extends TextView {

    /**
     * The ClickableSpans covering the text offset under the last ACTION_DOWN. It is null when that
     * press landed past the end of the text, and an empty array when no span covers the offset.
     */
    private ClickableSpan[] touchedSpans;
    /**
     * Holds the most recently created color span; each animation frame replaces it with a new
     * instance.
     */
    private ForegroundColorSpan highlightSpan;
    /**
     * Set true on a press over a span and false on its release or cancel.
     */
    private boolean pressed;
    /**
     * Becomes true once the synthetic cancel has been sent for a finger outside the bounds, so
     * only one cancel goes out per exit. It resets as soon as an event lands inside again.
     */
    private boolean ignoreTouch;
    /**
     * Base color that applyAlpha scales during the press fades.
     */
    private int spanColor;
    private int defaultColor;
    /**
     * Both animators are created lazily on first use and reused for later presses.
     */
    private ValueAnimator pressInAnimator,pressOutAnimator;
    final Interpolator pressInInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    final Interpolator pressOutInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    //自动跟随系统配色
    private boolean followSystemColor = true;

    public ClickableSpanTextView(Context context){
        this(context, null);
    }

    /**
     * The flag passed is true only when the system color is supported and followSystemColor is
     * set. The return reads spanColor right after the call, so it reflects a callback only if
     * applySystemColor invokes it before returning; otherwise the previous spanColor comes back.
     */
    private int getSystemColor(){
        DeviceUtils.applySystemColor(getContext(), DeviceUtils.isSystemColorSupported() && followSystemColor, new DeviceUtils.SystemColorCallback() {
            @Override
            public void setSystemColorByDayModeRom14(int[] colorAnt) {
                spanColor = colorAnt[2];
            }
            @Override
            public void setSystemColorRom13AndLess(float androidVersion) {
                spanColor = DeviceUtils.getLegacySystemColor();

            }
            @Override
            public void applyDefaultColor() {
                spanColor = defaultColor;
            }
            @Override
            public void setSystemColorNightModeRom14(int[] colorAnt) {
                // In night mode the color at index 3 is used when DeviceUtils reports one, and
                // index 2 otherwise.
                spanColor = DeviceUtils.hasNightModeColor(colorAnt)?colorAnt[3]:colorAnt[2];
            }
        });
        return spanColor;
    }

    private int applyAlpha(int color, float alphaValue) {
        // Scales the existing alpha channel and keeps the RGB bits. For example, 0xFF2080FF with
        // 0.3 gives (int)(255*0.3)=76=0x4C, so the result is 0x4C2080FF.
        return (((int) (Color.alpha(color) * alphaValue)) << 24) | (color & 0x00ffffff);
    }

    public ClickableSpanTextView(Context context,AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains down to this one, so initView runs for each way the view is
        // built.
        initView();
    }

    private void initView(){
        //增加链接的点击能力
        setMovementMethod(LinkMovementMethod.getInstance());
        //字体颜色由Span控制，去掉背景高亮颜色
        setHighlightColor(Color.TRANSPARENT);
        // defaultColor is set before spanColor copies it, and setSpanColor then recolors any spans
        // already in the text.
        defaultColor = DeviceUtils.getThemeColor(getContext());
        spanColor = defaultColor;
        setSpanColor(spanColor);
    }

    private boolean isTouchInside(MotionEvent event) {
        final int width = getWidth();
        final int height = getHeight();
        // Strict comparisons treat a touch exactly on the left or top edge, or at width or height,
        // as outside.
        return event.getX() > 0 && event.getX() < width
                && event.getY() > 0 && event.getY() < height;
    }

    /**
     * 触摸点在控件范围内时正常分发；
     * 移出范围后向自身分发一次取消事件，之后不再消耗事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isTouchInside(event)) {
            ignoreTouch = false;
            return super.dispatchTouchEvent(event);
        } else {
            if (!ignoreTouch) {
                // The event is copied so the caller's event keeps its own action. The copy is
                // recycled right after dispatch.
                MotionEvent moveEvent = MotionEvent.obtain(event);
                //取消手势，使按下状态恢复
                moveEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(moveEvent);
                moveEvent.recycle();
                ignoreTouch = true;
            }
            // Returning false while outside means the rest of the gesture out there is not
            // consumed.
            return false;
        }
    }

    public void animatePressIn(Spannable normalText, int start, int end) {
        if (pressInAnimator==null) {
            pressInAnimator = new ValueAnimator();
            pressInAnimator.setDuration(200);
            pressInAnimator.setInterpolator(pressInInterpolator);
            pressInAnimator.removeAllUpdateListeners();
            pressInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, ((Float) animation.getAnimatedValue("alpha"))));
                    normalText.setSpan(highlightSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }else {
            // The listener is replaced on every call because it captures this call's buffer and
            // range; a kept listener would keep recoloring the previously pressed span.
            pressInAnimator.removeAllUpdateListeners();
            pressInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, ((Float) animation.getAnimatedValue("alpha"))));
                    normalText.setSpan(highlightSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }

        float fromAlpha=1.0f;

        // When a release fade is still running, the press fade starts from its current alpha. For
        // example, pressing again at 0.6 fades 0.6→0.3 instead of jumping back to 1.0.
        if (pressOutAnimator!=null&&pressOutAnimator.isRunning()){
            fromAlpha=((Float) pressOutAnimator.getAnimatedValue("alpha"));
            pressOutAnimator.cancel();
        }

        // The holder name "alpha" must match the key the update listeners read through
        // getAnimatedValue.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", fromAlpha, 0.3f);
        pressInAnimator.setValues(alpha);
        pressInAnimator.start();
    }

    public void animatePressOut(Spannable normalText, int start, int end) {

        if (pressOutAnimator==null) {
            pressOutAnimator = new ValueAnimator();
            // The release fade runs 250 ms, against 200 ms for the press fade.
            pressOutAnimator.setDuration(250);
            pressOutAnimator.setInterpolator(pressOutInterpolator);
            pressOutAnimator.removeAllUpdateListeners();
            pressOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, ((Float) animation.getAnimatedValue("alpha"))));
                    normalText.setSpan(highlightSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }else {
            pressOutAnimator.removeAllUpdateListeners();
            pressOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, ((Float) animation.getAnimatedValue("alpha"))));
                    normalText.setSpan(highlightSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }

        // The release fade starts at 0.3, the alpha the press fade ends on, unless a press fade is
        // cut short.
        float fromAlpha=0.3f;//如果pressInAnimator执行过程中被打断，从当前透明度开始恢复
        if (pressInAnimator!=null&&pressInAnimator.isRunning()){
            fromAlpha=((Float) pressInAnimator.getAnimatedValue("alpha"));
            pressInAnimator.cancel();
        }


        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", fromAlpha,1.0f);
        pressOutAnimator.setValues(alpha);
        pressOutAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Calling super first lets the movement method handle the event as usual, span clicks
        // included. Its result is returned on every early exit.
        boolean superResult = super.onTouchEvent(event);
        final int action = event.getAction();

        //每次都从getText()取当前的Spannable
        if (!(this.getText() instanceof Spannable)) {
            return superResult;
        }

        final Spannable buffer = (Spannable) getText();

        if (action == MotionEvent.ACTION_DOWN) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // These steps convert view coordinates to layout coordinates. For example, x=120 with
            // total left padding 16 and scrollX 0 gives 104.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            final Layout layout = getLayout();
            //y坐标对应的行
            int line = layout.getLineForVertical(y);
            //该行上x坐标对应的文字偏移
            int xOffset = layout.getOffsetForHorizontal(line, x);
            // getOffsetForHorizontal clamps to the line end. So when the offset is already at the
            // text length and stepping back one text size yields the same offset, the press lies
            // at least one text size past the last character. This check only catches positions
            // after the end of the whole text.
            if (xOffset >= getText().length() && xOffset == layout.getOffsetForHorizontal(line, x - getTextSize())) {
                //点击位置在文字末尾之后，不处理
                touchedSpans = null;
                return superResult;
            }
            // A zero-width query returns every ClickableSpan covering that offset, possibly none.
            touchedSpans = buffer.getSpans(xOffset, xOffset, ClickableSpan.class);
            LogUtils.logDebug("vabout_4.1.0.2","OffsetForHorizontal off=" + xOffset);
        }

        // MOVE and other actions return before any recoloring.
        if (action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_DOWN
                && action != MotionEvent.ACTION_CANCEL) {
            return superResult;
        }

        //以下只改变span字体颜色
        if (touchedSpans != null && touchedSpans.length > 0) {
            // When spans overlap, only the first one returned is animated.
            final ClickableSpan touchedSpan = touchedSpans[0];
            final int start = buffer.getSpanStart(touchedSpan);
            final int end = buffer.getSpanEnd(touchedSpan);

            // getSpanStart and getSpanEnd return -1 for a span no longer attached to this buffer,
            // for example if the text changed since the press.
            if (start < 0 || end < 0 || end < start) {
                return superResult;
            }

            if (action == MotionEvent.ACTION_DOWN) {
                //按下时颜色变淡
                highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, 0.3f));
                //按下动画
                animatePressIn(buffer, start, end);
                pressed = true;

            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                highlightSpan = new ForegroundColorSpan(applyAlpha(spanColor, 1.0f));
                //抬起动画
                animatePressOut(buffer, start, end);

                pressed = false;
            }
        }

        // When no span was touched this returns false even if super returned true, so the view
        // does not claim the gesture and gets no further events from it.
        if (touchedSpans == null || touchedSpans.length == 0) {
            return false;
        }

        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This runs on visibility changes of this view or any ancestor, so the system color is
        // reloaded whenever the view is shown again.
        setSpanColor(getSystemColor());
    }

    public void setDefaultColor(int defaultColor) {
        // This takes effect only at the next getSystemColor call that lands on the default-color
        // path; the text is not recolored here.
        this.defaultColor = defaultColor;
    }

    public void setFollowSystemColor(boolean follow){
        // Read only at the next visibility change.
        followSystemColor = follow;
    }

    public void setSpanColor(int spanColor) {
        this.spanColor = spanColor;
        highlightSpan = new ForegroundColorSpan(this.spanColor);
        // The text must be a SpannableString whenever this is called, since the cast is unchecked.
        SpannableString spannableString = (SpannableString) getText();
        final int length = spannableString.length();
        ClickableSpan[] spans = spannableString.getSpans(0, length, ClickableSpan.class);
        for (ClickableSpan span : spans) {
            // A new color span is added over each ClickableSpan's range; existing color spans are
            // left in place.
            spannableString.setSpan(new ForegroundColorSpan(this.spanColor),spannableString.getSpanStart(span),spannableString.getSpanEnd(span) , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
}
