/*
 * A stand-in for the app's server, for tests and local runs. It answers the app's API on
 * 127.0.0.1 with the JSON shapes the app's parsers read, and keeps its data in memory, seeded from
 * stubs/data.json (read from the working directory, the project root).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private static final String DATA_FILE = "stubs/data.json";
    static final String API = "/wb/index.php/api/";
    /**
     * The seed's due dates are of its day, 2026-12-15 (UTC); they are moved by whole days to the
     * day the stand-in runs on, so that "today" in the seed is today.
     */
    public static final long SEED_SHIFT = Math.floorDiv(System.currentTimeMillis() / 1000 - 1797292800L, 86400L) * 86400L;

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    /** The seed data; each area's endpoints read their own part of it. */
    final JSONObject data;
    private final JSONObject tenant;
    final JSONArray users;
    final JSONArray teams;
    final JSONArray workstreams;
    /** access token -> user id */
    final Map<String, Integer> tokens = new HashMap<>();
    /** The highest action item id given so far (nextItemId). */
    private int lastItemId;
    /** Runs before the stand-in stops (the tests let the app's requests in flight answer first). */
    public Runnable beforeStop = () -> { };

    private StubServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        tenant = data.getJSONObject("tenant");
        users = data.getJSONArray("users");
        teams = data.getJSONArray("teams");
        workstreams = data.getJSONArray("workstreams");
        for (int i = 0; i < actionItems().length(); i++) {
            JSONObject ai = actionItems().getJSONObject(i);
            if (ai.optLong("due_date") > 0) {
                ai.put("due_date", ai.getLong("due_date") + SEED_SHIFT);
            }
        }

        route("POST", API + "login", false, this::login);
        route("POST", API + "logout", true, this::logout);
        route("GET", API + "profile", true, this::getProfile);
        route("POST", API + "profile", true, this::updateProfile);
        route("POST", API + "usr_recovery", false, this::recoverPassword);
        route("GET", API + "workstream_member", true, this::getWorkStreamMembers);
        MiscEndpoints.register(this);
        MeetingEndpoints.register(this);
        ActionItemEndpoints.register(this);
        ObjectiveEndpoints.register(this);
        BoardEndpoints.register(this);
        LoginEndpoints.register(this);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on the port (0 = a free port) of 127.0.0.1. */
    public static StubServer start(int port) throws IOException, JSONException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        beforeStop.run();
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = start(port);
        System.out.println("Server stand-in at " + stub.getBaseUrl());
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Endpoints                                                                                 */
    /* ---------------------------------------------------------------------------------------- */

    /**
     * Password grant. Refusals come as HTTP 200 with {"data":{"error":...}}: the app reads the
     * error from a successful answer, and an error on the email-only step opens its password step.
     */
    private Reply login(Call call) throws JSONException {
        if (!"password".equals(call.param("grant_type"))) {
            return loginError("Unsupported grant type.");
        }
        JSONObject user = findUserByEmail(call.param("username"));
        if (user == null) {
            return loginError("Invalid email or password.");
        }
        JSONObject answer = new JSONObject();
        answer.put("baseUrl", getBaseUrl());
        answer.put("sso_only", tenant.getString("sso_only"));
        if ("1".equals(tenant.getString("sso_only"))) {
            answer.put("saml_sso_url", tenant.getString("saml_sso_url"));
            return Reply.json(200, wrapData(answer));
        }
        String password = call.param("password");
        if (password == null || password.isEmpty()) {
            return loginError("Please enter your password.");
        }
        if (!password.equals(user.getString("password"))) {
            return loginError("Invalid email or password.");
        }
        String token = newToken();
        tokens.put(token, user.getInt("id"));
        answer.put("access_token", token);
        answer.put("refresh_token", newToken());
        answer.put("token_type", "access");
        answer.put("user", profileJson(user));
        return Reply.json(200, wrapData(answer));
    }

    private Reply logout(Call call) throws JSONException {
        tokens.remove(call.token);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private Reply getProfile(Call call) throws JSONException {
        return Reply.json(200, profileJson(call.user));
    }

    /** Stores the fields sent; an empty password leaves the password as it is. */
    private Reply updateProfile(Call call) throws JSONException {
        JSONObject user = call.user;
        String email = call.param("email");
        if (email != null) {
            JSONObject owner = findUserByEmail(email);
            if (owner != null && owner != user) {
                return Reply.error(409, "This email address is already in use.");
            }
            user.put("email", email);
        }
        for (String field : new String[] {"firstname", "lastname", "title", "company"}) {
            if (call.param(field) != null) {
                user.put(field, call.param(field));
            }
        }
        if (call.param("leader") != null) {
            user.put("role_id", Integer.parseInt(call.param("leader")));
        }
        String password = call.param("password");
        if (password != null && !password.isEmpty()) {
            user.put("password", password);
        }
        return Reply.json(200, profileJson(user));
    }

    /**
     * Issues an activation key for the password reset and "mails" it to the standard output.
     * The screen shows the answer's body as it is, so the answer is a plain sentence.
     */
    private Reply recoverPassword(Call call) throws JSONException {
        String email = call.param("email");
        JSONObject user = findUserByEmail(email);
        if (user == null) {
            return Reply.error(404, "No account is registered with this email address.");
        }
        String key = newToken();
        user.put("activkey", key);
        System.out.println("Mail to " + email + ": reset your password at " + getBaseUrl()
                + "/wb/user/recovery?q=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&activkey=" + key);
        return Reply.text(200, "We have sent a link to reset your password to " + email + ".");
    }

    /** My work streams (those of my teams) and the members of my teams, one row per team. */
    private Reply getWorkStreamMembers(Call call) throws JSONException {
        int me = call.user.getInt("id");
        JSONArray ws = new JSONArray();
        JSONArray mems = new JSONArray();
        for (int i = 0; i < teams.length(); i++) {
            JSONObject team = teams.getJSONObject(i);
            JSONArray memberIds = team.getJSONArray("members");
            if (!contains(memberIds, me)) {
                continue;
            }
            for (int w = 0; w < workstreams.length(); w++) {
                JSONObject stream = workstreams.getJSONObject(w);
                if (stream.getInt("team_id") == team.getInt("id")) {
                    ws.put(new JSONObject()
                            .put("id", stream.getInt("id"))
                            .put("name", stream.getString("name"))
                            .put("goal", stream.getString("goal"))
                            .put("type", stream.getInt("type"))
                            .put("tid", team.getInt("id"))
                            .put("tname", team.getString("name"))
                            .put("status", stream.getInt("status")));
                }
            }
            for (int m = 0; m < memberIds.length(); m++) {
                JSONObject member = findUserById(memberIds.getInt(m));
                mems.put(new JSONObject()
                        .put("id", member.getInt("id"))
                        .put("name", member.getString("firstname"))
                        .put("lastName", member.getString("lastname"))
                        .put("self", member.getInt("id") == me ? 1 : 0)
                        .put("tid", team.getInt("id"))
                        .put("tname", team.getString("name"))
                        .put("imageurl", member.opt("picture")));
            }
        }
        return Reply.json(200, new JSONObject().put("ws", ws).put("mems", mems));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Data helpers                                                                              */
    /* ---------------------------------------------------------------------------------------- */

    /** The user in the shape JsonParser.parseUser reads. */
    JSONObject profileJson(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject()
                .put("first_name", user.getString("firstname"))
                .put("last_name", user.getString("lastname"))
                .put("title", user.getString("title"))
                .put("company", user.getString("company"));
        return new JSONObject()
                .put("id", user.getInt("id"))
                .put("username", user.getString("email"))
                .put("email", user.getString("email"))
                .put("wb_email", user.getString("email"))
                .put("firstname", user.getString("firstname"))
                .put("lastname", user.getString("lastname"))
                .put("picture", user.opt("picture"))
                .put("role_id", user.getInt("role_id"))
                .put("timezone", user.optString("timezone", "UTC"))
                .put("profile", profile);
    }

    private Reply loginError(String message) throws JSONException {
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("error", message)));
    }

    private static JSONObject wrapData(JSONObject tenantAnswer) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("data", tenantAnswer));
    }

    JSONObject findUserByEmail(String email) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    JSONObject findUserById(int id) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getInt("id") == id) {
                return user;
            }
        }
        return null;
    }

    /**
     * The action items: one store for the items' own endpoints, Today, My Work, boards and
     * meetings, and for the answers counted or searched from them.
     */
    JSONArray actionItems() throws JSONException {
        return data.getJSONObject("boards").getJSONArray("actionItems");
    }

    /** An id for a new action item, above every item's id and every id given before. */
    int nextItemId() throws JSONException {
        for (int i = 0; i < actionItems().length(); i++) {
            lastItemId = Math.max(lastItemId, actionItems().getJSONObject(i).getInt("id"));
        }
        return ++lastItemId;
    }

    /**
     * [all, red, doing, next, done, late, high priority, effort of doing] over a work stream's
     * action items (wsId > 0), a member's (userId > 0; within one team with wsId -teamId) or a
     * team's (-teamId); sub-actions (items with a parent) are not counted.
     */
    int[] counts(int wsId, int userId) throws JSONException {
        int[] counts = new int[8];
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < actionItems().length(); i++) {
            JSONObject ai = actionItems().getJSONObject(i);
            JSONObject stream = null;
            for (int w = 0; stream == null && w < workstreams.length(); w++) {
                stream = workstreams.getJSONObject(w).getInt("id") == ai.getInt("ws") ? workstreams.getJSONObject(w) : null;
            }
            boolean inTeam = stream != null && stream.getInt("team_id") == -wsId;
            boolean counted = ai.optInt("parent") == 0 && (wsId > 0 ? ai.getInt("ws") == wsId
                    : userId > 0 ? ai.getInt("owner") == userId && (wsId == 0 || inTeam) : inTeam);
            if (counted) {
                int state = ai.getInt("state");
                counts[0]++;
                counts[1] += ai.optInt("rag") == 2 ? 1 : 0;
                counts[2] += state == 1 ? 1 : 0;
                counts[3] += state == 2 ? 1 : 0;
                counts[4] += state == 0 ? 1 : 0;
                counts[5] += state != 0 && ai.optLong("due_date") > 0 && ai.optLong("due_date") < now ? 1 : 0;
                counts[6] += ai.optInt("priority") == 1 ? 1 : 0;
                counts[7] += state == 1 ? ai.optInt("effort") : 0;
            }
        }
        return counts;
    }

    private static boolean contains(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Routing and HTTP                                                                          */
    /* ---------------------------------------------------------------------------------------- */

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean authenticated;
        final Handler handler;

        Route(String method, Pattern path, boolean authenticated, Handler handler) {
            this.method = method;
            this.path = path;
            this.authenticated = authenticated;
            this.handler = handler;
        }
    }

    /** Adds a route; pathPattern is a regular expression, its groups reach the handler. */
    void route(String method, String pathPattern, boolean authenticated, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), authenticated, handler));
    }

    /** One request: path groups, query and form parameters, raw body, and the caller. */
    static class Call {
        Matcher path;
        Map<String, String> params = new HashMap<>();
        String body;
        byte[] raw;
        String token;
        JSONObject user;

        String param(String name) {
            return params.get(name);
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final String body;
        final Map<String, String> headers = new HashMap<>();
        byte[] data;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JSONObject body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString());
        }

        static Reply text(int status, String body) {
            return new Reply(status, "text/plain; charset=utf-8", body);
        }

        /** {"error": message}: the app shows the value of the error body's field. */
        static Reply error(int status, String message) {
            try {
                return json(status, new JSONObject().put("error", message));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] bytes = reply.data != null ? reply.data : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Call call = new Call();
        call.raw = exchange.getRequestBody().readAllBytes();
        call.body = new String(call.raw, StandardCharsets.UTF_8);
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(call.body, call.params);
        }
        call.token = accessToken(exchange.getRequestHeaders().getFirst("Authorization"));
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(method) || !matcher.matches()) {
                continue;
            }
            call.path = matcher;
            if (route.authenticated) {
                Integer userId = tokens.get(call.token);
                if (userId == null) {
                    return Reply.error(401, "Invalid or missing access token.");
                }
                call.user = findUserById(userId);
            }
            // A handler answers null for a request that another area's route of the same path serves.
            Reply reply = route.handler.handle(call);
            if (reply != null) {
                return reply;
            }
        }
        return Reply.error(404, "No such endpoint: " + method + " " + path);
    }

    /** The token of "access TOKEN" (AuthRequest, BrilaLorRequest) or "Bearer TOKEN" (HttpUtil). */
    private static String accessToken(String authorization) {
        if (authorization == null) {
            return null;
        }
        String[] parts = authorization.trim().split(" +", 2);
        if (parts.length == 2 && (parts[0].equalsIgnoreCase("access") || parts[0].equalsIgnoreCase("Bearer"))) {
            return parts[1];
        }
        return null;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
