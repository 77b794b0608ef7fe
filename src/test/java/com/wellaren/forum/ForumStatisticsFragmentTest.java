/*
 * Checks, under Robolectric, that ForumStatisticsActivity fills its statistics card with the forum
 * server's counts and hides the empty view, and that without a server it hides the card, shows the
 * empty view and toasts the unreachable message. Each test starts the server before open() or not
 * at all, then waits for the card or the empty view to turn visible before asserting.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battle.cats.R;
import com.wellaren.ForumTestCase;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest extends ForumTestCase
{
    private ForumStatisticsActivity activity;

    private void open()
    {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", app.settings.forumModuleId);
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
    }

    private View card()
    {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    private String value(int row)
    {
        // Child 0 of the card's group is its header, added ahead of the rows, so row 1 is the
        // first statistic.
        return ((TextView) ((ViewGroup) card()).getChildAt(row).findViewById(R.id.row_value)).getText().toString();
    }

    @Test
    public void showsTheStatisticsThatTheServerCounts() throws Exception
    {
        startServer();
        open();
        await(() -> card().getVisibility() == View.VISIBLE);
        assertEquals("Statistics", title(card()));
        // The forum gives no guest count, so that row is left out.
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online"), rows(card()));
        // Three thread entries by two distinct authors give Threads 3 and Active members 2; Posts
        // is the sum of the threads' post counts, and Online is 0 because no session has signed
        // in.
        assertEquals(Arrays.asList("3", "1,515", "3", "2", "0"),
                Arrays.asList(value(1), value(2), value(3), value(4), value(5)));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aLongValueIsShortenedAndATapShowsItWhole() throws Exception
    {
        // With thread.3 at 10^18 posts the total becomes 1,000,000,000,000,000,015, so the other
        // threads hold 15 posts; the sum still fits in a long.
        data.setProperty("thread.3", "alice,1000000000000000000");
        startServer();
        open();
        await(() -> card().getVisibility() == View.VISIBLE);
        // Only the first 19 characters of the grouped number are expected before the ellipsis.
        assertEquals("1,000,000,000,000,0...", value(2));
        tap(card(), "Posts");
        assertEquals("1,000,000,000,000,000,015", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheServerTheEmptyViewAndTheFailureShow()
    {
        open();
        await(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card().getVisibility());
        assertEquals(activity.getString(R.string.forum_unreachable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshLoadsAgain() throws Exception
    {
        open();
        await(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        startServer();
        // The server starts only after the first load has failed, so only this refresh can
        // succeed.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        await(() -> card().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // The action bar's blue takes the white icon.
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }
}
