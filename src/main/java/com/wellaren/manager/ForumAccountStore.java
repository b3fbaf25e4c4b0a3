/*
 * Forum client for all configured modules. Each public method builds name/value pairs; call adds
 * the module's session id and posts them to the module's forumUrl plus the call's path. The JSON
 * answer's "success", "data" and "message" go into a ServiceResult. Sign-in and sign-up also store
 * the returned session and user on the ForumAccount, so later calls for that module carry the
 * session. HttpURLConnection blocks the calling thread, and Android rejects network work on the
 * main thread, so callers use background tasks.
 */
package com.wellaren.manager;

import com.wellaren.data.ProfileInfoRow;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.model.forum.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum client: it keeps the forum modules and talks HTTP to each module's forum address.
 * The user name and password are the ones the next signIn uses.
 */
public final class ForumAccountStore {
    /**
     * Shared by every module; set by setCredentials or by a successful signUp.
     */
    public String userName;
    public String password;
    /**
     * Filled at startup by ApplicationContext; an unknown id gives null.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<>();

    public void addAccount(ForumAccount account) {
        accounts.put(account.moduleId, account);
    }

    public ForumAccount getAccount(long moduleId) {
        return accounts.get(moduleId);
    }

    /**
     * Both must be set; an empty string still counts as set.
     */
    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * A missing "data" object throws JSONException and leaves the previous config in place.
     * Missing keys become null, which the ForumAccount checks read as off.
     */
    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        JSONObject data = call(account, "config").getJSONObject("data");
        ForumAccount.Config config = new ForumAccount.Config();
        config.allowSignUp = data.optString("allowSignUp", null);
        config.allowGuestPeople = data.optString("allowGuestPeople", null);
        config.guestSearch = data.optString("guestSearch", null);
        config.messages = data.optString("messages", null);
        config.conversations = data.optString("conversations", null);
        config.disablePeopleList = data.optString("disablePeopleList", null);
        account.config = config;
    }

    public ServiceResult<ForumAccount.User> signIn(long moduleId) throws IOException, JSONException {
        // Posts "userName" and "password" from the fields, so a null one is left out of the
        // request.
        return startSession(getAccount(moduleId), "signin", "userName", userName, "password", password);
    }

    /** Registers a new member; on success the member is signed in with these credentials. */
    public ServiceResult<ForumAccount.User> signUp(long moduleId, String userName, String password, String email, String name)
            throws IOException, JSONException {
        ServiceResult<ForumAccount.User> result = startSession(getAccount(moduleId), "signup",
                "userName", userName, "password", password, "email", email, "name", name);
        // A failed sign-up keeps the earlier credentials.
        if (result.success) {
            setCredentials(userName, password);
        }
        return result;
    }

    /** Ends the forum session; false when the forum could not end it. */
    public boolean signOut(long moduleId) {
        ForumAccount account = getAccount(moduleId);
        try {
            // optBoolean gives false when "data" is missing.
            boolean ended = call(account, "signout").optBoolean("data");
            account.sessionId = null;
            return ended;
        } catch (Exception ex) {
            // Network or parsing failures, and an unknown module id, land here before sessionId is
            // cleared.
            return false;
        }
    }

    public ServiceResult<Object> sendLoginHelp(long moduleId, String email) throws IOException, JSONException {
        JSONObject json = call(getAccount(moduleId), "loginhelp", "email", email);
        // The data is passed through untyped, as whatever JSON value the forum sent.
        return result(json, json.opt("data"));
    }

    public ServiceResult<UserProfile> getUserProfile(long moduleId, String userName, String userId) throws IOException, JSONException {
        JSONObject json = call(getAccount(moduleId), "profile", "userName", userName, "userId", userId);
        JSONObject data = json.optJSONObject("data");
        UserProfile profile = null;
        if (data != null) {
            profile = new UserProfile();
            profile.userName = data.optString("userName", null);
            profile.avatarUrl = data.optString("avatarUrl", null);
            // has() tells absent keys, which stay null, apart from false or zero values.
            profile.isOnline = data.has("isOnline") ? data.getBoolean("isOnline") : null;
            // The value is read as milliseconds since the epoch.
            profile.lastActivity = data.has("lastActivity") ? new Date(data.getLong("lastActivity")) : null;
            profile.registerDate = data.has("registerDate") ? new Date(data.getLong("registerDate")) : null;
            profile.postCount = count(data, "postCount");
            profile.followingCount = count(data, "followingCount");
            profile.followerCount = count(data, "followerCount");
            // Always a list, empty when the forum sends no custom fields.
            profile.customFields = new ArrayList<>();
            JSONArray fields = data.optJSONArray("customFields");
            for (int i = 0; fields != null && i < fields.length(); i++) {
                ProfileInfoRow row = new ProfileInfoRow();
                row.label = fields.getJSONObject(i).optString("label");
                row.value = fields.getJSONObject(i).optString("value");
                profile.customFields.add(row);
            }
        }
        // With no "data" object, the result holds null data but still carries success and message.
        return result(json, profile);
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject json = call(getAccount(moduleId), "statistics");
        JSONObject data = json.optJSONObject("data");
        ForumStatistics statistics = null;
        if (data != null) {
            statistics = new ForumStatistics();
            statistics.totalThreads = count(data, "totalThreads");
            statistics.totalPosts = count(data, "totalPosts");
            statistics.totalMembers = count(data, "totalMembers");
            statistics.activeMembers = count(data, "activeMembers");
            statistics.totalOnline = count(data, "totalOnline");
            statistics.guestOnline = count(data, "guestOnline");
        }
        return result(json, statistics);
    }

    /**
     * One line an item of a forum list: "topics" (filtered by "StartedBy" / "RepliedBy" and a user
     * name, or by "query" and a search text), "people", or the signed-in user's "messages" and
     * "conversations".
     */
    public ServiceResult<List<String>> getList(long moduleId, String list, String... filter) throws IOException, JSONException {
        // The list name is the path and the filter supplies the pairs: getList(5, "topics",
        // "StartedBy", "ann") posts StartedBy=ann plus the session to forumUrl + "topics".
        JSONObject json = call(getAccount(moduleId), list, filter);
        JSONArray data = json.optJSONArray("data");
        List<String> lines = new ArrayList<>();
        // A missing or non-array "data" gives an empty list.
        for (int i = 0; data != null && i < data.length(); i++) {
            lines.add(data.getString(i));
        }
        return result(json, lines);
    }

    private ServiceResult<ForumAccount.User> startSession(ForumAccount account, String path, String... params)
            throws IOException, JSONException {
        JSONObject json = call(account, path, params);
        JSONObject data = json.optJSONObject("data");
        ForumAccount.User user = null;
        if (data != null) {
            user = new ForumAccount.User();
            // userName, userId and session are required; a missing one throws before the account
            // is changed.
            user.userName = data.getString("userName");
            user.userId = data.getString("userId");
            user.avatarUrl = data.optString("avatarUrl", null);
            account.sessionId = data.getString("session");
            account.user = user;
        }
        return result(json, user);
    }

    private static Long count(JSONObject data, String name) throws JSONException {
        // Keeps an absent count null instead of 0.
        return data.has(name) ? data.getLong(name) : null;
    }

    private static <T> ServiceResult<T> result(JSONObject json, T data) {
        ServiceResult<T> result = new ServiceResult<>();
        // A missing "success" counts as false, and a missing "message" gives null.
        result.success = json.optBoolean("success");
        result.data = data;
        result.message = json.optString("message", null);
        return result;
    }

    /** Posts the name/value pairs (null values left out) and the module's session to the forum. */
    private static JSONObject call(ForumAccount account, String path, String... params) throws IOException, JSONException {
        // Adds two slots, "session" and its value; post drops the pair when sessionId is null.
        String[] withSession = new String[params.length + 2];
        System.arraycopy(params, 0, withSession, 0, params.length);
        withSession[params.length] = "session";
        withSession[params.length + 1] = account.sessionId;
        // forumUrl is joined directly to the path, with no separator added.
        return new JSONObject(post(account.forumUrl + path, withSession));
    }

    static String post(String url, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Walks the array in pairs, and a trailing name with no value is skipped:
        // ("a","1","b",null,"c","x y") gives "a=1&c=x+y".
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                // Only values are URL-encoded; names go in as given.
                body.append(body.length() > 0 ? "&" : "").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows ten seconds each to connect and to read; exceeding either throws
            // SocketTimeoutException, an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // setDoOutput(true) makes HttpURLConnection send the body as a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for an HTTP error status, so callers never get an
            // error body.
            try (InputStream in = connection.getInputStream()) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } finally {
            // Runs after success or failure, so the connection is always released.
            connection.disconnect();
        }
    }

    /** A forum call's outcome: the data on success, else the forum's message. */
    public static final class ServiceResult<T> {
        /**
         * Copied from the answer's "success" flag; data may still be set when it is false.
         */
        public boolean success;
        public T data;
        public String message;
    }
}
