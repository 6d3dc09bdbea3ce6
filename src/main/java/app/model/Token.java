/*
 * Holds an access token, a refresh token, a title and a company as Strings. Being Serializable, an
 * instance is written whole, tokens included, by Java serialization.
 */
package app.model;

import java.io.Serializable;

/**
 * The profile part of a user.
 */
public class Token implements Serializable {
    /**
     * Null until set; the class only stores the token and never checks, refreshes or expires it.
     */
    private String accessToken;
    private String refreshToken;
    private String title;
    private String company;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
