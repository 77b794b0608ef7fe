/*
 * Talks to the forum server for the one configured module. Every request goes through call, which
 * posts a form and turns the JSON answer into a ServiceResult. signIn caches the session token,
 * which hasValidSession, loadUser and signOut then send. loadConfig and loadUser store what they
 * receive on the ForumModule, while statistics are returned to the caller. All calls block on the
 * network, so callers run them in background tasks.
 */
package com.wellaren.manager.forum;

import android.content.Context;

import com.battle.cats.R;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The forum account: the forum module's config, sign-in session and user, and its statistics,
 * asked of the forum server over HTTP. Its calls block, so they run in background tasks.
 */
public final class AccountStore
{
    /**
     * These are volatile because background tasks write them and screens read them. In this class
     * the token is set only by signIn and the user only by loadUser.
     */
    public volatile ForumModule.User cachedForumUser;
    public volatile String cachedForumToken;

    private final Context appContext;
    private final ForumModule module;

    public AccountStore(Context appContext, ForumModule module)
    {
        this.appContext = appContext;
        this.module = module;
    }

    /** The forum module with this id, or null when there is none. */
    public ForumModule getForumModule(long moduleId)
    {
        return module.id == moduleId ? module : null;
    }

    /**
     * moduleId must be the configured module's id, since getForumModule returns null for any
     * other. On failure the module keeps its previous config.
     */
    public void loadConfig(long moduleId)
    {
        ServiceResult<JSONObject> answer = call("config");
        if (answer.success)
        {
            ForumModule.Config config = new ForumModule.Config();
            // optString with a null fallback leaves a missing key as null, which the ForumModule
            // flags read as no.
            config.allowSignUp = answer.data.optString("allowSignUp", null);
            config.showPeople = answer.data.optString("showPeople", null);
            config.guestSearch = answer.data.optString("guestSearch", null);
            config.messages = answer.data.optString("messages", null);
            config.conversations = answer.data.optString("conversations", null);
            config.restricted = answer.data.optString("restricted", null);
            getForumModule(moduleId).config = config;
        }
    }

    /** Whether the forum server still knows the cached session. */
    public boolean hasValidSession()
    {
        // With no cached token this returns false without making any network call.
        return cachedForumToken != null && call("user", "token", cachedForumToken).success;
    }

    /** Starts a session on the forum server; the answer's message says why one failed. */
    public ServiceResult<JSONObject> signIn(String userName, String password)
    {
        ServiceResult<JSONObject> answer = call("signin", "user", userName, "password", password);
        if (answer.success)
        {
            // A success that carries no token stores an empty string rather than null, so
            // hasValidSession will still ask the server.
            cachedForumToken = answer.data.optString("token");
        }
        return answer;
    }

    /** Sets the module's user from the session, when there is one. */
    public void loadUser(long moduleId)
    {
        // With a null token the form is sent empty, because call leaves out null values. A failed
        // answer leaves the previous user in place.
        ServiceResult<JSONObject> answer = call("user", "token", cachedForumToken);
        if (answer.success)
        {
            ForumModule.User user = new ForumModule.User();
            user.userId = answer.data.optString("userId");
            user.userName = answer.data.optString("userName");
            user.avatarUrl = answer.data.optString("avatarUrl");
            cachedForumUser = user;
            getForumModule(moduleId).user = user;
        }
    }

    /** Ends the session on the forum server. */
    public boolean signOut(long moduleId)
    {
        return call("signout", "token", cachedForumToken).success;
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId)
    {
        ServiceResult<JSONObject> answer = call("statistics");
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        // The success flag and message are copied even on failure, so a caller can show the reason
        // while data stays null.
        result.success = answer.success;
        result.message = answer.message;
        if (answer.success)
        {
            result.data = new ForumStatistics();
            result.data.totalThreads = count(answer.data, "totalThreads");
            result.data.totalPosts = count(answer.data, "totalPosts");
            result.data.totalMembers = count(answer.data, "totalMembers");
            result.data.activeMembers = count(answer.data, "activeMembers");
            result.data.totalOnline = count(answer.data, "totalOnline");
            result.data.guestOnline = count(answer.data, "guestOnline");
        }
        return result;
    }

    private static Long count(JSONObject json, String name)
    {
        // An absent key gives null. A present key gives optLong's value, which is 0 when the value
        // cannot be read as a number. For example, {"totalPosts": 5} gives totalPosts 5 and
        // totalThreads null.
        return json.has(name) ? json.optLong(name) : null;
    }

    /**
     * Posts the form (name, value, ... ; null values left out) to the forum server's path. Its
     * JSON answer says in "result" whether the call succeeded, and in "message" why not.
     */
    private ServiceResult<JSONObject> call(String path, String... form)
    {
        ServiceResult<JSONObject> answer = new ServiceResult<JSONObject>();
        try
        {
            StringBuilder body = new StringBuilder();
            // The form holds name and value pairs, so its length must be even. ("user", "bob",
            // "password", "a&b") gives user=bob&password=a%26b, and ("token", null) gives an empty
            // body.
            for (int i = 0; i < form.length; i += 2)
            {
                if (form[i + 1] != null)
                {
                    // Checking the body's length rather than the index keeps a leading "&" out
                    // even when the first pair was skipped.
                    body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                            .append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
            }
            // The path is joined to the module's url with one slash, so a url that ends in a slash
            // produces a double slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(module.url + "/" + path).openConnection();
            // Sending a body makes HttpURLConnection use POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getInputStream throws IOException for an HTTP error status, so that case ends in the
            // catch below, just like a network failure.
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8"))
            {
                answer.data = new JSONObject(in.useDelimiter("\\A").next());
            }
            // optBoolean gives false when "result" is missing, and the message is null when the
            // answer has none.
            answer.success = answer.data.optBoolean("result");
            answer.message = answer.data.optString("message", null);
        }
        catch (IOException | JSONException ex)
        {
            ErrorLogger.log(ex);
            // In this case success stays false and data stays null, and the message becomes the
            // app's own unreachable text.
            answer.message = appContext.getString(R.string.forum_unreachable);
        }
        return answer;
    }
}
