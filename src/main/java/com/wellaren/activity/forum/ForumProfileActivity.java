/*
 * Shows a blank themed screen whose title is the user name carried in the starting intent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;

/** A member's profile, titled with ARG_USER_NAME: not part of this program, so a plain screen. */
public final class ForumProfileActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
    }
}
