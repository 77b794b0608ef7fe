/*
 * Builds the app-wide state once at start-up. The settings come first from the bundled JSON, then
 * the account store for the single forum module they describe, then the stored sessions. Screens
 * reach all three by casting getApplication().
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.entity.forum.ForumModule;
import com.wellaren.manager.forum.AccountStore;
import com.wellaren.manager.forum.ForumSessions;

import org.json.JSONException;

/**
 * The application: holds the settings, the forum account store and the stored forum sessions,
 * made at start-up.
 */
public final class ApplicationContext extends Application
{
    public Settings settings;
    public AccountStore accountStore;
    public ForumSessions forumSessions;

    @Override
    public void onCreate()
    {
        super.onCreate();
        try
        {
            settings = new Settings(this);
        }
        catch (JSONException ex)
        {
            // If the settings cannot be read the app stops at launch, because every screen needs
            // the theme and the forum address.
            throw new IllegalStateException("res/raw/settings.json cannot be read", ex);
        }
        // The settings must be loaded first, because the module's id and address come from them.
        accountStore = new AccountStore(this, new ForumModule(settings.forumModuleId, settings.forumUrl));
        forumSessions = new ForumSessions(this);
    }

    /** The screens start activities with this context, outside any activity: each in a task. */
    @Override
    public void startActivity(Intent intent)
    {
        // Android refuses to start an activity from a non-activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
