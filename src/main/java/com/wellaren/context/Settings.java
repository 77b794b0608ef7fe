/*
 * Reads the bundled JSON once, when constructed, and copies the theme colours and the forum
 * module's id and address into fields. A missing key, or a value of the wrong type, throws
 * JSONException.
 */
package com.wellaren.context;

import android.content.Context;

import com.battle.cats.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The settings that ship with the app in res/raw/settings.json: the theme and the forum module
 * (its id and the forum server's address).
 */
public final class Settings
{
    public final Theme theme = new Theme();
    public final long forumModuleId;
    public final String forumUrl;

    Settings(Context context) throws JSONException
    {
        InputStream in = context.getResources().openRawResource(R.raw.settings);
        // The \A delimiter makes next() return the whole stream as a single token. An empty
        // resource throws NoSuchElementException rather than JSONException.
        JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        theme.PrimaryBgColor = json.getJSONObject("theme").getString("PrimaryBgColor");
        theme.ActionBarBgColor = json.getJSONObject("theme").getString("ActionBarBgColor");
        forumModuleId = json.getJSONObject("forumModule").getLong("id");
        forumUrl = json.getJSONObject("forumModule").getString("url");
    }

    /**
     * These fields are not final, so they can be changed after loading. BaseActivity reads
     * ActionBarBgColor each time a screen is created.
     */
    public static final class Theme
    {
        /** "DARK" picks the dark layouts, any other value the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, which the menu icons contrast with. */
        public String ActionBarBgColor;
    }
}
