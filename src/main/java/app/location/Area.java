package app.location;

/**
 * A district (or a city standing in for one) and its dial code.
 */
public class Area {
    private final String name;
    private final String value;

    public Area(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return "{" + name + ", " + value + "}";
    }
}
