package app.jalsavel.util;

/**
 * Lazy singleton; volatile makes the constructed instance visible to threads that skip the lock.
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
        return "https://md.example/";
    }
}
