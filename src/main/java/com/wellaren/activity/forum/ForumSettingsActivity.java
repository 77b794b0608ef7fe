package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/** The forum's settings: not part of this program, so a plain screen titled for it. */
public final class ForumSettingsActivity extends BaseActivity
{
}
