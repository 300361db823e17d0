/*
 * Each public call posts a form to the metadata address plus an action name and parses the JSON
 * answer. getForum hands out one ForumSession per module and marks it current. login signs in that
 * current session using the user name stored for it. The cookie the server then sets is sent with
 * every later request, and loadUser and signOut need it. The calls block on the network, which is
 * why the sign-in screen runs them in a BackgroundTask.
 */
package com.wellaren.manager;

import android.net.Uri;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum server at the module's address, over HTTP with JSON answers. Keeps one
 * ForumSession per module; the one last handed out by getForum is the session that login and
 * isLoggedIn act on, and cookies holds the server's session cookie after a login.
 */
public final class ForumManager {
    /**
     * Set by every getForum call, including those inside loadConfig and loadUser, so it tracks the
     * module last touched.
     */
    public ForumSession session;
    /**
     * Only the name=value part of the last Set-Cookie header; null until the server sets one.
     */
    public String cookies;
    private final ApplicationContext appContext;
    private final Map<Long, ForumSession> forums = new HashMap<Long, ForumSession>();

    public ForumManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * success false with a null message is also what login returns when it sent nothing.
     */
    public static final class Result<T> {
        public boolean success;
        public String message;
        public T content;
    }

    public synchronized ForumSession getForum(long moduleId) {
        ForumSession forum = forums.get(moduleId);
        // The same session object is reused for a module, so fields filled by one call stay
        // visible to the next.
        if (forum == null) {
            forum = new ForumSession(moduleId);
            forums.put(moduleId, forum);
        }
        session = forum;
        return forum;
    }

    public boolean isLoggedIn() {
        return cookies != null;
    }

    /**
     * When the server answers without success, the previous config is kept; a flag the server
     * leaves out stays null and so reads as off.
     */
    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumSession forum = getForum(moduleId);
        JSONObject json = call("config");
        if (json.optBoolean("success")) {
            ForumSession.ForumConfig config = new ForumSession.ForumConfig();
            config.signUpAllowed = json.optString("signUpAllowed", null);
            config.guestPeopleAllowed = json.optString("guestPeopleAllowed", null);
            config.guestSearchAllowed = json.optString("guestSearchAllowed", null);
            config.restricted = json.optString("restricted", null);
            forum.forumConfig = config;
        }
    }

    /**
     * Signs in to the current session's forum with its stored user name. Either password may be
     * null; with neither, nothing is sent.
     */
    public Result<Void> login(String password, String encryptedPassword)
            throws IOException, JSONException {
        Result<Void> result = new Result<Void>();
        ForumSession forum = session;
        String userName = forum == null ? null : appContext.credentialStore.getUserName(forum);
        // With no current session, no stored name, or no password in either form, the default
        // result (success false) is returned without a request.
        if (userName == null || (password == null && encryptedPassword == null)) {
            return result;
        }
        // Uri.Builder percent-encodes each value, and getEncodedQuery yields the form body, such
        // as userName=a%20b&password=….
        Uri.Builder form = new Uri.Builder().appendQueryParameter("userName", userName);
        if (password != null) {
            form.appendQueryParameter("password", password);
        }
        if (encryptedPassword != null) {
            form.appendQueryParameter("encryptedPassword", encryptedPassword);
        }
        JSONObject json = call("login", form.build().getEncodedQuery());
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        return result;
    }

    /**
     * Loads the signed-in user into the module's session; without a login the user stays null.
     */
    public void loadUser(long moduleId) throws IOException, JSONException {
        ForumSession forum = getForum(moduleId);
        // Without a cookie no request is made; an answer without a user object also clears the
        // user, signing the session out.
        JSONObject user = cookies == null ? null : call("user").optJSONObject("user");
        if (user == null) {
            forum.user = null;
            return;
        }
        ForumSession.ForumUser forumUser = new ForumSession.ForumUser();
        // A user object without userId throws JSONException; the other fields default to empty
        // text or false.
        forumUser.userId = user.getLong("userId");
        forumUser.userName = user.optString("userName");
        forumUser.avatarUrl = user.optString("avatarUrl");
        forumUser.messageEnabled = user.optBoolean("messages");
        forumUser.conversationEnabled = user.optBoolean("conversations");
        forum.user = forumUser;
    }

    /**
     * Ends the server's session. False when the server refused or could not be reached.
     */
    public boolean signOut(long moduleId) {
        try {
            // Returns false without a request when no cookie is held.
            return cookies != null && call("logout").optBoolean("success");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /**
     * Leaves the current session alone, since it doesn't go through getForum.
     */
    public Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject json = call("statistics");
        Result<ForumStatistics> result = new Result<ForumStatistics>();
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        // Figures are read only on success; otherwise content stays null and message carries the
        // server's reason, if any.
        if (result.success) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = figure(json, "totalThreads");
            statistics.totalPosts = figure(json, "totalPosts");
            statistics.totalMembers = figure(json, "totalMembers");
            statistics.activeMembers = figure(json, "activeMembers");
            statistics.totalOnline = figure(json, "totalOnline");
            statistics.guestOnline = figure(json, "guestOnline");
            result.content = statistics;
        }
        return result;
    }

    /**
     * The form of the encrypted password that the server takes in place of the plain one.
     */
    public static String encryptPassword(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            // SHA-256 over the UTF-8 bytes, written as two lowercase hex digits per byte, so the
            // result is always 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Long figure(JSONObject json, String name) throws JSONException {
        // isNull is true both for a missing key and for JSON null, so either becomes a null figure
        // rather than 0.
        return json.isNull(name) ? null : json.getLong(name);
    }

    private JSONObject call(String action) throws IOException, JSONException {
        // Actions without parameters post an empty body.
        return call(action, "");
    }

    /**
     * Posts the form to the action, sending the session cookie, and keeps a new one the server
     * sets.
     */
    private JSONObject call(String action, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                appContext.metadata.forum.address + "/" + action).openConnection();
        try {
            // Ten-second limits for connecting and for each read, so an unresponsive server ends
            // in an IOException instead of a hang.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            // Closing the stream completes the request body before the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for an error status, so a 4xx or 5xx answer never
            // reaches the JSON parsing.
            try (InputStream in = connection.getInputStream();
                 Scanner scanner = new Scanner(in, "UTF-8")) {
                String setCookie = connection.getHeaderField("Set-Cookie");
                if (setCookie != null) {
                    // Keeps only the text before the first semicolon: SID=abc; Path=/ becomes
                    // SID=abc.
                    cookies = setCookie.split(";", 2)[0];
                }
                // An empty body makes next() throw NoSuchElementException, which is unchecked and
                // not among the declared exceptions.
                return new JSONObject(scanner.useDelimiter("\\A").next());
            }
        } finally {
            connection.disconnect();
        }
    }
}
