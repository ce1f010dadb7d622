// Stand-in for the vendor spring kit's nested-scroll listener (nestedscroll.NestedScrollListener),
// told by NestedScrollLayout how far its content is pulled past an end.
package nestedscroll;

import android.view.View;

public interface NestedScrollListener {
    void onStart();

    void onScrollChanged(View view, int x, int y, int oldX, int oldY);

    void onStop();

    void onCancel();

    /** The content's offset: positive when pulled down past the top, negative past the bottom. */
    void onOffsetChanged(float offset);
}
