/*
 * A plain user record with an int identifier kept in version, plus name, email, role and image
 * URL. Unlike CacheKey it overrides neither equals nor hashCode, so two instances with the same
 * version stay distinct in collections.
 */
package app.model;

/**
 * A user that can be given a badge: Version is the user id.
 */
public class Credential {
    /**
     * Defaults to 0 until a setter fills it.
     */
    private int version;
    private String name;
    private String email;
    private String role;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
