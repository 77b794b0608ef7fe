package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/** The forum's messages: not part of this program, so a plain screen titled for it. */
public final class ForumMessageActivity extends BaseActivity
{
}
