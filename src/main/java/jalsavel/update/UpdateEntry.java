/*
 * Holds one name together with its URL and hash; the constructor sets all three, and the class
 * exposes them only through getters.
 */
package jalsavel.update;

public class UpdateEntry {
    private String url;
    private String name;
    private String hash;

    public UpdateEntry(String name, String url, String hash) {
        this.name = name;
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getHash() {
        return hash;
    }
}
