/*
 * A fading title bar laid over a web view: a solid background view, a hand-drawn back chevron and
 * a single-line centred title, stacked in a FrameLayout. setImmAlpha drives the fade through a
 * decelerating curve, and it also hides or shows the bar and switches the status bar's content
 * between light and dark. Each title and icon alpha or color field holds either an explicit value
 * or -1, meaning it follows the background's alpha or brightness. The constructor records the
 * activity's starting status-bar state so a fully transparent bar can restore it, then calls reset
 * to start transparent and white.
 */
package com.vivo.ic.webview.immersive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.ic.webview.CommonWebView;

import immersion.ImmersiveBar;
import immersion.StatusBarHelper;
import util.DisplayUtils;

public class ImmNavigationBarView extends FrameLayout implements ImmersiveBar {
    protected CommonWebView webView;
    protected View backgroundView;
    protected BackIconView backIcon;
    protected TextView titleView;

    public CommonWebView getCommonWebView() {return webView;}
    public void setCommonWebView(CommonWebView webView) {this.webView=webView;}
    // -1 means "not set": alpha follows the background, color follows the background's brightness
    protected float backIconAlpha=-1;
    /**
     * Color.WHITE is the int -1, so this default (and any caller passing white) means "follow the
     * background", not an explicit white.
     */
    protected int backIconColor=Color.WHITE;
    protected float titleAlpha=-1;
    protected int titleColor=Color.WHITE;
    protected int backgroundColor=Color.WHITE;
    protected boolean initialLightStatus=false;
    protected int alphaOffset =0;

    protected Interpolator interpolator;

    @Override
    public void setImmAlpha(float alpha) {
        // The interpolator is still null while the constructor's reset runs, so that first call
        // uses the raw value. Later calls use a factor of 1.6, which maps x to 1-(1-x)^3.2. For
        // example, 0.5 becomes about 0.89, so the bar turns opaque early in a scroll.
        if(interpolator!=null){
            alpha=interpolator.getInterpolation(alpha);
        }
        this.backgroundView.setAlpha(alpha);
        if(backIconAlpha==-1){
            backIcon.setAlpha(alpha);
        }
        if(titleAlpha==-1){
            titleView.setAlpha(alpha);
        }

        // Any positive alpha picks status-bar content from the background's darkness. Exactly zero
        // restores the state captured at construction and makes the bar GONE, so its clickable
        // root stops consuming touches meant for the page.
        if(alpha>0){
            StatusBarHelper.setLightStatusBarContent(getCommonWebView().getActivity(), DisplayUtils.isDarkColor(backgroundColor));
            if(getVisibility()!=VISIBLE){
                setVisibility(VISIBLE);
            }
        }else{
            StatusBarHelper.setLightStatusBarContent(getCommonWebView().getActivity(), initialLightStatus);
            if(getVisibility()!=GONE){
                setVisibility(GONE);
            }
        }
    }

    public float getImmAlpha() {
        return backgroundView.getAlpha();
    }

    @Override
    public void setImmColor(int color) {
        this.backgroundColor=color;
        backgroundView.setBackgroundColor(color);
        // True when the background is dark, so auto-colored parts become white; on a light
        // background they become black.
        boolean isWhite=DisplayUtils.isDarkColor(color);
        if(backIconColor==-1){
            backIcon.setIconColor(isWhite?Color.WHITE:Color.BLACK);
        }
        if(titleColor==-1){
            titleView.setTextColor(isWhite?Color.WHITE:Color.BLACK);
        }

        // This checks the background's alpha, not the container's, before touching the status
        // bar.
        if(backgroundView.getAlpha()>0) {
            StatusBarHelper.setLightStatusBarContent(getCommonWebView().getActivity(), DisplayUtils.isDarkColor(color));
        }
    }

