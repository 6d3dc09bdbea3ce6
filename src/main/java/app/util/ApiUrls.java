/*
 * Keeps the API endpoint URLs as public static strings, each made by appending a fixed path to the
 * server base address plus the /wb/index.php/api/ prefix. The values are computed once when the
 * class loads, so after the configured server address changes, refreshUrls must be called or
 * callers keep reading URLs for the old host.
 */
package app.util;

public class ApiUrls {
    /**
     * Read from the ServerConfig singleton during class initialisation; refreshUrls recomputes it
     * with the same suffix.
     */
    private static String baseUrl = ServerConfig.getInstance().getBaseUrl() + "/wb/index.php/api/";

    /**
     * Fields are non-final so refreshUrls can overwrite them; each path here must match its
     * counterpart in refreshUrls or a refresh would change which endpoint a field points to.
     */
    public static String priorityUrl = baseUrl+"my_ais/None/priority";
    public static String aiPingUrl = baseUrl+"ai_ping";
    public static String aiUpdateStateUrl = baseUrl+"ai_update_state/";
    public static String teamUrl = baseUrl+"team/";
    public static String teamRootUrl = baseUrl+"team/";
    public static String workstreamUrl = baseUrl+"workstream/";
    public static String teamMemberUrl = baseUrl+"team_member/";
    public static String teamFunctionsUrl = baseUrl+"team_functions";
    public static String teamInviteUrl = baseUrl+"team_invite";
    public static String brilalorInviteUrl = baseUrl+"brilalor_invite";
    public static String badgeUsersUrl = baseUrl+"badge?users";
    public static String badgeUrl = baseUrl+"badge";


    // Rebuilds every endpoint URL from the currently configured server address.
    public static void refreshUrls(){
        // The base must be recomputed first because every endpoint below is concatenated from it.
        baseUrl = ServerConfig.getInstance().getBaseUrl() + "/wb/index.php/api/";

        priorityUrl = baseUrl+"my_ais/None/priority";
        aiPingUrl = baseUrl+"ai_ping";
        aiUpdateStateUrl = baseUrl+"ai_update_state/";
        teamUrl = baseUrl+"team/";
        teamRootUrl = baseUrl+"team/";
        workstreamUrl = baseUrl+"workstream/";
        teamMemberUrl = baseUrl+"team_member/";
        teamFunctionsUrl = baseUrl+"team_functions";
        teamInviteUrl = baseUrl+"team_invite";
        brilalorInviteUrl = baseUrl+"brilalor_invite";
        badgeUsersUrl = baseUrl+"badge?users";
        badgeUrl = baseUrl+"badge";
    }
}
