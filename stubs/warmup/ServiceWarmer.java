// Stand-in for the vendor network SDK's warm-up hook, which opens the network service before an
// online number query. The requests here need no warm-up, so it does nothing.
package warmup;

public class ServiceWarmer {
    public static void warmUp() {
    }
}