    public int getImmWidth(){
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getImmHeight(){
        // The height is 52dp plus the status bar height. For example, at density 3 with a 72px
        // status bar, that is 156 + 72 = 228px.
        return DisplayUtils.dp2px(getContext(), 52F)+DisplayUtils.getStatusBarHeight(getContext());
    }

    @Override
    public void setImmAlphaOffset(int y) {
        this.alphaOffset=y;
    }

    @Override
    public int getImmAlphaOffset() {
        return alphaOffset;
    }

    @Override
    public void setImmTitleAlpha(float alpha) {
        titleAlpha=alpha;
        // -1 re-links the title to the background's current alpha, which has already been eased by
        // the interpolator.
        if(titleAlpha!=-1) {
            titleView.setAlpha(alpha);
        }else{
            titleView.setAlpha(backgroundView.getAlpha());
        }
    }

    public float getImmTitleAlpha() {
        return titleView.getAlpha();
    }

    @Override
    public void setImmTitleColor(int color) {
        titleColor=color;
        if(titleColor!=-1) {
            titleView.setTextColor(color);
        }else{
            boolean isWhite=DisplayUtils.isDarkColor(backgroundColor);
            titleView.setTextColor(isWhite?Color.WHITE:Color.BLACK);
        }
    }

    public int getImmTitleColor() {
        // Returns 0 when the TextView has no color list.
        if(titleView.getTextColors()==null)return 0;
        return titleView.getTextColors().getDefaultColor();
    }


    @Override
    public void setImmBackIconAlpha(float alpha) {
        backIconAlpha=alpha;
        if(backIconAlpha!=-1) {
            backIcon.setAlpha(alpha);
        }else{
            backIcon.setAlpha(backgroundView.getAlpha());
        }
    }

    public float getImmBackIconAlpha() {
        return backIcon.getAlpha();
    }

    @Override
    public void setImmBackIconColor(int color) {
        backIconColor=color;
        if(backIconColor!=-1) {
           backIcon.setIconColor(color);
        }else{
            boolean isWhite=DisplayUtils.isDarkColor(backgroundColor);
            backIcon.setIconColor(isWhite?Color.WHITE:Color.BLACK);
        }
    }

    public int getImmBackIconColor() {
        return backIcon.getIconColor();
    }
    @Override
    public void setImmTitleText(String text){
        titleView.setText(text);
    }

    public ImmNavigationBarView(CommonWebView context) {
        super(context.getContext());
        webView=context;
        // This is read before reset touches the status bar, so it reflects the activity's own
        // setting.
        initialLightStatus=StatusBarHelper.isLightStatusBarContent(context.getActivity());
        int statusBarHeight= DisplayUtils.getStatusBarHeight(getContext());
        backgroundView=new View(context.getContext());
        addView(backgroundView,new LayoutParams(getImmWidth(),getImmHeight()));

        backIcon=new BackIconView(context.getContext());
        int width=DisplayUtils.dp2px(getContext(),39);
        LayoutParams lp=new LayoutParams(width,getImmHeight());
        // The top padding includes the status bar height, so the chevron sits below it. The 39dp
        // width minus 22dp and 7dp of padding leaves 10dp of width, and 52dp minus 16dp on each
        // side leaves 20dp of height.
        backIcon.setPadding(DisplayUtils.dp2px(getContext(),22),statusBarHeight+DisplayUtils.dp2px(getContext(),16),DisplayUtils.dp2px(getContext(),7),DisplayUtils.dp2px(getContext(),16));
        addView(backIcon,lp);

        titleView=new TextView(context.getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // 55dp on both sides keeps the centred title clear of the 39dp back icon and keeps it
        // symmetric.
        titleView.setPadding(DisplayUtils.dp2px(getContext(),55),statusBarHeight,DisplayUtils.dp2px(getContext(),55),0);
        lp=new LayoutParams(getImmWidth(),getImmHeight());
        addView(titleView,lp);
        reset();

        // The empty listener makes the bar clickable, so taps on it never fall through to the web
        // content below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the icon is fully transparent. Otherwise it steps back in
                // web history or, with none left, finishes the hosting activity.
                if(backIcon.getAlpha()==0)return ;

                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    Activity activity=webView.getActivity();
                    if(activity!=null){
                        activity.finish();
                    }
                }
            }
        });

        interpolator= new DecelerateInterpolator(1.6f);
    }


    @Override
    public void reset() {
        setImmAlpha(0);
        setImmTitleAlpha(-1);
        setImmBackIconAlpha(-1);
        // Setting white here, and in the next two calls, puts the title and icon colors into
        // follow-the-background mode, since white equals -1.
        setImmColor(Color.WHITE);
        setImmTitleColor(Color.WHITE);
        setImmBackIconColor(Color.WHITE);
        setImmBackIconAlpha(-1);
        setImmAlphaOffset(0);
    }

    private class BackIconView extends View{
        Path path;
        Paint paint;
        public BackIconView(Context context) {
            super(context);
            paint=new Paint();
            paint.setStrokeWidth(DisplayUtils.dp2px(getContext(),2));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
        }

        int getIconColor(){
            return paint.getColor();
        }
        void setIconColor(int color){
            paint.setColor(color);
            // postInvalidate lets the color change redraw from any thread.
            this.postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);
            // The path is built on the first draw that has a nonzero width and is then cached.
            // Later size or padding changes keep the first geometry.
            if(path==null){
                if(getWidth()>0){
                    // This gives the midpoint of the padded vertical area. With height 228, top
                    // padding 120 and bottom padding 48, it is (228+120-48)/2 = 150, halfway
                    // between 120 and 180.
                    int centerHeight=(getHeight()+getPaddingTop()-getPaddingBottom())/2;
                    int left=getPaddingLeft();
                    int right=getWidth()-getPaddingRight();
                    int top=getPaddingTop();
                    int bottom=getHeight()-getPaddingBottom();
                    path=new Path();

                    // left-pointing chevron inside the padded area
                    path.moveTo(right, top);
                    path.lineTo(left, centerHeight);
                    path.lineTo(right, bottom);

                }
            }

            if(path!=null){
                canvas.drawPath(path,paint);
            }
        }
    }

}
