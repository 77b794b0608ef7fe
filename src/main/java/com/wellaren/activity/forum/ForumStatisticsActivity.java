/*
 * Opens the statistics fragment for the module whose id arrives in the starting intent. It adds
 * the fragment only on a fresh start, because a restored screen gets its fragment back from the
 * fragment manager.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.ForumStatisticsFragment;

/** The statistics screen of the module in ARG_MODULE_ID. */
public final class ForumStatisticsActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            showFragment(new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
        }
    }
}
