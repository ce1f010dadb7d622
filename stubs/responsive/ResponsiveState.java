// Stand-in for the vendor widget library's responsive-layout state (responsive.ResponsiveState):
// the window width class of the screen a widget sits on.
package responsive;

public class ResponsiveState {
    public final int screenWidthDp;

    public ResponsiveState(int screenWidthDp) {
        this.screenWidthDp = screenWidthDp;
    }
}
