/*
 * Shows a forum module's statistics in one list card, and picks dark or light layouts from the
 * theme setting. When the activity is created, the fragment reads the module id from its
 * arguments, hides the card and the empty message, and starts a LoadStatisticsTask. The refresh
 * menu item and an activity result with request code 111 start the task again. The task shows the
 * progress bar, loads the module config if it is missing, fetches the statistics, and turns each
 * non-null count into a label/value item. StatisticsCard turns those items into StatisticsRow
 * entries, drawn with a shortened value and a tinted icon.
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.helper.ColorUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.util.BackgroundTask;
import com.battle.cats.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Cast from the application context in onCreate. Theme settings and the account store are
	 * reached through it, so it must be set before onCreateView and every later step.
	 */
	protected ApplicationContext appContext;
	
	/**
	 * Read from the ARG_MODULE_ID argument in onActivityCreated. Bundle.getLong gives 0 when that
	 * key is absent.
	 */
	protected long moduleId;
	/**
	 * Its config field decides whether fetchStatistics must load the configuration before asking
	 * for statistics.
	 */
	private ForumModule module;    
    /**
     * Found in the activity's view hierarchy, not in the fragment's own view. It stays hidden
     * until a load yields at least one item.
     */
    private CardViewNative card;
	private TextView emptyView;
	/**
	 * The most recent load. The refresh item replaces it only once it is null or finished.
	 */
	private LoadStatisticsTask loadTask;

    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the refresh item never appears.
		setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only an exact match on the string DARK picks the dark layout; any other value, including
        // another letter case, gets the light one. Inflating with a null root means no layout
        // params come from the container.
        if(appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_statistics_light, null);
        }
		return view;
	}

    @Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after the activity's layout exists, because card and emptyView
        // are found through getActivity() rather than the fragment view.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        module = appContext.accountStore.getForumModule(moduleId);
        
        card = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        card.setVisibility(View.GONE);
        
        emptyView = (TextView)getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // The first load always starts here, whatever task state existed before.
        loadTask = new LoadStatisticsTask();
        loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// Any failure, such as an ActionBarBgColor that Color.parseColor cannot read, is logged
		// and leaves the icon from the menu resource.
		try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            int color = Color.parseColor(appContext.settings.theme.ActionBarBgColor);

            // The white icon is used when ColorUtil.contrastColor returns white for the bar color;
            // any other result gets the black icon.
            if (ColorUtil.contrastColor(color) == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh: {
	            // A task that is still running is left alone, so tapping refresh during a load
	            // does nothing.
	            if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
	                loadTask = new LoadStatisticsTask();
	                loadTask.execute();
	            }
                break;
            }
		}
		// The refresh case does not return true itself; the result always comes from the
		// superclass.
		return super.onOptionsItemSelected(item);
    }
	
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 reloads. Unlike the refresh item, it starts a new task even while
		// one is still running.
		switch (requestCode)
		{
			case 111: {
                loadTask = new LoadStatisticsTask();
                loadTask.execute();
				break;
			}
		}
    }
	
    /**
     * A new instance is made for each load rather than reused. Its hooks show the progress bar,
     * fetch, and then update the card or the empty view.
     */
    private final class LoadStatisticsTask extends BackgroundTask
    {
         /* (non-Javadoc)
          * @see com.wellaren.util.BackgroundTask#onPreExecute()
          */
         @Override
         protected final void onPreExecute()
         {
         	try
 	        {
 		        // Looked up in the fragment's own view. If that lookup fails, the exception is
 		        // logged and loading goes on without a visible spinner.
 		        ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
 				progress.setVisibility(View.VISIBLE);
 	        }
 	        catch (Exception ex)
 	        {
 	        	ErrorLogger.log(ex);
 	        }
         }
         
         /* (non-Javadoc)
          * @see com.wellaren.util.BackgroundTask#runInBackground()
          */
         @Override
         protected final Object runInBackground()
         {
             // Yields either a ServiceResult or null. onPostExecute treats null the same as an
             // unsuccessful result.
             return fetchStatistics();
         }
         
     	/**
     	 * Loads the forum configuration if needed, then fetches the statistics.
     	 */
         private ServiceResult<ForumStatistics> fetchStatistics() {
             try {
                 // The configuration is loaded only when config is unset; afterwards each refresh
                 // makes just the statistics call.
                 if (module.config == null) {
                     appContext.accountStore.loadConfig(moduleId);
                 }
                 return appContext.accountStore.getStatistics(moduleId);
             } catch (Exception ex) {
                 // An exception from either call becomes null, so the user sees the empty message
                 // with no toast.
                 ErrorLogger.log(ex);
                 return null;
             }
         }

         @SuppressWarnings("unchecked")
		@Override
         protected final void onPostExecute(Object ret)
         {
         	ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>)ret;
         	List<StatisticsItem> items;
         	
         	// The fragment may have been detached while the task ran, and then getString and
         	// getActivity cannot be relied on. The result is dropped, and the progress bar is left
         	// as it is.
         	if (!isAdded())
         	{
         		return;
         	}

         	// A null result, a false success flag or missing data all show the empty view. A toast
         	// is added only when the server message is non-empty.
         	if (serviceResult == null || !serviceResult.success || serviceResult.data == null)
         	{
         		card.setVisibility(View.GONE);
            	emptyView.setVisibility(View.VISIBLE);       		
         		
         		if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0)
                 {
                     Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
                 }
         	}
         	else
     		{
                 // A default-locale DecimalFormat groups digits: under an English locale a count
                 // of 1234567 shows as 1,234,567.
                 DecimalFormat formatter = new DecimalFormat();
         		items = new ArrayList<StatisticsItem>();
         		
         		// Each of the six counters becomes a row only when non-null, in a fixed order. For
         		// example, if only totalPosts and totalOnline are set, the card gets two rows,
         		// posts first, then online.
         		if (serviceResult.data.totalThreads != null)
         		{
         			StatisticsItem item = new StatisticsItem();
     				item.label = getString(R.string.total_threads);
     				item.value = formatter.format(serviceResult.data.totalThreads);
     				items.add(item);
         		}
         		if (serviceResult.data.totalPosts != null)
         		{
         			StatisticsItem item = new StatisticsItem();
     				item.label = getString(R.string.total_posts);
     				item.value = formatter.format(serviceResult.data.totalPosts);
     				items.add(item);
         		}
         		if (serviceResult.data.totalMembers != null)
         		{
         			StatisticsItem item = new StatisticsItem();
     				item.label = getString(R.string.total_members);
     				item.value = formatter.format(serviceResult.data.totalMembers);
     				items.add(item);
         		}
         		if (serviceResult.data.activeMembers != null)
         		{
         			StatisticsItem item = new StatisticsItem();
     				item.label =  getString(R.string.active_members);
     				item.value = formatter.format(serviceResult.data.activeMembers);
     				items.add(item);
         		}
         		if (serviceResult.data.totalOnline != null)
         		{
         			StatisticsItem item = new StatisticsItem();
     				item.label = getString(R.string.total_online);
     				item.value = formatter.format(serviceResult.data.totalOnline);
     				items.add(item);
         		}
         		if (serviceResult.data.guestOnline != null)
         		{
         			StatisticsItem item = new StatisticsItem();
     				item.label = getString(R.string.guest_online);
     				item.value = formatter.format(serviceResult.data.guestOnline);
     				items.add(item);
         		}
         		
            	// A successful response with all six counters null is handled like a failure,
            	// except that no toast is shown.
            	if (items.size() > 0)
            	{
            		// A fresh card is built for each load. The first one is attached with setCard;
            		// once the view already holds a card, later ones are passed to card.a instead.
            		StatisticsCard statisticsCard = new StatisticsCard(appContext);
                    statisticsCard.items = items;
                    statisticsCard.A();
                    
            		if (card.getCard() == null) {
                        card.setCard(statisticsCard);
                    } else {
                        card.a(statisticsCard);
                    }
            		
            		card.setVisibility(View.VISIBLE);
                	emptyView.setVisibility(View.GONE);
            	}
            	else
            	{
            		card.setVisibility(View.GONE);
                	emptyView.setVisibility(View.VISIBLE);
            	}
     		}
            
            // Runs after success and after failure alike. The bar fades out, and
            // HideProgressListener hides it when the animation ends.
            try
			{
				// Guards against a fragment whose view is already gone, so findViewById is not
				// called on null.
				if (getView() != null)
				{
					ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOutAnimation.setAnimationListener(new HideProgressListener(progress));
					progress.startAnimation(fadeOutAnimation);				
				
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
         }

         /* (non-Javadoc)
          * @see com.wellaren.util.BackgroundTask#onCancelled()
          */
         @Override
         protected final void onCancelled()
         {
         }
    }

    /**
     * items must be assigned before the card is built, because c reads it to create one row per
     * item.
     */
    public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        List<StatisticsItem> items;
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> cards;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            final StatisticsHeaderCard header = new StatisticsHeaderCard(m());
            header.a(ForumStatisticsFragment.this.getString(R.string.statistics));
            return header;
        }

        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
            /**
             * When null or empty, the header icon is hidden; otherwise it is parsed as a URI and
             * loaded.
             */
            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
            	// Each lookup is null-checked, so a header layout that lacks the icon or the title
            	// id just skips that part.
            	if (view != null) {
            		// Find ImageView
                    SimpleDraweeView ico =(SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico!=null) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                            	// The controller is built from an image request for the parsed URI
                            	// and is given the view's current controller. A failure here is
                            	// logged, and the title is still set below.
                            	com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                            	        .a(ImageRequestBuilder.a(Uri.parse(imageUrl)).a());
                            	builder.d_3 = false;
                                ico.setController(builder.a(ico.getController()).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    
                    // ------------------------------------------------
                    // Set title
                    TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (mTitleView!=null) {
                        mTitleView.setText(A);
                        // The title color follows the same DARK string match that picks the
                        // layouts.
                        if(appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                            mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
            	}
            }
        }
        
        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
        	// Rebuilds the row list from items on every call. Each row copies the item's label and
        	// value and shares one list icon; an empty items list yields no rows.
        	cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();
        	
            for (StatisticsItem item : items) {
                StatisticsRow subCard = new StatisticsRow(this);
                subCard.label = item.label;
                subCard.value = item.value;
                subCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cards.add(subCard);
            }
            
	        return cards;
        }
        
        /**
         * Row model holding the text and icon that the card's a(cardModel, view) override draws.
         */
        public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;
            
            /**
             * @param parentCard parent Card
             */
            public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                
                // Show the full value in a toast
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
                	@Override
                	public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c card) {
                        StatisticsRow subCard = (StatisticsRow) card;
                		Toast.makeText(appContext, subCard.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        
        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c cardModel, View view) {
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView ico = (ImageView) view.findViewById(R.id.icon);

            StatisticsRow subCard = (StatisticsRow)cardModel;
            labelView.setText(subCard.label);
            // Values longer than 20 characters are cut. A 25-character value shows its first 19
            // characters plus "...", 22 characters in all; a value of exactly 20 is shown whole.
            if (subCard.value.length() > 20) {
            	valueView.setText(subCard.value.substring(0, 19) + "...");
            } else {
            	valueView.setText(subCard.value);
            }
            ico.setImageResource(subCard.iconRes);
            // Every row icon gets the same blue tint at alpha 200, whatever the theme.
            ico.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }
        
        @Override
        public final int d() {
            if(appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }
    }
    
    
    /**
	* Hides the progress bar once its animation ends.
	*
	*/
   final class HideProgressListener implements Animation.AnimationListener 
   {
       /**
        * The bar given at construction; of the three callbacks, only the end one acts on it.
        */
       private ProgressBar progressBar;
       
       public HideProgressListener(ProgressBar progressBar)
       {
           this.progressBar = progressBar;
       }

       public void onAnimationEnd(Animation animation) 
       {
			// An animation does not change a view's visibility, so without this call the bar would
			// still be visible when the fade-out ends.
			progressBar.setVisibility(View.GONE);
       }
   
       public void onAnimationRepeat(Animation animation) 
       {
       }
   
       public void onAnimationStart(Animation animation) 
       {
       }
		
   }
}
