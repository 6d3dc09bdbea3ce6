package app.util;

/**
 * The server address and the paths of the login endpoints. The address is a setting: the
 * tenant's base URL from the login answer (kept in the preference pref_url_main), else
 * defaultBaseUrl.
 */
public class ServerConfig {

    private static ServerConfig instance;

    public String defaultBaseUrl = "https://www.taskhub.example";

    public String loginUrl = "/wb/index.php/api/login";
    public String logoutUrl = "/wb/index.php/api/logout";
    public String profileUrl = "/wb/index.php/api/profile";
    public String updateProfileUrl = "/wb/index.php/api/profile";
    public String forgotPasswordUrl = "/wb/index.php/api/usr_recovery";
    public String workStreamMemberUrl = "/wb/index.php/api/workstream_member";

    public String logoutPath = "/wb/logout";
    public String loginRedirectPath = "/wb/activity/mywork";
    public String signInPath = "/wb/signin";
    public String quickLoginPath = "/wb/quicklogin";
    public String onPremLoginPath = "/wb/onprem/login";
    public String onPremSignInPath = "/wb/onprem/signin";

    private String baseUrl;
    private String token;

    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl != null && !baseUrl.isEmpty() ? baseUrl : defaultBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
