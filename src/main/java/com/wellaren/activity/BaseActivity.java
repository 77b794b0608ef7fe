/*
 * Gives every screen an action bar coloured from the settings, and lets a screen put a fragment
 * into its content area with the forum module id as its argument. Subclasses call super.onCreate
 * first, so the bar is coloured before they add content.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/** The app's screens: their action bar has the settings' ActionBarBgColor. */
public class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String color = ((ApplicationContext) getApplication()).settings.theme.ActionBarBgColor;
        // The theme must provide an action bar, and the colour must be a string Color.parseColor
        // accepts, such as "#FFFFFF"; otherwise it throws IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
    }

    /** Shows the fragment, given the module's ARG_MODULE_ID, as this screen's content. */
    protected void showFragment(Fragment fragment, long moduleId)
    {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(arguments);
        // This adds rather than replaces, so a second call stacks another fragment; that is why
        // callers skip it when the screen is restored.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
