/*
 * A FrameLayout that lets one chosen child view be pulled past its top or bottom edge with growing
 * resistance, and then springs it back. Flings that reach an edge also carry the content past it.
 * dispatchTouchEvent first runs handleTouchEvent, which decides per event whether children get it
 * or the layout drags the content. trackVelocity then runs; on UP it starts a fling or the release
 * spring. computeScroll follows the ReboundScroller each frame and moves the content through
 * translationY via translateContent. moveDistance, dragging, the orientation and the
 * overScrolling/releasing flags are shared by the outer class and ReboundHelper. Mode bit 1
 * enables pulling down at the top, bit 2 pulling up at the bottom, and mode 0 turns the behaviour
 * off.
 */
package com.vivo.ic.webview.rebound.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.jalsavel.util.LogUtils;
import scroller.ReboundScroller;

import ui.scroll.ScrollUtils;

public class ReboundLayout extends FrameLayout {
    private static final String TAG = "ReboundLayout";

    /**
     * Squared so the slop test in trackVelocity can compare against dx*dx+dy*dy without a square
     * root.
     */
    private final int touchSlopSquared;
    /**
     * Fling velocity bounds in pixels per second, from ViewConfiguration; the max caps
     * computeCurrentVelocity and the min filters flings on UP.
     */
    private final int maxFlingVelocity;
    private final int minFlingVelocity;
    //最大可拉动的距离
    private float maxOverScrollTop;
    private float maxOverScrollBottom;
    //内容移动的距离
    private float moveDistance;

    //内容view
    private View reboundView;
    /**
     * Origin of the offsets in handleTouchEvent; it is moved to the current finger position
     * whenever a drag starts or the content returns to rest, so offsets count from there.
     */
    private float downX;
    private float downY;
    /**
     * Focal point of all pointers as seen by trackVelocity: start is where the gesture (or last
     * pointer change) began, current is the last accepted position.
     */
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;
    /* 可拉动到的模式*/
    private int reboundMode = 0;
    private boolean touching = false;
    //mover动画正在进行
    private boolean overScrolling = false;
    //回弹动画进行
    private boolean releasing = false;
    /**
     * The part of yOffset already applied to the content, so each MOVE only applies the increment
     * since the previous one.
     */
    private float lastOffsetY;
    private boolean dragging = false;

    /**
     * Set by handleTouchEvent on UP/CANCEL after a drag, read and cleared by onUp to decide
     * whether to spring back.
     */
    private boolean upReleaseDown = false;
    private boolean upReleaseUp = false;
    /**
     * Keeps the synthetic DOWN sent to children at most once per gesture when the content comes
     * back to rest mid-drag.
     */
    private boolean springStarted = false;
    private ReboundScroller scroller;
    private final int touchSlop;
    /**
     * Scroller Y seen in the previous computeScroll frame; reset to 0 before each fling or release
     * so the first delta starts from the scroller's 0 origin.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    /**
     * A private copy of the gesture's DOWN, recycled when the next DOWN arrives; onFingerFlingY
     * compares it with the UP to get the gesture direction.
     */
    private MotionEvent lastDownEvent;
    /**
     * Reference to the latest MOVE; sendDownEvent and sendCancelEvent use its time and position as
     * the template for synthetic events.
     */
    private MotionEvent lastEvent;
    /**
     * True from DOWN until the focal point has moved beyond the touch slop.
     */
    private boolean tapPending;
    private ReboundHelper scrollHelper;

    public void setOverScrollDistanceListener(OverScrollDistanceListener overScrollDistanceListener) {

    }

    public interface OverScrollDistanceListener {
    }

