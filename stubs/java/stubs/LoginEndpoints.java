/*
 * The server stand-in's endpoints for the company sign-in page and the password reset from the
 * mailed link (part of StubServer, a replacement for the app's server in tests and local runs).
 * The company page is the tenant's saml_sso_url (used when the tenant's sso_only is "1"): a form
 * that, on the right credentials, redirects to the web app with the access token in a cookie.
 */
package stubs;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubServer.Call;
import stubs.StubServer.Reply;

final class LoginEndpoints {

    static final String SSO_PATH = "/wb/sso/saml";
    private static final String REDIRECT_PATH = "/wb/activity/mywork";

    private final StubServer server;

    private LoginEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        LoginEndpoints login = new LoginEndpoints(server);
        server.route("GET", SSO_PATH, false, call -> new Reply(200, "text/html; charset=utf-8",
                "<html><body><form method=\"post\" action=\"" + SSO_PATH + "\">"
                        + "<input name=\"email\"><input name=\"password\" type=\"password\">"
                        + "<button type=\"submit\">Sign in</button></form></body></html>"));
        server.route("POST", SSO_PATH, false, login::companySignIn);
        server.route("POST", StubServer.API + "restorePassword", false, login::restorePassword);
    }

    /** Signs the user in and redirects to the web app, the token in the access_token cookie. */
    private Reply companySignIn(Call call) throws JSONException {
        JSONObject user = server.findUserByEmail(call.param("email"));
        if (user == null || !user.getString("password").equals(call.param("password"))) {
            return new Reply(401, "text/html; charset=utf-8", "<html><body>Invalid email or password.</body></html>");
        }
        String token = StubServer.newToken();
        server.tokens.put(token, user.getInt("id"));
        Reply reply = new Reply(302, "text/html; charset=utf-8", "");
        reply.headers.put("Location", server.getBaseUrl() + REDIRECT_PATH);
        reply.headers.put("Set-Cookie", "access_token=" + token + "; Path=/");
        return reply;
    }

    /** Sets the new password when the link's key is the one last mailed to that address (400 with the reason else). */
    private Reply restorePassword(Call call) throws JSONException {
        JSONObject user = server.findUserByEmail(call.param("q"));
        String key = call.param("activkey");
        if (user == null || key == null || key.isEmpty() || !key.equals(user.optString("activkey"))) {
            return Reply.text(400, "This password reset link is invalid or has expired.");
        }
        String password = call.param("password");
        if (password == null || password.isEmpty() || !password.equals(call.param("verifyPassword"))) {
            return Reply.text(400, "The passwords do not match.");
        }
        user.put("password", password);
        user.remove("activkey");
        return Reply.json(200, new JSONObject().put("success", true));
    }
}
