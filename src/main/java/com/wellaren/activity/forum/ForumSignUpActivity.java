package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/** Signing up for the forum: not part of this program, so a plain screen titled for it. */
public final class ForumSignUpActivity extends BaseActivity
{
}
