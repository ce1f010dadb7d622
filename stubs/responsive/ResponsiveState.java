// Stand-in for the vendor widget library's responsive-layout state (responsive.ResponsiveState): the state of the
// window a widget sits on, which the widgets here hand on and do not read.
package responsive;

public class ResponsiveState {
}
