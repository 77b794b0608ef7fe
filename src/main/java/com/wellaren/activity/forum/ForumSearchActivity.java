/*
 * Shows a blank themed screen whose title is the search text carried in the starting intent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;

/** The forum's search results, titled with ARG_SEARCH_QUERY: not part of this program, so a plain screen. */
public final class ForumSearchActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }
}
