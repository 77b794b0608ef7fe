/*
 * Keeps one user name and one password per forum module in the private preferences file
 * forum_sessions. The keys come from the module's id, so module 5 uses username_5 and password_5.
 * apply() writes to disk later but updates the in-memory copy at once, so a get right after a set
 * sees the new value. A key that was never set reads as null.
 */
package com.wellaren.manager.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/** The user name and password stored for each forum module; null clears them. */
public final class ForumSessions
{
    private final SharedPreferences preferences;

    public ForumSessions(Context context)
    {
        preferences = context.getSharedPreferences("forum_sessions", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumModule module)
    {
        return preferences.getString("username_" + module.id, null);
    }

    public void setUsername(ForumModule module, String userName)
    {
        preferences.edit().putString("username_" + module.id, userName).apply();
    }

    public String getPassword(ForumModule module)
    {
        return preferences.getString("password_" + module.id, null);
    }

    public void setPassword(ForumModule module, String password)
    {
        preferences.edit().putString("password_" + module.id, password).apply();
    }
}
