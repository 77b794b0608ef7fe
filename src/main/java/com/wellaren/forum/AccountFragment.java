/*
 * Shows one forum module's account page as two cards. The account card's rows depend on sign-in
 * state and what the forum supports; the forum card holds People and Statistics rows. Once the
 * activity exists, a background load fetches the forum config if absent, signs in with stored
 * credentials when the store has no valid session, and refreshes the user. When it completes, both
 * cards are rebuilt, revealed and the options menu is recreated so search visibility matches the
 * loaded state. Tapping a row starts the matching forum activity with the module id, and sign-out
 * clears the user and stored credentials before signing out in the background.
 */
package com.wellaren.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.battle.cats.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the search view's query and close listener, so search submissions are
 * handled here.
 */
public final class AccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
    /**
     * Bound only when the search item is made visible in onCreateOptionsMenu; stays null
     * otherwise.
     */
    private SearchView searchView;
    /**
     * Kept so onQueryTextSubmit can collapse the search action view after launching a search; null
     * until the menu has been created.
     */
    protected MenuItem searchItem = null;
    /**
     * Read from the ARG_MODULE_ID argument and passed as ARG_MODULE_ID to each activity this
     * fragment starts, and to the store's config, user and sign-out calls.
     */
    protected long moduleId;
    /**
     * Application context holding the theme settings, the account store and the stored forum
     * session credentials.
     */
    protected ApplicationContext context;
    /**
     * Looked up once by module id; the cards, the menu and the load task all read its config and
     * user, and the sign-out dialog sets its user to null.
     */
    private ForumModule forumModule;
    /**
     * Hidden until the first load finishes so empty cards never show; later loads replace the card
     * it holds.
     */
    private CardViewNative accountCardView;
    private CardViewNative forumCardView;
    
    /**
     * Most recent load; the refresh item checks its status so a second load is not started while
     * one is still running.
     */
    private LoadAccountTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and neither refresh nor search
        // would appear.
        this.setHasOptionsMenu(true);

        // Must be set here, before onCreateView, because that method reads the theme from it.
        this.context = (ApplicationContext) this.getActivity().getApplicationContext();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Only the exact value "DARK" selects the dark layout; any other value, including a
    	// different case, gets the light one.
    	if (this.context.settings.theme.PrimaryBgColor.equals("DARK"))
    	{
    		return inflater.inflate(R.layout.forum_account_dark, null);
    	}
    	else
    	{
    		return inflater.inflate(R.layout.forum_account_light, null);
    	}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        // The fragment must be created with an arguments bundle; a missing ARG_MODULE_ID key reads
        // as 0.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.forumModule = this.context.accountStore.getForumModule(this.moduleId);

        // hide cardview
        accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // The card views are looked up through the activity, so the activity's view hierarchy must
        // contain both ids by now.
        accountCardView.setVisibility(View.GONE);
        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);

        // load
        loadTask = new LoadAccountTask();
        // First load; later ones come from the refresh item or from onActivityResult.
        loadTask.execute();
    }

    /**
     * This can run before the first load has finished, so onPostExecute invalidates the menu to
     * rebuild it from the loaded config and user.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any failure here, such as an unparsable action bar colour string, is logged and leaves
        // the menu as inflated.
        try
        {
            // Refresh
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            // Search
            searchItem = menu.findItem(R.id.menu_search);

            // Search is offered only when the forum allows guest search or the user is signed in,
            // and only when hosted by MainActivity. Otherwise it is hidden, and the refresh icon
            // keeps the one from the menu resource.
            if ((this.forumModule.isGuestSearchEnabled() || this.forumModule.isSignedIn()) && this.getActivity() instanceof MainActivity)
            {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                try
                {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(this.getString(R.string.search_hint));
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    // Without a search manager the view still works through the query listener; it
                    // simply gets no searchable configuration.
                    if (searchManager != null)
                    {
                        SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                }
                catch (Exception ex)
                {
                    ErrorLogger.log(ex);
                }

                // Set icon color contrast according to background color in setting
                if (ColorUtil.contrastColor(Color.parseColor(context.settings.theme.ActionBarBgColor)) == Color.WHITE)
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                }
                else
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
            else
            {
                searchItem.setVisible(false);
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Tapping refresh while a load is pending or running does nothing; a new task starts only when
     * none exists or the last one has reached FINISHED. Every item, refresh included, is still
     * passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_refresh:

                if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED)
                {
                    loadTask = new LoadAccountTask();
                    loadTask.execute();
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Card listing account actions; its header shows the user's name and avatar when signed in.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2
    {
        /**
         * Rebuilt from scratch on every call to c(), so the rows always reflect the module state
         * at that moment.
         */
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

        public AccountCard(Context context)
        {
            super(context);
        }

        @Override
        protected AccountCardHeader a()
        {
        	AccountCardHeader header = new AccountCardHeader(this.m());
        	if (!forumModule.isSignedIn() || TextUtils.isEmpty(forumModule.user.userName))
        	{
        		header.a(getString(R.string.account));
        	}
        	else
        	{
        		header.a(forumModule.user.userName);
        		header.imageUrl = forumModule.user.avatarUrl;
        	}
            return header;
        }

        @Override
        protected void b()
        {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c> c()
        {        	
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            // Sign in
            if (!forumModule.isSignedIn())
            {
	            AccountItem signIn = new AccountItem(this);
	            signIn.title = getString(R.string.sign_in);
	            // The action key must match one of the strings compared in AccountItem's click
	            // handler, or the tap does nothing.
	            signIn.actionKey =  "SIGNIN";
	            signIn.iconId = R.drawable.ic_person_grey600_18dp;
	            items.add(signIn);
            }

            // Sign up
            if (!forumModule.isSignedIn()
            		&& forumModule.config != null
            		&& forumModule.config.allowSignUp != null
            		&& forumModule.config.allowSignUp.equals("1"))
            {
	            AccountItem signUp = new AccountItem(this);
	            signUp.title = getString(R.string.sign_up);
	            signUp.actionKey =  "SIGNUP";
	            signUp.iconId = R.drawable.ic_person_grey600_18dp;
	            items.add(signUp);
            }

            // Message
            if (forumModule.isSignedIn() 
            		&& forumModule.supportsMessages())
            {
	            AccountItem message = new AccountItem(this);
	            message.title = getString(R.string.messages);
	            message.actionKey = "MESSAGE";
	            message.iconId = R.drawable.ic_message_grey600_18dp;
	            items.add(message);
            }
            
            // Conversation
            if (forumModule.isSignedIn() 
            		&& forumModule.supportsConversations())
            {
	            AccountItem conversation = new AccountItem(this);
	            conversation.title = getString(R.string.conversations);
	            conversation.actionKey = "CONVERSATION";
	            conversation.iconId = R.drawable.ic_message_grey600_18dp;
	            items.add(conversation);
            }
                       
            // Profile
            if (forumModule.isSignedIn())
            {
	            AccountItem profile = new AccountItem(this);
	            profile.title = getString(R.string.profile);
	            profile.actionKey = "PROFILE";
	            profile.iconId = R.drawable.ic_account_circle_grey600_48dp;
	            items.add(profile);
            }
            
            // Sign out
            if (forumModule.isSignedIn())
            {
            	AccountItem signout = new AccountItem(this);
            	signout.title = getString(R.string.sign_out);
            	signout.actionKey = "SIGNOUT";
            	signout.iconId = R.drawable.ic_person_grey600_18dp;
	            items.add(signout);
            }
            
            return items;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c baseItem, View view)
        {
            TextView tvLabel = (TextView) view.findViewById(R.id.row_label);
            TextView tvValue = (TextView) view.findViewById(R.id.row_value);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
            AccountItem item = (AccountItem) baseItem;

            tvLabel.setText(item.title);
            tvValue.setText(item.subtitle);
            ivIcon.setImageResource(item.iconId);
            // Tints every row icon the same blue at alpha 200 of 255, whatever the drawable's own
            // colour.
            ivIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d()
        {
        	if (context.settings.theme.PrimaryBgColor.equals("DARK"))
        	{
        		return R.layout.forum_account_cardwithlist_item_dark;
        	}
        	else
        	{
                return R.layout.forum_account_cardwithlist_item_light;
        	}
        }

        /**
         * Header that loads an avatar into its image view, or a theme-matched default when no URL
         * is set.
         */
        public class AccountCardHeader extends it.gmariotti.cardslib.library.a.i
        {
        	public String imageUrl;
        	
            public AccountCardHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view)
            {
                if (view == null) {
                    return;
                }

                SimpleDraweeView ivIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (ivIcon != null)
                {
                    try
                    {
                	    // An empty or null URL loads the bundled default avatar that matches the
                	    // theme instead of hiding the image.
                	    if (TextUtils.isEmpty(imageUrl))
                	    {
                		    if (context.settings.theme.PrimaryBgColor.equals("DARK"))
                            {
                			    com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                			            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark)).a());
                			    builder.d_3 = false;
                			    ivIcon.setController(builder.a(ivIcon.getController()).c());
                            }
                		    else
                		    {
                			    com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                			            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light)).a());
                			    builder.d_3 = false;
                			    ivIcon.setController(builder.a(ivIcon.getController()).c());
                		    }
                	    }
                	    else
                	    {
	    		            com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
	    		                    .a(ImageRequestBuilder.a(Uri.parse(imageUrl)).a());
	    		            builder.d_3 = false;
	    		            ivIcon.setController(builder.a(ivIcon.getController()).c());
                	    }
                    }
                    catch (Exception ex) 
                    { 
                    	ErrorLogger.log(ex);
                    }
                }

                TextView tvTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (tvTitle != null)
                {
                    tvTitle.setText(A);
                    
                    // Title colour follows the same "DARK" rule as the layouts, read from the
                    // app's colour resources.
                    if (context.settings.theme.PrimaryBgColor.equals("DARK"))
                    {
                    	tvTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    }
                    else
                    {
                    	tvTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * A row carrying its label, optional value text, icon resource and the action key that its
         * click listener dispatches on.
         */
        public class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3
        {
            public String title;
            public String subtitle;
            public String actionKey;
            public int iconId;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 card)
            {
                super(card);

                // Every row gets this listener in its constructor. It compares the tapped row's
                // action key against fixed strings, and an unmatched key does nothing.
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {

                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c card) {
                        AccountItem caItem = (AccountItem) card;
                        // equals is called on the key, so a row with a null key would throw; every
                        // row built in c() sets one.
                        if (caItem.actionKey.equals("MESSAGE"))
                        {
		                	Intent myIntent = new Intent(context, ForumMessageActivity.class);
		                	myIntent.putExtra("ARG_MODULE_ID", moduleId);
		                	context.startActivity(myIntent);
                        }
                        else if (caItem.actionKey.equals("CONVERSATION"))
                        {
		                	Intent myIntent = new Intent(context, ForumConversationActivity.class);
		                	myIntent.putExtra("ARG_MODULE_ID", moduleId);
		                	context.startActivity(myIntent);
                        }
                        else if (caItem.actionKey.equals("SETTINGS"))
                        {
		                	Intent myIntent = new Intent(context, ForumSettingsActivity.class);
		                	myIntent.putExtra("ARG_MODULE_ID", moduleId);
		                	context.startActivity(myIntent);
                        }
                        else if (caItem.actionKey.equals("PEOPLE"))
                        {
		                	Intent myIntent = new Intent(context, ForumPeopleActivity.class);
		                	myIntent.putExtra("ARG_MODULE_ID", moduleId);
		                	context.startActivity(myIntent);
                        }
                        else if (caItem.actionKey.equals("PROFILE"))
                        {
                        	// Sign-in is checked again because the state can change between
                        	// building the card and tapping the row. The profile screen receives
                        	// the signed-in user's name and id.
                        	if (forumModule.isSignedIn())
                        	{
		                		Intent myIntent = new Intent(context, ForumProfileActivity.class);
		                		myIntent.putExtra("ARG_MODULE_ID", moduleId);
		                		myIntent.putExtra("ARG_USER_NAME", forumModule.user.userName);
		                    	myIntent.putExtra("ARG_USER_ID", forumModule.user.userId);
		                		context.startActivity(myIntent);
                        	}
                        }
                        else if (caItem.actionKey.equals("SIGNIN"))
                        {
		                	Intent myIntent = new Intent(context, ForumSignInActivity.class);
		                	myIntent.putExtra("ARG_MODULE_ID", moduleId);
		                	// Started through the host activity with request code 3, so the result
		                	// goes to the activity's onActivityResult rather than being routed to
		                	// this fragment.
		                	getActivity().startActivityForResult(myIntent, 3);
                        }
                        else if (caItem.actionKey.equals("SIGNUP"))
                        {
		                	Intent myIntent = new Intent(context, ForumSignUpActivity.class);
		                	myIntent.putExtra("ARG_MODULE_ID", moduleId);
		                	// Sign-up is also started through the activity, with request code 7.
		                	getActivity().startActivityForResult(myIntent, 7);
                        }
                        else if (caItem.actionKey.equals("SIGNOUT"))
                        {
		                	// Asks for confirmation first; the "no" button has no listener, so it
		                	// only dismisses the dialog.
		                	new AlertDialog.Builder(getActivity())
							    .setIcon(android.R.drawable.ic_dialog_alert)
							    .setMessage(getString(R.string.sign_out_prompt))
							    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
							    {
							        @Override
							        public void onClick(DialogInterface dialog, int which) 
							        {
							            // The user and both stored credentials are cleared before
							            // the background sign-out so a later load finds nothing to
							            // sign back in with. The menu reload that follows casts
							            // the host to MainActivity, so this requires that host.
							            forumModule.user = null;
							            context.forumSessions.setUsername(forumModule, null);
							            context.forumSessions.setPassword(forumModule, null);
							            // signout
							            SignOutTask signOutTask = new SignOutTask();
							            // Store sign-out and cache clearing run in the task, off
							            // the click handler.
							            signOutTask.execute();
							            // reload menu
							            ((MainActivity)getActivity()).reloadMenu();
							        }
							    })
							    .setNegativeButton(getString(R.string.no), null)
							    .show();
                        	
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Card with forum-wide actions: People when allowed, and Statistics in every case.
     */
    public final class ForumCard extends it.gmariotti.cardslib.library.prototypes.a_2
    {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

        public ForumCard(Context context)
        {
            super(context);
        }

        @Override
        protected ForumCardHeader a()
        {
        	ForumCardHeader header = new ForumCardHeader(this.m());
    		// Only the title is set; imageUrl is never assigned, so ForumCardHeader hides its
    		// icon.
    		header.a(getString(R.string.forum));
            return header;
        }

        @Override
        protected void b()
        {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c> c()
        {        	
            // Example: showPeople "0" and signed out gives only Statistics; the same config signed
            // in gives People, Statistics; a restricted module never gets People.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            // People
            if (forumModule.config != null
            		&& !forumModule.isRestricted()
            		&& ((forumModule.config.showPeople != null 
            				&& forumModule.config.showPeople.equals("1"))
            				|| forumModule.isSignedIn()))
            {
	            ForumItem people = new ForumItem(this);
	            people.title = getString(R.string.people);
	            people.actionKey = "PEOPLE";
	            people.iconId = R.drawable.ic_group_grey600_48dp;
	            items.add(people);
            }

            
            // Statistics
            ForumItem statistics = new ForumItem(this);
            statistics.title = getString(R.string.statistics);
            statistics.actionKey = "STATISTICS";
            statistics.iconId = R.drawable.ic_view_list_grey600_18dp;
            items.add(statistics);
            
            return items;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c baseItem, View view)
        {
            TextView tvLabel = (TextView) view.findViewById(R.id.row_label);
            TextView tvValue = (TextView) view.findViewById(R.id.row_value);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
            ForumItem item = (ForumItem) baseItem;

            tvLabel.setText(item.title);
            tvValue.setText(item.subtitle);
            ivIcon.setImageResource(item.iconId);
            ivIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d()
        {
        	if (context.settings.theme.PrimaryBgColor.equals("DARK"))
        	{
        		return R.layout.forum_account_cardwithlist_item_dark;
        	}
        	else
        	{
                return R.layout.forum_account_cardwithlist_item_light;
        	}
        }

        /**
         * Same header layout as the account card, but with no default avatar.
         */
        public class ForumCardHeader extends it.gmariotti.cardslib.library.a.i
        {
        	public String imageUrl;
        	
            public ForumCardHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view)
            {
                if (view == null) {
                    return;
                }

                SimpleDraweeView ivIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (ivIcon != null)
                {
                	// With no image URL the icon view is set to GONE rather than showing a
                	// placeholder.
                	if (TextUtils.isEmpty(imageUrl))
                	{
                		ivIcon.setVisibility(View.GONE);
                	}
                	else
                	{
	                    try
	                    {
	    		            com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
	    		                    .a(ImageRequestBuilder.a(Uri.parse(imageUrl)).a());
	    		            builder.d_3 = false;
	    		            ivIcon.setController(builder.a(ivIcon.getController()).c());
	                    }
	                    catch (Exception ex) 
	                    { 
	                    	ErrorLogger.log(ex);
	                    }
                	}
                }

                TextView tvTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (tvTitle != null)
                {
                    tvTitle.setText(A);
                    
                    if (context.settings.theme.PrimaryBgColor.equals("DARK"))
                    {
                    	tvTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    }
                    else
                    {
                    	tvTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Forum row; its listener handles only STATISTICS and PEOPLE, and any other key does
         * nothing.
         */
        public class ForumItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3
        {
            public String title;
            public String subtitle;
            public String actionKey;
            public int iconId;

            public ForumItem(it.gmariotti.cardslib.library.a.b_2 card)
            {
                super(card);

                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {

                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c card) {
                        ForumItem caItem = (ForumItem) card;
                        if (caItem.actionKey.equals("STATISTICS"))
                        {
		                	Intent myIntent = new Intent(context, ForumStatisticsActivity.class);
		                	myIntent.putExtra("ARG_MODULE_ID", moduleId);
		                	context.startActivity(myIntent);
                        }
                        else if (caItem.actionKey.equals("PEOPLE"))
                        {
		                	Intent myIntent = new Intent(context, ForumPeopleActivity.class);
		                	myIntent.putExtra("ARG_MODULE_ID", moduleId);
		                	context.startActivity(myIntent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads what the account page needs. runInBackground does the store calls, while onPreExecute
     * and onPostExecute touch the views.
     */
    private final class LoadAccountTask extends BackgroundTask
    {       
        @Override
        protected Object runInBackground()
        {
            return loadAccount();
        }

        /**
         * Each step runs only when its data is missing. Example: on first open with saved
         * credentials and an expired session it calls loadConfig, signIn, then loadUser; on a
         * refresh with config and user present it calls nothing. It returns true unless a step
         * throws, which is logged and gives false.
         */
        private Boolean loadAccount()
        {
        	try
        	{
        		// Fetch the forum config once
        		if (forumModule.config == null)
        		{
        			// Loaded by module id through the store; this method assumes the store fills
        			// the module's config.
        			context.accountStore.loadConfig(moduleId);
        		}
        		
        		// Sign in only once
        		if (forumModule.user == null)
        		{
        			// Stored credentials are used only when the store reports no valid session; a
        			// valid session goes straight to loadUser.
        			if (!context.accountStore.hasValidSession())
        			{
		        		// sign in
		    	    	String userName = context.forumSessions.getUsername(forumModule);
		    	    	String password = context.forumSessions.getPassword(forumModule);
		    			context.accountStore.signIn(userName, password);
        			}
    			
	        		// Refresh User
        			context.accountStore.loadUser(moduleId);
        		}
        		
        		return true;
        	}
        	catch (Exception ex)
        	{
        		ErrorLogger.log(ex);
        	}
            
            return false;
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // If the view is already gone, the exception is logged and the load still runs.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
            	ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPostExecute(Object result)
        {
        	// The task can finish after the fragment is detached. In that case getString and
        	// getActivity below would fail, so nothing is updated.
        	if (!AccountFragment.this.isAdded())
        		return;
        	
            // Fresh cards are built on each completion from whatever config and user the module
            // now holds. A view that already has a card takes the other branch instead of setCard.
            AccountCard card = new AccountCard(context);
            card.A();
            if (accountCardView.getCard() == null)
            {
            	accountCardView.setCard(card);
            }
            else
            {
            	accountCardView.a(card);
            }
            accountCardView.setVisibility(View.VISIBLE);
            
            ForumCard forumCard = new ForumCard(context);
            forumCard.A();
            if (forumCardView.getCard() == null)
            {
            	forumCardView.setCard(forumCard);
            }
            else
            {
            	forumCardView.a(forumCard);
            }
            forumCardView.setVisibility(View.VISIBLE);
            // The menu's search follows the config and the user that were loaded.
            getActivity().invalidateOptionsMenu();
            
            try
            {
	            // The fragment can be added yet have no view, so the fade is skipped rather than
	            // throwing.
	            if (getView() != null)
	            {
	                // Fade out the progress bar.
	                final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
	                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
	                // The listener hides the bar once the fade ends.
	                fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
	                progressBar.startAnimation(fadeOut);
	            }
            }
            catch (Exception ex)
            {
            	ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onCancelled()
        {

        }
    }

    /**
     * Completes the progress fade begun in onPostExecute.
     */
    final class ProgressHideListener implements Animation.AnimationListener
    {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Remove the progress bar.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }
    }

    /**
     * Signs the module out through the store. The credentials and the module's user were already
     * cleared by the dialog before this runs.
     */
    private final class SignOutTask extends BackgroundTask
    {
    	private boolean success;
    	
        @Override
        protected Object runInBackground()
        {
        	// Both caches are cleared after the call whether signOut reported success or not.
        	success = context.accountStore.signOut(moduleId);
        	context.accountStore.cachedForumUser = null;
        	context.accountStore.cachedForumToken = null;
            return null;
        }

        @Override
        protected void onPreExecute()
        {
        	
        }

        @Override
        protected void onPostExecute(Object result)
        {
        	try
        	{
        		// Nothing else is done after completion; the guard only returns early when the
        		// fragment has been detached.
        		if (!isAdded())
        			return;
        	}
        	catch (Exception ex)
        	{
        		ErrorLogger.log(ex);
        		return;
        	}
        }

        @Override
        protected void onCancelled()
        {

        }
    }
    
	@Override
	public boolean onQueryTextChange(String newText)
	{
    	// Returning false leaves the search view's own text-change handling, such as suggestions,
    	// in place.
    	return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// The query goes to the search activity together with the module id. Returning true tells
		// the search view the submit was handled, so it does not launch its own search intent.
		Intent myIntent = new Intent(context, ForumSearchActivity.class);
		myIntent.putExtra("ARG_MODULE_ID", moduleId);
		myIntent.putExtra("ARG_SEARCH_QUERY", query);
		context.startActivity(myIntent);
		// Collapses the search field once the search screen is launched.
		searchItem.collapseActionView();

		return true;
	}

	@Override
	public boolean onClose()
	{
		// Returning false keeps the search view's default close behaviour of clearing and
		// collapsing the field.
		return false;
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);	
		
		// Request code 111 starts a new load whatever the result code, and replaces loadTask even
		// while an earlier load is still running. Other request codes only reach the superclass.
		switch (requestCode)
		{
			case 111:
				loadTask = new LoadAccountTask();
				loadTask.execute();
				break;
		}
	}
}
