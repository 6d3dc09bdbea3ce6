/*
 * The server stand-in's endpoints for the company sign-in page and the password reset from the
 * mailed link (part of StubServer, a replacement for the app's server in tests and local runs).
 * The company page is the tenant's saml_sso_url (used when the tenant's sso_only is "1"): a form
 * that, on the right credentials, redirects to the web app with the access token in a cookie.
 * Sign up (usr_registration): step "regStep1" checks the new user's fields, step "finish" creates
 * the user, a first team with its invitees (named "Personal" when no team name comes) holding the
 * user's default work stream, and signs them in.
 */
package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
        server.route("POST", StubServer.API + "usr_registration", false, login::register);
    }

    /**
     * Sign up. Refusals are 400 with {"field": ["message", ...]}; "finish" answers as a password
     * grant does (access_token, refresh_token, token_type, user).
     */
    private Reply register(Call call) throws JSONException {
        JSONObject errors = new JSONObject();
        String email = call.param("email") == null ? "" : call.param("email").trim();
        String password = call.param("password") == null ? "" : call.param("password");
        for (String field : new String[] {"firstname", "lastname"}) {
            if (call.param(field) == null || call.param(field).trim().length() < 2) {
                errors.append(field, "Please enter a name of at least 2 characters.");
            }
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.append("email", "Please enter a valid email address.");
        } else if (server.findUserByEmail(email) != null) {
            errors.append("email", "This email address is already registered.");
        }
        if (password.length() < 6) {
            errors.append("password", "The password must be at least 6 characters.");
        }
        String teamName = call.param("teamName");
        if (teamName != null && teamName.trim().length() <= 2) {
            errors.append("teamName", "The team name must be longer than 2 characters.");
        }
        if (errors.length() > 0) {
            return Reply.json(400, errors);
        }
        if (!"finish".equals(call.param("step"))) {
            return Reply.json(200, new JSONObject().put("success", true));
        }
        JSONObject user = new JSONObject().put("id", nextId(server.users)).put("email", email).put("password", password)
                .put("firstname", call.param("firstname").trim()).put("lastname", call.param("lastname").trim())
                .put("title", "").put("company", "").put("role_id", 0).put("picture", JSONObject.NULL);
        server.users.put(user);
        // a user who skips the team step gets a team of their own, to hold their work stream
        JSONObject team = new JSONObject().put("id", nextId(server.teams)).put("name", teamName != null ? teamName.trim() : "Personal")
                .put("members", new JSONArray().put(user.getInt("id"))).put("invitees", new JSONArray());
        for (String invitee : formList(call.body, "inviteeEmailIds[]")) {
            JSONObject known = server.findUserByEmail(invitee);
            if (known != null) {
                team.getJSONArray("members").put(known.getInt("id"));
            } else {
                team.getJSONArray("invitees").put(invitee);
            }
        }
        server.teams.put(team);
        server.data.getJSONObject("boards").getJSONArray("managers").put(new JSONObject().put("team", team.getInt("id"))
                .put("manager", user.getInt("id")).put("coManagers", new JSONArray()));
        // the user's default work stream, as the seed's view_preferences give its users one
        JSONObject stream = new JSONObject().put("id", nextId(server.workstreams)).put("name", "Personal Workstream")
                .put("goal", "").put("type", 1).put("team_id", team.getInt("id")).put("status", 1);
        server.workstreams.put(stream);
        server.data.getJSONObject("objectives").getJSONArray("view_preferences").put(new JSONObject()
                .put("user_id", user.getInt("id")).put("view", "list").put("default_personal_ws_id", stream.getInt("id")));
        String token = StubServer.newToken();
        server.tokens.put(token, user.getInt("id"));
        return Reply.json(200, new JSONObject().put("access_token", token).put("refresh_token", StubServer.newToken())
                .put("token_type", "access").put("user", server.profileJson(user)));
    }

    private static int nextId(JSONArray rows) throws JSONException {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.getJSONObject(i).getInt("id"));
        }
        return max + 1;
    }

    /** Every value of a repeated form field. */
    private static List<String> formList(String body, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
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