    public ReboundLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ReboundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        // Both pull limits default to half the screen height, e.g. 1000 px each on a 2000 px tall
        // screen.
        this.maxOverScrollBottom = this.maxOverScrollTop = ScrollUtils.getScreenHeight(getContext()) / 2f;
        this.scrollHelper = new ReboundHelper();
        this.scroller = new ReboundScroller(context);
    }

    /**
     * Called after handleTouchEvent for every event, so on UP the release flags are already set
     * when onUp reads them.
     */
    private void trackVelocity(MotionEvent event) {
        final int action = event.getAction();
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);

        boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        // On POINTER_UP the lifting pointer is left out of the focal point, so the focus does not
        // jump when it lifts.
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;


        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        // Example: pointers at y=100 and y=300, the second lifting: sum 100 over div 1 gives focus
        // 100 instead of 200.
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                currentX = focusX;
                startX = focusX;
                currentY = focusY;
                startY = focusY;
                break;
            case MotionEvent.ACTION_DOWN:
                currentX = focusX;
                startX = focusX;
                currentY = focusY;
                startY = focusY;
                if (lastDownEvent != null) {
                    lastDownEvent.recycle();
                }
                lastDownEvent = MotionEvent.obtain(event);
                tapPending = true;
                // Edge state is snapshotted at DOWN; onFingerFlingY uses it later to ignore flings
                // that began at an edge.
                scrollHelper.updateEdgeState();
                break;
            case MotionEvent.ACTION_MOVE: {
                float unconsumedX = currentX - focusX;
                float unconsumedY = currentY - focusY;

                // Example: touchSlop 8 gives 64; a move of dx=5, dy=7 gives 74 > 64, so the tap
                // ends and the focus is taken over.
                if (tapPending) {
                    final int deltaX = (int) (focusX - startX);
                    final int deltaY = (int) (focusY - startY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    if (distance > touchSlopSquared) {
                        currentX = focusX;
                        currentY = focusY;
                        tapPending = false;
                    }
                } else if (Math.abs(unconsumedX) >= 1 || Math.abs(unconsumedY) >= 1) {
                    currentX = focusX;
                    currentY = focusY;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                currentX = focusX;
                startX = focusX;
                currentY = focusY;
                startY = focusY;
                // Velocities are computed in pixels per second (units 1000 ms), capped at the
                // maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                final int upIndex = event.getActionIndex();
                final int id1 = event.getPointerId(upIndex);
                final float x1 = velocityTracker.getXVelocity(id1);
                final float y1 = velocityTracker.getYVelocity(id1);
                // If any remaining pointer moves against the lifting one the tracker is cleared.
                // Example: (0,500) and (0,-300) give a dot product of -150000 < 0, so velocities
                // are dropped and the method returns.
                for (int i = 0; i < count; i++) {
                    if (i == upIndex) {
                        continue;
                    }

                    final int id2 = event.getPointerId(i);
                    final float x = x1 * velocityTracker.getXVelocity(id2);
                    final float y = y1 * velocityTracker.getYVelocity(id2);
                    final float dot = x + y;
                    if (dot < 0) {
                        velocityTracker.clear();
                        return;
                    }
                }
                break;
            case MotionEvent.ACTION_UP: {
                // Velocity is read for the pointer at index 0 only.
                final int pointerId = event.getPointerId(0);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float velocityY = velocityTracker.getYVelocity(pointerId);
                if (Math.abs(velocityY) > minFlingVelocity) {
                    scrollHelper.onFingerFlingY(lastDownEvent, event, velocityY);
                }
                // onUp runs on every UP whether or not a fling was started, so a dragged-out
                // content always gets the chance to spring back.
                scrollHelper.onUp();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            // Unlike UP, CANCEL starts no spring back here; it only drops the tap state and
            // recycles the tracker.
            case MotionEvent.ACTION_CANCEL:
                tapPending = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the layout consumed the event. Children are reached only through
     * super.dispatchTouchEvent or the synthetic DOWN/CANCEL events.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        float xOffset;
        float yOffset;
        //处理内容区的触摸事件
        int action = event.getAction();
        // The switch uses the raw action, so pointer-down/up actions (which carry index bits) fall
        // to default and go straight to children.
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A gesture that never dragged and left the content at rest passes UP/CANCEL to
                // children untouched.
                if (!dragging && moveDistance == 0.0f) {
                    return super.dispatchTouchEvent(event);
                }
                // Remembers which edge the drag was on so onUp, called right after from
                // trackVelocity, springs the content back.
                if (scrollHelper.isOrientationDown()) {
                    upReleaseDown = true;
                } else if (scrollHelper.isOrientationUp()) {
                    upReleaseUp = true;
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_DOWN:
                // touching makes the first MOVE call resetTouchState, which stops any spring still
                // running from a previous gesture.
                touching = true;
                springStarted = false;
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                lastOffsetY = 0;
                // DOWN always reaches children but is always reported as consumed, so this layout
                // keeps receiving the gesture.
                super.dispatchTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                lastEvent = event;
                xOffset = event.getX() - downX;
                yOffset = event.getY() - downY;

                float yOffsetValue = (yOffset - lastOffsetY);
                // When the content is displaced and the finger moves back toward rest, onPreScroll
                // shrinks the displacement first. Example: moveDistance 40 and an increment of -15
                // translate to 25 and consume the event.
                boolean prescroll = scrollHelper.onPreScroll((int) yOffsetValue);
                if (touching) {
                    scrollHelper.resetTouchState();
                }
                //如果事件被消耗
                if (prescroll) {
                    lastOffsetY = yOffset;
                    dragging = true;
                    // Once the content is back at rest, the origin restarts here and children get
                    // a fresh DOWN so they can scroll normally from this point.
                    if (moveDistance == 0.0f) {
                        //将手指的初始位置设定为第一次移动的位置
                        downX = event.getX();
                        downY = event.getY();
                        dragging = false;
                        springStarted = true;
                        //如果没有发送DOWN事件，则成发送down事件
                        sendDownEvent();
                    }
                    //当前事件被消耗
                    return true;
                }

                // At an edge whose pull mode is disabled, children get the event and do their own
                // scrolling.
                if (yOffset > 0.0f && ScrollUtils.isAtTop(reboundView, scrollHelper.getTouchSlop()) && (getReboundMode() & 1) <= 0) {
                    //如果当前子布局已经到最顶部，并且没有下拉回弹功能，则交给子布局处理
                    return super.dispatchTouchEvent(event);
                } else if (yOffset < 0.0f && ScrollUtils.isAtBottom(reboundView, scrollHelper.getTouchSlop())
                        && (2 & getReboundMode()) <= 0) {
                    //如果当前子布局已经到最底部，并且没有上拉回弹功能，则交给子布局处理
                    return super.dispatchTouchEvent(event);
                }

                // A drag starts only when vertical motion dominates horizontal and exceeds the
                // slop.
                if (!dragging && Math.abs(xOffset) <= Math.abs(yOffset) && Math.abs(yOffset) > scrollHelper.getTouchSlop()) {
                    if (yOffset > 0.0f && ScrollUtils.isAtTop(reboundView, scrollHelper.getTouchSlop())) {
                        //如果当前内容区域已经到达最顶部并且继续下拉
                        scrollHelper.setOrientationDown();
                        downX = event.getX();
                        downY = event.getY();
                        lastOffsetY = 0.0f;
                        //发送cancel 事件
                        sendCancelEvent();
                        dragging = true;
                        return true;
                    } else if (yOffset < 0.0f && ScrollUtils.isAtBottom(reboundView, scrollHelper.getTouchSlop())) {
                        //如果当前内容区已经滚动到最底部, 并且继续上拉
                        scrollHelper.setOrientationUp();
                        downX = event.getX();
                        downY = event.getY();
                        lastOffsetY = 0.0f;
                        dragging = true;
                        sendCancelEvent();
                        return true;
                    }

                }
                if (dragging) {
                    if (scrollHelper.isOrientationDown()) {
                        // While the finger has not gone back up beyond the slop and the content is
                        // still at the top, children get nothing; otherwise they also get the
                        // event.
                        if (yOffset >= -scrollHelper.getTouchSlop() && ScrollUtils.isAtTop(reboundView, (scrollHelper.getTouchSlop()))) {
                            //如果内容仍在最顶部，则不分发给子布局

                        } else {
                            //滚动
                            super.dispatchTouchEvent(event);
                        }
                        // The increment since the last MOVE is passed to onScroll, which damps it
                        // before moving the content.
                        scrollHelper.onScroll(yOffset - lastOffsetY);
                        lastOffsetY = yOffset;
                    } else if (scrollHelper.isOrientationUp()) {
                        if (yOffset <= scrollHelper.getTouchSlop() && ScrollUtils.isAtBottom(reboundView, (scrollHelper.getTouchSlop()))) {
                            //如果内容仍在最底部，则不分发给子布局
                        } else {
                            super.dispatchTouchEvent(event);
                        }
                        scrollHelper.onScroll(yOffset - lastOffsetY);
                        lastOffsetY = yOffset;
                    }
                    // If the content has returned to rest during a drag, children get one
                    // synthetic DOWN so the rest of the gesture scrolls them.
                    if (moveDistance == 0.0f && !springStarted) {
                        springStarted = true;
                        sendDownEvent();
                    }
                    return true;
                }
                return super.dispatchTouchEvent(event);
            default:
                return super.dispatchTouchEvent(event);

        }
    }

    /**
     * Builds a CANCEL from the last MOVE's down time and position, timed past the long-press
     * timeout; it does nothing if no MOVE has arrived yet.
     */
    private void sendCancelEvent() {
        if (lastEvent == null) {
            return;
        }
        MotionEvent last = lastEvent;

        MotionEvent e = MotionEvent.obtain(last.getDownTime(),
                last.getEventTime() + ViewConfiguration.getLongPressTimeout(),
                MotionEvent.ACTION_CANCEL, last.getX(), last.getY(), last.getMetaState());

        super.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Only called from MOVE handling after lastEvent has been set, so the template is present.
     */
    private void sendDownEvent() {
        MotionEvent last = lastEvent;
        MotionEvent e = MotionEvent.obtain(last.getDownTime(),
                last.getEventTime(),
                MotionEvent.ACTION_DOWN, last.getX(), last.getY(), last.getMetaState());
        super.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Runs each frame while the scroller animates. The scroller either drives a fling that may
     * turn into an overscroll, an overscroll spring, or the release spring.
     */
    @Override
    public void computeScroll() {
        if (getReboundMode() == 0) {
            super.computeScroll();
            return;
        }

        // Once the scroller is done, both animation flags are cleared so the next fling can start
        // an overscroll again.
        if (scroller == null || scroller.isFinished() || !scroller.computeScrollOffset()) {
            //如果Scrollre没有实例化或者已经完全运动完，则重置标志位
            overScrolling = false;
            releasing = false;
            return;
        }


        int offset = scroller.getCurrY();
        int offsetDelta = offset - lastScrollY;
        lastScrollY = offset;
        // A fling moving in negative scroller Y (a downward finger fling, since onPreFling negates
        // velocity) while the content cannot scroll up turns into a top overscroll using the
        // scroller's current velocity.
        if (!overScrolling && offsetDelta < 0 && moveDistance >= 0 && !ScrollUtils.canScrollUp(reboundView) && !releasing) {
            LogUtils.logDebug(TAG, "ORIENTATION_DOWN overScroll");
            //如果内容已经滚动到最顶部，并继续下拉
            scrollHelper.overScroll(offsetDelta);
        } else if (!overScrolling && offsetDelta > 0 && moveDistance <= 0 && !ScrollUtils.canScrollDown(reboundView) && !releasing) {
            LogUtils.logDebug(TAG, "ORIENTATION_UP overScroll");
            //如果内容已经滚动到最底部，并且继续上拉
            scrollHelper.overScroll(offsetDelta);
        } else if (overScrolling) {
            //如果正在下拉或者上拉布局，则通过offset进行移动
            if (offset > 0 && offset > maxOverScrollTop) {
                //如果已经达到顶部的最大滚动高度，则停在最大高度并回弹
                scrollHelper.translateContent(maxOverScrollTop, true);
                scroller.springBack((int) moveDistance, 0, 0);
            } else if (offset < 0 && Math.abs(offset) > maxOverScrollBottom) {
                //如果已经达到了底部的最大滚动高度，则停在最大高度并回弹
                scrollHelper.translateContent(-maxOverScrollBottom, true);
                scroller.springBack((int) moveDistance, 0, 0);
            } else {
                scrollHelper.translateContent(offset, true);
            }
        } else if (releasing) {
            // During release the content follows the scroller's spring from moveDistance toward 0.
            scrollHelper.translateContent(offset, false);
        }
        // Requesting another draw keeps computeScroll running until the scroller finishes.
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With mode 0 or no rebound view set, the layout behaves like a plain FrameLayout.
        if (getReboundMode() == 0 || reboundView == null) {
            return super.dispatchTouchEvent(event);
        }

        boolean handle = handleTouchEvent(event);

        trackVelocity(event);

        return handle;
    }

    public int getReboundMode() {
        // Masks to bit 1 (pull down at top) and bit 2 (pull up at bottom); other bits are ignored
        // here.
        return reboundMode & 0x3;
    }

    public View getReboundView() {
        return reboundView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running spring so no further frames are driven after detaching.
        scrollHelper.abortSpring();
    }

    public void setMaxOverScrollBottomHeight(float bottom) {
        this.maxOverScrollBottom = bottom;
    }

    public void setMaxOverScrollTopHeight(float top) {
        this.maxOverScrollTop = top;
    }

    public void setReboundMode(int mode) {
        reboundMode = mode;
    }

    public void setReboundView(View view) {
        reboundView = view;
    }

    /**
     * Inner helper that reads and writes the outer layout's fields. It holds the damping curve,
     * the drag orientation and the edge snapshot.
     */
    private class ReboundHelper {

        /**
         * Damping is 4·ratio²+2, where ratio is moveDistance over the limit. At rest 30 px of
         * finger moves the content 15 px; at half the limit damping is 3, so 30 px moves it 10 px.
         */
        private float dampingFactor = 4f;
        private float exponent = 2f;
        private float offsetBase = 2f;
        /**
         * 0 means pulling down at the top edge (the default), 1 means pulling up at the bottom
         * edge.
         */
        private int reboundOrientation = 0;
        /**
         * Despite the names, canScrollUp holds whether the content was at the top at DOWN and
         * canScrollDown whether it was at the bottom.
         */
        private boolean canScrollUp = false;
        private boolean canScrollDown = false;

        /**
         * Marks the overscroll as active so computeScroll follows the spring offsets instead of
         * re-detecting edges.
         */
        private void overScroll(int offset) {
            LogUtils.logDebug(TAG, "overScroll = offset = " + offset);
            //开始overScroll
            overScrolling = true;
            doSpringBack(offset);
        }

        private void setOrientationUp() {
            reboundOrientation = 1;
        }

        private void setOrientationDown() {
            reboundOrientation = 0;
        }

        private void translateContent(float translateDistance, boolean isScrolling) {
            LogUtils.logDebug(TAG, "transContent : distance = " + translateDistance);
            // Moves in a direction whose mode bit is off are dropped and moveDistance stays as it
            // was.
            if (((reboundMode & 1) == 0) && translateDistance > 0
                    || ((reboundMode & 2) == 0) && translateDistance < 0) {
                return;
            }

            // Distances beyond the limit are ignored rather than clamped, so moveDistance keeps
            // its previous value.
            if ((translateDistance > 0 && translateDistance > maxOverScrollTop)
                    || (translateDistance < 0 && Math.abs(translateDistance) > maxOverScrollBottom)) {
                return;
            }

            moveDistance = translateDistance;
            if (getContentView() != null) {
                getContentView().setTranslationY(moveDistance);
            }
        }

        private void abortSpring() {
            if (scroller != null && !scroller.isFinished()) {
                scroller.abortAnimation();
            }
        }

        /**
         * Uses the scroller's current fling velocity to start a spring from 0 with the opposite
         * sign. The offset argument is only logged.
         */
        private void doSpringBack(float offset) {
            //获取下拉的速度
            int velocityMax = (int) scroller.getCurrVelocity();
            LogUtils.logDebug(TAG, "doSpringBack , offset = " + offset + " velocity=" + velocityMax);
            //开始执行弹簧动画
            scroller.springBack(0, 0, -velocityMax);

            //强制触发下一帧绘制
            postInvalidateOnAnimation();
            // Advancing the scroller once here sets getCurrY for the next computeScroll frame.
            scroller.computeScrollOffset();
        }

        private View getContentView() {
            return reboundView;
        }

        private int getTouchSlop() {
            return touchSlop;
        }

        private boolean isOrientationUp() {
            return 1 == reboundOrientation;
        }

        private boolean isOrientationDown() {
            return reboundOrientation == 0;
        }

        /**
         * Snapshot at DOWN of whether the content sits at its top and bottom, within the touch
         * slop.
         */
        private void updateEdgeState() {
            canScrollUp = ScrollUtils.isAtTop(getContentView(), getTouchSlop());
            canScrollDown = ScrollUtils.isAtBottom(getContentView(), getTouchSlop());
        }

        /**
         * Flings from 0 with negated velocity over an unbounded range; computeScroll turns each
         * frame's Y change into an overscroll once the content hits an edge.
         */
        private void onPreFling(float velocity) {
            LogUtils.logDebug(TAG, "onPreFling==" + velocity);
            lastScrollY = 0;
            scroller.fling(0, 0, 0, (int) -velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);

            //invalidate the view to force the scroller.computeScrollOffset to run again.
            invalidate();
        }

        /**
         * Returns true only when it moved the content back toward rest; the int casts truncate
         * fractions.
         */
        private boolean onPreScroll(int delta) {
            LogUtils.logDebug(TAG, "onPreScroll = " + delta + ", mMoveDistance = " + moveDistance);
            //如果反向滚动，先收回已经过度滚动的距离
            if (delta < 0 && moveDistance > 0) {
                // Clamped at 0 so moving back never flips the content past rest into the other
                // direction.
                translateContent((int) Math.max(0, moveDistance + delta), false);
                return true;
            } else if (delta > 0 && moveDistance < 0) {
                translateContent((int) Math.min(0, moveDistance + delta), false);
                return true;
            }
            return false;
        }

        /**
         * Example: delta 30, moveDistance 0 gives damping 2, so the content moves to 15; the next
         * 30 at moveDistance 500 of 1000 gives damping 3 and moves it to 510.
         */
        private void onScroll(float delta) {
            LogUtils.logDebug(TAG, "onScroll = " + delta + ", mMoveDistance = " + moveDistance);
            if (delta == 0) {
                return;
            }
            float maxScroll = delta > 0 ? maxOverScrollTop : maxOverScrollBottom;
            // Guards the ratio division when a limit is set to 0.
            if (maxScroll == 0) {
                return;
            }

            //根据位移动态计算出阻尼
            float ratio = moveDistance / maxScroll;
            float damping = dampingFactor * (float) Math.pow(ratio, exponent) + offsetBase;

            //根据阻尼计算出位移
            float deltaOffset = delta / damping;
            translateContent(moveDistance + deltaOffset, false);
        }

        /**
         * A new touch stops any running spring so the finger takes control of the content.
         */
        private void resetTouchState() {
            abortSpring();
            touching = false;
        }

        private void onUp() {
            LogUtils.logDebug(TAG, "onUp");
            // Springs back only when the content is displaced and handleTouchEvent flagged the
            // drag's release; both flags are cleared either way.
            if (moveDistance != 0 && (upReleaseDown || upReleaseUp)) {

                LogUtils.logDebug(TAG, "onUp -moveDistance" + moveDistance);
                releasing = true;
                lastScrollY = 0;
                // The scroller springs from moveDistance to 0, and computeScroll applies each
                // offset while releasing is set.
                scroller.springBack((int) moveDistance, 0, 0);

                postInvalidateOnAnimation();
            }
            upReleaseDown = false;
            upReleaseUp = false;
        }

        /**
         * Ignores a fling toward an edge the content was already at when the gesture began, since
         * the drag overscroll handles that case.
         */
        public void onFingerFlingY(MotionEvent start, MotionEvent end, float velocityY) {
            LogUtils.logDebug(TAG, "onFingerFlingY");
            int deltaY = (int) (end.getY() - start.getY());
            if (deltaY < -getTouchSlop() && canScrollDown) {
                //如果事件被当前内容区域消耗，
                return;
            } else if (deltaY > getTouchSlop() && canScrollUp) {
                return;
            }

            // No new fling is started while an overscroll spring is still running.
            if (!overScrolling && Math.abs(velocityY) >= minFlingVelocity) {
                onPreFling(velocityY);
            }
        }
    }
}
