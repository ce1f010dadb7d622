/*
 * A LinearLayout that plays press and release feedback on touch. The feedback can scale, tint the
 * background, fade, or change the width of a border stroke, with each effect selected by a bit of
 * animType. dispatchTouchEvent passes each event to handleTouch, which builds a new AnimatorSet on
 * every down and on every up or cancel. Update listeners on the press animators record the current
 * scale, alpha, tint and stroke width; the release set starts from those values, runs for as long
 * as the press had played, and goes back to the rest values. When stroke drawing is enabled,
 * onDraw draws a rounded border at the current stroke width.
 */
package com.torviria.widget.button;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import com.vivo.jalsavel.JalsaVelUtils;

import ui.scroll.ScrollUtils;

@Deprecated
public class VAnimLinearLayout extends LinearLayout {
    /**
     * Press color animations start from this color.
     */
    private static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#B2B2B2");
    private int durationDown;
    private int durationUp;
    private Interpolator interpolatorDown;
    private Interpolator interpolatorUp;
    /**
     * Recorded by the press listeners and used as the starting point of the release animation.
     */
    private float scaleXCurrent;
    private float scaleYCurrent;
    private float alphaCurrent;
    /**
     * Defaults that the styled attributes in the constructor overwrite.
     */
    private float scaleXEnd = 0.95f;
    private float scaleYEnd = 0.95f;
    private float alphaEnd = 0.3f;
    private boolean animEnable;
    /**
     * The last tint written by either colour animator; the release animation starts from it.
     */
    private int bgColorCurrent;
    private int shadowColorEnd;
    private AnimatorSet pressAnimator;
    private AnimatorSet releaseAnimator;

    private boolean strokeEnable = false;
    private boolean strokeAnimEnable = false;
    private int strokeColor = 0xFF579CF8; // 默认颜色
    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here.
     */
    private int strokeWidth = ScrollUtils.dpToPx(getContext(), 3); // 常态线条宽度
    private int strokeEndWidth = ScrollUtils.dpToPx(getContext(), 2); // 按下时线条宽度
    private int cornerRadius = 0; // 圆角，默认值为 0 表示不使用圆角

    private float strokeCurrentWidth; // 当前线条宽度
    /**
     * How long the press animation had played when release began; it becomes the release duration.
     */
    private long savedPlayTime; // 保存的动画播放进度
    private Paint strokePaint; // 用于绘制线条的画笔

    // 动画类型位：1 缩放，2 颜色，4 透明度，8 线条
    private int animType = 0;
    private boolean filletEnable = false;
    private int cornerFillet = 0;

