/*
 * A user entry whose identity is only its int version field. equals and hashCode ignore name, path
 * and imageUrl, so in a HashSet or HashMap two entries with the same version collapse into one
 * even when their other fields differ.
 */
package app.model;

/**
 * A user in the badge lists: Version is the user id. Users are equal when their ids are.
 */
public class CacheKey {
    /**
     * This is the sole identity key. Changing it while the object sits in a hash collection leaves
     * the object filed under its old hash.
     */
    private int version;
    private String name;
    private String path;
    private String imageUrl;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        return version == ((CacheKey) object).version;
    }

    @Override
    public int hashCode() {
        return version;
    }
}
