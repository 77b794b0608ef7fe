/*
 * Reads a user name and password and signs in on a background thread through AccountStore. Back on
 * the main thread it either saves the credentials for the module and closes with RESULT_OK, or
 * shows the failure in a toast and keeps the form open. The starting intent must carry the
 * module's id, because the saved credentials are keyed by that module.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.battle.cats.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.util.BackgroundTask;

/**
 * The sign-in form of the module in ARG_MODULE_ID. Signing in stores the credentials and
 * returns RESULT_OK; a failure shows the forum server's message and stays.
 */
public final class ForumSignInActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both fields are read when the button is clicked, so each tap signs in with
                // whatever is typed at that moment. Nothing blocks further taps while a task is
                // running; each one starts another task.
                new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
                        ((EditText) findViewById(R.id.password)).getText().toString()).execute();
            }
        });
    }

    private final class SignInTask extends BackgroundTask
    {
        private final ApplicationContext context = (ApplicationContext) getApplication();
        private final String userName;
        private final String password;

        SignInTask(String userName, String password)
        {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object runInBackground()
        {
            // This blocks on the HTTP call, so it has to stay off the main thread. On success
            // AccountStore has already cached the session token.
            return context.accountStore.signIn(userName, password);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            ServiceResult<?> signIn = (ServiceResult<?>) result;
            if (signIn.success)
            {
                // ARG_MODULE_ID defaults to 0 when it is absent, and getForumModule returns null
                // for any id other than the configured one.
                ForumModule module = context.accountStore.getForumModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                context.forumSessions.setUsername(module, userName);
                context.forumSessions.setPassword(module, password);
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                // The text is the server's stated reason, or the app's forum_unreachable string
                // when the call itself failed.
                Toast.makeText(ForumSignInActivity.this, signIn.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
