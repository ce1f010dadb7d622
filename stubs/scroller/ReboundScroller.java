// Stand-in for the vendor webview SDK's spring scroller (scroller.ReboundScroller), built on the
// platform OverScroller: flings, and springs back to a rest position, leaving it first when a
// velocity is given.
package scroller;

import android.content.Context;
import android.widget.OverScroller;

public class ReboundScroller {
    private final OverScroller scroller;
    private final int overDistance;

    public ReboundScroller(Context context) {
        scroller = new OverScroller(context);
        overDistance = context.getResources().getDisplayMetrics().heightPixels / 2;
    }

    public boolean isFinished() {
        return scroller.isFinished();
    }

    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    public int getCurrY() {
        return scroller.getCurrY();
    }

    /**
     * Signed: negative while Y falls.
     */
    public float getCurrVelocity() {
        float velocity = scroller.getCurrVelocity();
        return scroller.getFinalY() < scroller.getStartY() ? -velocity : velocity;
    }

    public void abortAnimation() {
        scroller.abortAnimation();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    /**
     * Moves Y from start to rest; with a velocity it first travels that way, as far as the
     * velocity carries it within half a screen, and then springs back.
     */
    public void springBack(int start, int rest, int velocity) {
        if (velocity == 0) {
            scroller.springBack(0, start, 0, 0, rest, rest);
        } else {
            scroller.fling(0, start, 0, velocity, 0, 0, rest, rest, 0, overDistance);
        }
    }
}
