// Stand-in for the vendor widget library's pointer hover highlight (helper.HoverEffect). The
// platform already gives hovered views their hovered state, so this stand-in draws nothing more.
package helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HoverEffect {

    public void init(ViewGroup root, Context context) {
    }

    public void addTarget(View target, int width, int height, int radius) {
    }

    public void addTargetGroup(ViewGroup group, List<View> targets, List<Integer> widths, List<Integer> heights, int radius) {
    }

    public void setEffectVisible(boolean visible) {
    }

    public void updateTarget(View target) {
    }

    public void refresh() {
    }

    public void dispatchHoverEvent(MotionEvent event) {
    }

    public void dispatchTouchEvent(MotionEvent event) {
    }
}
