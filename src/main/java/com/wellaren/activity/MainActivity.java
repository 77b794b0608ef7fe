/*
 * Opens the app on the account screen of the configured forum module, rebuilds the menu on
 * request, and passes sign-in and sign-up results on to that screen.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.AccountFragment;

/** The launcher: the account screen of the settings' forum module. */
public final class MainActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a second one.
        if (savedInstanceState == null)
        {
            showFragment(new AccountFragment(), ((ApplicationContext) getApplication()).settings.forumModuleId);
        }
    }

    /**
     * The options menu is built again, so items whose visibility depends on the session, such as
     * search, are checked afresh.
     */
    public void reloadMenu()
    {
        supportInvalidateOptionsMenu();
    }

    /** Coming back from signing in (3) or up (7), the account screen loads again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 || requestCode == 7)
        {
            // The fragment here is the one showFragment added. It receives request code 111 in
            // both cases, with the result code and data passed on unchanged.
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
        }
    }
}
