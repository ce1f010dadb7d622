package app.jalsavel.util;

/**
 * Lazy singleton; volatile makes the constructed instance visible to threads that skip the lock.
 * The hosts come from the system properties "jalsavel.md.url" and "jalsavel.server.host", so a run
 * can point them at a local server; the placeholders are the defaults.
 */
public final class HostConfig {
    private static volatile HostConfig instance;

    public static HostConfig getInstance() {
        if (instance == null) {
            synchronized (HostConfig.class) {
                if (instance == null) {
                    instance = new HostConfig();
                }
            }
        }
        return instance;
    }

    private HostConfig() {
    }

    public String getVnoteHost() {
        return "notes.example";
    }

    public String getMdUrl() {
        return System.getProperty("jalsavel.md.url", "https://md.example/");
    }

    public String getServerHost() {
        return System.getProperty("jalsavel.server.host", "server.example");
    }
}
