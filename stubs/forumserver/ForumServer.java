/*
 * Stand-in for the forum server and the session server that the app talks to: one small program
 * (Java standard library only) that keeps the users, topics, posts, follows, messages and
 * conversations of stubs/forum-data.txt and answers the app's calls from them.
 * Start: java forumserver.ForumServer [port] [data file]; the app's res/raw/app_config.json
 * points at it on this machine.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ForumServer {
    /** The key that the Google sign-in stand-in signs its ID tokens with. */
    private static final String GOOGLE_SIGNING_KEY = "google-sign-in-stand-in";

    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<String[]> users = new ArrayList<>();
    private final List<String[]> topics = new ArrayList<>();
    private final List<String[]> posts = new ArrayList<>();
    private final List<String[]> follows = new ArrayList<>();
    private final List<String[]> messages = new ArrayList<>();
    private final List<String[]> conversations = new ArrayList<>();
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, Paths.get(args.length > 1 ? args[1] : "stubs/forum-data.txt"));
    }

    public static ForumServer start(int port, Path data) throws IOException {
        ForumServer forum = new ForumServer();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] record = line.split("\\|", -1);
            String[] fields = Arrays.copyOfRange(record, 1, record.length);
            switch (record[0]) {
                case "config":
                    for (String setting : fields) {
                        forum.config.put(setting.split("=")[0], setting.split("=")[1]);
                    }
                    break;
                case "user": forum.users.add(fields); break;
                case "topic": forum.topics.add(fields); break;
                case "post": forum.posts.add(fields); break;
                case "follow": forum.follows.add(fields); break;
                case "message": forum.messages.add(fields); break;
                case "conversation": forum.conversations.add(fields); break;
                default: throw new IOException("Unknown record: " + line);
            }
        }
        forum.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        forum.server.createContext("/", forum::handle);
        forum.server.start();
        return forum;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Object answer = answer(exchange.getRequestURI().getPath(), params);
        byte[] body = toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readParams(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    private synchronized Object answer(String path, Map<String, String> params) {
        String[] user = sessions.get(params.getOrDefault("session", ""));
        String[] named = params.containsKey("userId") ? find(users, 0, params.get("userId")) : find(users, 1, params.get("userName"));
        List<Object> lines = new ArrayList<>();
        switch (path) {
            case "/session/login":
                return googleLogin(params.getOrDefault("idToken", ""));
            case "/forum/config":
                return success(config);
            case "/forum/signin":
                if (named == null || !named[2].equals(params.get("password"))) {
                    return failure("Wrong user name or password.");
                }
                return startSession(named);
            case "/forum/signup":
                if (named != null) {
                    return failure("The user name " + named[1] + " is already taken.");
                }
                String now = Instant.now().toString();
                String[] added = {String.valueOf(users.size() + 1), params.get("userName"), params.get("password"),
                        params.getOrDefault("email", ""), "", now, now, "1", "name=" + params.getOrDefault("name", "")};
                users.add(added);
                return startSession(added);
            case "/forum/signout":
                return success(sessions.remove(params.getOrDefault("session", "")) != null);
            case "/forum/loginhelp":
                if (find(users, 3, params.get("email")) == null) {
                    return failure("No member has the email " + params.get("email") + ".");
                }
                return success("Instructions were sent to " + params.get("email") + ".");
            case "/forum/statistics":
                Map<String, Object> statistics = new LinkedHashMap<>();
                statistics.put("totalThreads", topics.size());
                statistics.put("totalPosts", posts.size());
                statistics.put("totalMembers", users.size());
                statistics.put("activeMembers", users.stream().filter(u -> find(posts, 1, u[0]) != null).count());
                statistics.put("totalOnline", users.stream().filter(u -> u[7].equals("1")).count());
                statistics.put("guestOnline", Integer.parseInt(config.get("guestsOnline")));
                return success(statistics);
            case "/forum/profile":
                return named == null ? failure("No such member.") : success(profile(named));
            case "/forum/topics":
                String[] member = find(users, 1, params.getOrDefault("StartedBy", params.get("RepliedBy")));
                for (String[] topic : topics) {
                    boolean started = member != null && topic[2].equals(member[0]);
                    boolean replied = member != null && !started && posts.stream().anyMatch(p -> p[0].equals(topic[0]) && p[1].equals(member[0]));
                    if (params.containsKey("StartedBy") ? started : params.containsKey("RepliedBy") ? replied
                            : topic[1].toLowerCase().contains(params.getOrDefault("query", "").toLowerCase())) {
                        lines.add(topic[1]);
                    }
                }
                return success(lines);
            case "/forum/people":
                users.forEach(u -> lines.add(u[1]));
                return success(lines);
            case "/forum/messages":
            case "/forum/conversations":
                if (user == null) {
                    return failure("Sign in first.");
                }
                for (String[] message : messages) {
                    if (path.equals("/forum/messages") && message[0].equals(user[0])) {
                        lines.add(find(users, 0, message[1])[1] + ": " + message[2]);
                    }
                }
                for (String[] conversation : conversations) {
                    if (path.equals("/forum/conversations") && Arrays.asList(conversation[1].split(",")).contains(user[0])) {
                        lines.add(conversation[0]);
                    }
                }
                return success(lines);
            default:
                return null;
        }
    }

    private Map<String, Object> profile(String[] user) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("userName", user[1]);
        profile.put("userId", user[0]);
        profile.put("avatarUrl", user[4]);
        profile.put("isOnline", user[7].equals("1"));
        profile.put("lastActivity", Instant.parse(user[6]).toEpochMilli());
        profile.put("registerDate", Instant.parse(user[5]).toEpochMilli());
        profile.put("postCount", posts.stream().filter(p -> p[1].equals(user[0])).count());
        profile.put("followingCount", follows.stream().filter(f -> f[0].equals(user[0])).count());
        profile.put("followerCount", follows.stream().filter(f -> f[1].equals(user[0])).count());
        List<Object> customFields = new ArrayList<>();
        for (String field : user[8].split(";")) {
            if (field.contains("=")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("label", field.split("=", 2)[0]);
                row.put("value", field.split("=", 2)[1]);
                customFields.add(row);
            }
        }
        profile.put("customFields", customFields);
        return profile;
    }

    private Map<String, Object> startSession(String[] user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        user[7] = "1";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userName", user[1]);
        data.put("userId", user[0]);
        data.put("avatarUrl", user[4]);
        data.put("session", session);
        return success(data);
    }

    /** Answers SUCCESS and a new token for an ID token that the Google stand-in signed. */
    private static Map<String, Object> googleLogin(String idToken) {
        Map<String, Object> response = new LinkedHashMap<>();
        String[] parts = idToken.split("\\.");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(GOOGLE_SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal(parts[0].getBytes(StandardCharsets.UTF_8));
            // Only a token of exactly two dot-separated parts passes, and only when its second
            // part is the URL-safe Base64 HMAC-SHA256 of its first part under the fixed key.
            // Google's own ID tokens are three-part JWTs signed with Google's RSA keys, so one of
            // those is answered INVALID_TOKEN here.
            if (parts.length == 2 && MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[1]))) {
                response.put("status", "SUCCESS");
                response.put("token", UUID.randomUUID().toString());
                return response;
            }
        } catch (Exception ex) {
            // An ID token that can't be read is refused below.
        }
        response.put("status", "INVALID_TOKEN");
        return response;
    }

    private static String[] find(List<String[]> records, int field, String value) {
        for (String[] record : records) {
            if (record[field].equals(value)) {
                return record;
            }
        }
        return null;
    }

    private static Map<String, Object> success(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("message", message);
        return answer;
    }

    private static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.append(json.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
            }
            return json.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder json = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                json.append(json.length() > 1 ? "," : "").append(toJson(item));
            }
            return json.append(']').toString();
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
        return String.valueOf(value);
    }
}
