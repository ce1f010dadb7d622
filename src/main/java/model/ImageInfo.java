package model;

/**
 * One image row of the media store, as ImageSaver reads it.
 */
public class ImageInfo {
    private String displayName;
    private String description;
    private String path;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