    public VAnimLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.AnimLayout);
    }

    /**
     * Attributes resolve from the XML first, then defStyleAttr, then animStyle, which the shorter
     * constructors default to R.style.AnimLayout.
     */
    public VAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int animStyle) {
        super(context, attrs, defStyleAttr, animStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnimLayout, defStyleAttr, animStyle);

        durationDown = ta.getInteger(R.styleable.AnimLayout_durationDown, 200);
        durationUp = ta.getInteger(R.styleable.AnimLayout_durationUp, 200);
        // The interpolator resource must define a path interpolator, or this cast throws
        // ClassCastException.
        interpolatorDown = (PathInterpolator) AnimationUtils.loadInterpolator(context,
                ta.getResourceId(R.styleable.AnimLayout_interpolatorDown, R.anim.torviria_anim_touch_down_interpolator_rom13_0));
        interpolatorUp = (PathInterpolator) AnimationUtils.loadInterpolator(context,
                ta.getResourceId(R.styleable.AnimLayout_interpolatorUp, R.anim.torviria_anim_touch_up_interpolator_rom13_0));
        scaleXEnd = ta.getFloat(R.styleable.AnimLayout_scaleX, 0.95f);
        scaleYEnd = ta.getFloat(R.styleable.AnimLayout_scaleY, 0.95f);
        animEnable = ta.getBoolean(R.styleable.AnimLayout_enableAnim, false);
        alphaEnd = ta.getFloat(R.styleable.AnimLayout_alpahEnd, alphaEnd);
        shadowColorEnd = ta.getColor(R.styleable.AnimLayout_shadowColorEnd, Color.parseColor("#b2b2b2"));
        animType = ta.getInt(R.styleable.AnimLayout_animType, animType);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.AnimLayout_strokeWidth, strokeWidth);
        strokeEndWidth = ta.getDimensionPixelSize(R.styleable.AnimLayout_strokeEndWidth, strokeEndWidth);
        strokeEnable = ta.getBoolean(R.styleable.AnimLayout_strokeEnable, strokeEnable);
        strokeAnimEnable = ta.getBoolean(R.styleable.AnimLayout_strokeAnimEnable, strokeAnimEnable);
        // The stroke is drawn at rest width until a stroke animation changes it.
        strokeCurrentWidth = strokeWidth;
        cornerRadius = ta.getDimensionPixelSize(R.styleable.AnimLayout_cornerRadius, cornerRadius);
        filletEnable = ta.getBoolean(R.styleable.AnimLayout_filletEnable, filletEnable);
        cornerFillet = ta.getDimensionPixelSize(R.styleable.AnimLayout_cornerFillet, cornerFillet);
        strokeColor = ta.getColor(R.styleable.AnimLayout_strokeColor, strokeColor);

        ta.recycle();
        // A layout skips onDraw, where the stroke is drawn, until will-not-draw is cleared.
        setWillNotDraw(!strokeEnable);

        initRomCompat();
    }

    private void initRomCompat() {
        if (!JalsaVelUtils.isRomVersion13()) {
            getRomVersion();
        }
    }

    private float getRomVersion() {
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Animation starts before normal dispatch, so it runs even when a child consumes the
        // event. The dispatch result is not changed.
        handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void handleTouch(MotionEvent event) {
        // Only the low four bits count, so an animType of 16 alone plays nothing. Disabled views
        // and views with animEnable false play nothing either.
        if (!isEnabled() || !animEnable || (animType & 0xf) == 0) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Move and other actions fall through without effect.
                startPressAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                startReleaseAnimation();
                break;
        }
    }

    private void startPressAnimation() {
        // Cancelling first means every press restarts from the rest values 1f and
        // DEFAULT_SHADOW_COLOR.
        cancelAnimations();
        pressAnimator = createPressAnimator();
        if (pressAnimator != null) {
            pressAnimator.start();
        }
    }

    private void startReleaseAnimation() {
        if (pressAnimator != null) {
            // The play time is read before cancelAnimations. For example, a release 80 ms into a
            // 200 ms press gives an 80 ms release.
            savedPlayTime = pressAnimator.getCurrentPlayTime();
        } else {
            savedPlayTime = 0L;
        }
        cancelAnimations();
        releaseAnimator = createReleaseAnimator();
        if (releaseAnimator != null) {
            releaseAnimator.start();
        }
    }

    protected AnimatorSet createPressAnimator() {
        AnimatorSet set = new AnimatorSet();
        // Every animator is created and given a listener, but only those whose bit is set are
        // added to the set. Animators left out never run.
        ValueAnimator colorAnim = ValueAnimator.ofArgb(DEFAULT_SHADOW_COLOR, shadowColorEnd);
        ValueAnimator strokeWidthAnim = ValueAnimator.ofFloat(strokeWidth, strokeEndWidth);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1f, scaleXEnd);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1f, scaleYEnd);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, alphaEnd);
        if ((animType & 1) != 0) {
            // Bit 1 drives both scale axes. Each playTogether call adds its animator to the set,
            // so all selected effects start at once.
            set.playTogether(scaleXAnim);
            set.playTogether(scaleYAnim);
        }
        if ((animType & 4) != 0) {
            set.playTogether(alphaAnim);
        }
        if ((animType & 2) != 0) {
            set.playTogether(colorAnim);
        }
        // The stroke animation also needs both strokeEnable and strokeAnimEnable, not just bit 8.
        if ((animType & 8) != 0 && strokeEnable && strokeAnimEnable) {
            set.playTogether(strokeWidthAnim);
        }
        // The set's duration and interpolator replace those of every animator it contains.
        set.setDuration(durationDown);
        set.setInterpolator(interpolatorDown);

        // 添加颜色动画监听器
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bgColorCurrent = (int) animation.getAnimatedValue();
                applyBackgroundTint(bgColorCurrent);
            }
        });
        // 添加线条宽度动画监听器
        strokeWidthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeCurrentWidth = (float) animation.getAnimatedValue();
                invalidate(); // 触发重绘
            }
        });

        // 添加缩放动画监听器
        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the press scale and alpha animators record current values. The release ones
                // do not, so after a release these fields still hold the press end values.
                scaleXCurrent = (float) animation.getAnimatedValue();
            }
        });

        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleYCurrent = (float) animation.getAnimatedValue();
            }
        });

        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaCurrent = (float) animation.getAnimatedValue();
            }
        });
        return set;
    }

    protected AnimatorSet createReleaseAnimator() {
        AnimatorSet set = new AnimatorSet();
        // Each animation starts from the last recorded value and returns to the rest value. The
        // color returns to white, which leaves the background as it was under MULTIPLY.
        ValueAnimator colorAnim = ValueAnimator.ofArgb(bgColorCurrent, Color.WHITE);
        ValueAnimator strokeWidthAnim = ValueAnimator.ofFloat(strokeCurrentWidth, strokeWidth);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", scaleXCurrent, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", scaleYCurrent, 1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", alphaCurrent, 1f);
        if ((animType & 1) != 0) {
            set.playTogether(scaleXAnim);
            set.playTogether(scaleYAnim);
        }
        if ((animType & 4) != 0) {
            set.playTogether(alphaAnim);
        }
        if ((animType & 2) != 0) {
            set.playTogether(colorAnim);
        }
        if ((animType & 8) != 0 && strokeEnable && strokeAnimEnable) {
            set.playTogether(strokeWidthAnim);
        }
        // Zero happens when no press animator exists, and then durationUp is used instead.
        if (savedPlayTime > 0) {
            set.setDuration(savedPlayTime); // 使用保存的动画进度
        } else {
            set.setDuration(durationUp);
        }
        set.setInterpolator(interpolatorUp);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bgColorCurrent = (int) animation.getAnimatedValue();
                applyBackgroundTint(bgColorCurrent);
            }
        });
        // 添加线条宽度动画监听器
        strokeWidthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeCurrentWidth = (float) animation.getAnimatedValue();
                invalidate(); // 触发重绘
            }
        });
        return set;
    }

    private void cancelAnimations() {
        // Cancelling leaves properties where they stopped, which the next animation then starts
        // from.
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.cancel();
        }
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            releaseAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStroke(canvas);
    }

    // 绘制线条的方法
    private void drawStroke(Canvas canvas) {
        if (!strokeEnable) {
            return; // 如果未启动线条功能，直接返回
        }
        // 初始化线条画笔
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        strokePaint.setStyle(Paint.Style.STROKE); // 设置为线条模式
        // A disabled view draws the stroke at 30 percent of its alpha.
        strokePaint.setColor(isEnabled() ? strokeColor : withAlpha(strokeColor, 0.3f)); // 设置线条颜色，禁用时应用透明度
        strokePaint.setStrokeWidth(strokeCurrentWidth); // 设置线条宽度

        // 计算线条位置，确保线条不会被裁剪
        float left = strokeWidth / 2;
        float top = strokeWidth / 2;
        float right = getWidth() - strokeWidth / 2;
        float bottom = getHeight() - strokeWidth / 2;

        // 绘制圆角矩形
        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, strokePaint);
    }

    // 辅助方法：应用透明度到颜色
    private int withAlpha(int color, float alpha) {
        // For example, an opaque colour with alpha 255 and a factor of 0.3 gives 76, so 0xFF579CF8
        // becomes 0x4C579CF8.
        int alphaValue = (int) (Color.alpha(color) * alpha);
        return (alphaValue << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Under MULTIPLY, a gray tint darkens the background and white leaves it unchanged.
     */
    public void applyBackgroundTint(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
        setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
    }

    // 启用/禁用动画
    public void setAnimEnable(boolean enable) {
        this.animEnable = enable;
    }

    /**
     * Read on each touch, so a change affects the next press. Stroke colour and flag changes take
     * effect at the next draw.
     */
    public void setAnimType(int animType) {
        this.animType = animType;
    }

    // 启用/禁用线条动画
    public void setStrokeAnimEnable(boolean enable) {
        this.strokeAnimEnable = enable;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeEnable(boolean enable) {
        this.strokeEnable = enable;
        // Keeps onDraw enabled exactly when the stroke needs drawing.
        setWillNotDraw(!enable);
    }
}
