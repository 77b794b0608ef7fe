/*
 * Drives the launcher's account screen against the local forum server. Each test edits the server
 * data if needed, stores or clears credentials, opens MainActivity and waits for the first load.
 * It then checks the account and forum cards' rows, the menu, and the intents that rows and menu
 * items start. Row screens are read from the application's record of started activities, and
 * sign-in and sign-up from the activity's record of intents started for a result.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.battle.cats.R;
import com.wellaren.ForumTestCase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.forum.ForumModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends ForumTestCase
{
    private MainActivity activity;

    private ForumModule module()
    {
        // There is one configured module, so this is the same ForumModule object that AccountStore
        // holds.
        return app.accountStore.getForumModule(app.settings.forumModuleId);
    }

    /** Starts the server and the app, and waits for the account screen's load. */
    private void open(String userName, String password) throws Exception
    {
        // The server starts and the credentials are stored before the activity is built, so the
        // screen's first load finds both; null values clear them.
        startServer();
        app.forumSessions.setUsername(module(), userName);
        app.forumSessions.setPassword(module(), password);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account card turning visible marks the end of the first load.
        await(() -> accountCard().getVisibility() == View.VISIBLE);
    }

    private View accountCard()
    {
        return activity.findViewById(R.id.card_account);
    }

    private View forumCard()
    {
        return activity.findViewById(R.id.card_forum);
    }

    private Intent started()
    {
        // Reads the next intent the application was asked to start, one per call, in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aGuestSeesSignInAndSignUp() throws Exception
    {
        // Null credentials leave the user a guest.
        open(null, null);
        assertEquals("Account", title(accountCard()));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(accountCard()));
        // The forum hides its people from guests.
        assertEquals(Arrays.asList("Statistics"), rows(forumCard()));
        assertEquals(View.VISIBLE, forumCard().getVisibility());
        // Another second of main-looper time lets any delayed work finish before the progress view
        // is checked to be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void storedCredentialsSignInOnLoad() throws Exception
    {
        // With conversations turned off, the signed-in rows are expected without Conversations.
        data.setProperty("config.conversations", "0");
        open("alice", "wonderland");
        assertEquals("alice", title(accountCard()));
        assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), rows(accountCard()));
        assertEquals(Arrays.asList("People", "Statistics"), rows(forumCard()));
    }

    @Test
    public void signingInReturnsToTheSignedInAccount() throws Exception
    {
        open(null, null);
        tap(accountCard(), "Sign in");
        // Sign in is started for a result from the activity, not through the application.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());

        // Building the form from that same intent passes on whatever module id the account screen
        // put into it.
        ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, signIn).setup().get();
        ((EditText) form.findViewById(R.id.user_name)).setText("bob");
        ((EditText) form.findViewById(R.id.password)).setText("builder");
        form.findViewById(R.id.sign_in_button).performClick();
        // finish() is called from onPostExecute, so isFinishing turns true only after the
        // background sign-in has posted back.
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("builder", app.forumSessions.getPassword(module()));

        // Hands the form's result back to MainActivity as if the form had just closed.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        await(() -> title(accountCard()).equals("bob"));
        // With the default data conversations are on, so this list includes Conversations, unlike
        // the stored-credentials test.
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(accountCard()));
    }

    @Test
    public void aWrongPasswordDoesNotSignIn() throws Exception
    {
        startServer();
        // The form is opened straight from an intent carrying the module id, without going through
        // the account screen.
        Intent intent = new Intent(app, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", app.settings.forumModuleId);
        ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.user_name)).setText("bob");
        ((EditText) form.findViewById(R.id.password)).setText("wonderland");
        // The server pairs wonderland with alice, not bob, so it refuses the sign-in and its
        // message is shown.
        form.findViewById(R.id.sign_in_button).performClick();
        await(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertNull(app.forumSessions.getUsername(module()));
        // signIn caches a token only on success, so it stays null here.
        assertNull(app.accountStore.cachedForumToken);
    }

    @Test
    public void signUpOpensTheSignUpScreen() throws Exception
    {
        open(null, null);
        tap(accountCard(), "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        // 7 is one of the two request codes that MainActivity passes back to the account screen.
        assertEquals(7, signUp.requestCode);
    }

    @Test
    public void theItemsOpenTheirScreensWithTheModule() throws Exception
    {
        open("alice", "wonderland");
        long moduleId = app.settings.forumModuleId;
        // Screens and row labels line up by index, and each tap is expected to start exactly one
        // intent, read back in the same order.
        Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class, ForumProfileActivity.class};
        String[] items = {"Messages", "Conversations", "Profile"};
        for (int i = 0; i < items.length; i++)
        {
            tap(accountCard(), items[i]);
            Intent intent = started();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(moduleId, intent.getLongExtra("ARG_MODULE_ID", 0));
        }
        tap(accountCard(), "Profile");
        Intent profile = started();
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The server data gives alice the id "1".
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        // Building the profile screen from the intent checks that its title comes from
        // ARG_USER_NAME.
        ForumProfileActivity screen = Robolectric.buildActivity(ForumProfileActivity.class, profile).setup().get();
        assertEquals("alice", screen.getTitle().toString());

        tap(forumCard(), "People");
        assertEquals(ForumPeopleActivity.class.getName(), started().getComponent().getClassName());
        tap(forumCard(), "Statistics");
        Intent statistics = started();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(moduleId, statistics.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signOutAsksAndEndsTheSession() throws Exception
    {
        open("alice", "wonderland");
        tap(accountCard(), "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling must leave the session, the user and the stored credentials untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !dialog.isShowing());
        assertTrue(module().isSignedIn());
        assertEquals("alice", app.forumSessions.getUsername(module()));

        tap(accountCard(), "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The token going null marks the end of the sign-out work.
        await(() -> app.accountStore.cachedForumToken == null);
        assertFalse(module().isSignedIn());
        assertNull(app.forumSessions.getUsername(module()));
        assertNull(app.forumSessions.getPassword(module()));
        assertNull(app.accountStore.cachedForumUser);
        // The server no longer counts the session.
        assertEquals(Long.valueOf(0), app.accountStore.getStatistics(module().id).data.totalOnline);
    }

    @Test
    public void searchSubmitOpensTheSearchScreen() throws Exception
    {
        open(null, null);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        menu.findItem(R.id.menu_search).expandActionView();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("dragons", true);
        // Submitting the query (the second argument, true) is expected to start the search screen
        // at once and collapse the search view.
        Intent search = started();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("dragons", search.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(app.settings.forumModuleId, search.getLongExtra("ARG_MODULE_ID", 0));
        assertFalse(menu.findItem(R.id.menu_search).isActionViewExpanded());
    }

    @Test
    public void refreshSignsInWithCredentialsStoredSinceAndShowsSearchOnlyThen() throws Exception
    {
        // With guest search off, the menu hides search until someone signs in.
        data.setProperty("config.guestSearch", "0");
        open(null, null);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        // Credentials stored after the screen has loaded take effect only when refresh loads it
        // again.
        app.forumSessions.setUsername(module(), "carol");
        app.forumSessions.setPassword(module(), "christmas");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        await(() -> title(accountCard()).equals("carol"));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void darkThemeAndALightActionBar() throws Exception
    {
        // The theme is changed before open, so BaseActivity and the account screen read the new
        // values when they are built.
        app.settings.theme.PrimaryBgColor = "DARK";
        app.settings.theme.ActionBarBgColor = "#FFFFFF";
        open(null, null);
        TextView title = accountCard().findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView row = accountCard().findViewById(R.id.row_label);
        // On the dark theme, row labels are expected in this light grey.
        assertEquals(0xFFEEEEEE, row.getCurrentTextColor());
        Menu menu = shadowOf(activity).getOptionsMenu();
        // A white bar gives luminance 255 in ColorUtil.contrastColor, which is above 128, so black
        // is the contrasting colour and the black icons are expected.
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }
}
