/*
 * Gives each forum test the Robolectric application and the server's data, loaded fresh from
 * stubs/forum.properties. It also provides helpers that drive the main looper until background
 * work has landed, and that read and tap a card's rows. A test edits data and then calls
 * startServer; the server is stopped after every test that started one.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battle.cats.R;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** The app, and the forum server stand-in with its data, which a test may change before it starts it. */
public abstract class ForumTestCase
{
    protected ApplicationContext app;
    protected Properties data;
    private ForumServer server;

    @Before
    public void readData() throws IOException
    {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        data = ForumServer.read("stubs/forum.properties");
    }

    /** Starts the server on the port of the settings' forum address. */
    protected void startServer() throws IOException
    {
        // Uri.getPort returns -1 when the address names no port.
        server = new ForumServer(Uri.parse(app.settings.forumUrl).getPort(), data);
    }

    @After
    public void stopServer()
    {
        // Tests that never start the server leave this null.
        if (server != null)
        {
            server.stop();
        }
    }

    /** Runs the main looper's tasks, as the background tasks post them, until the condition holds. */
    protected static void await(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        // Running what is already queued before the first check means a condition that holds at
        // once costs no waiting.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The title of a card's header. */
    protected static String title(View card)
    {
        return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
    }

    /** The labels of a card's rows, below its header. */
    protected static List<String> rows(View card)
    {
        List<String> labels = new ArrayList<String>();
        // Child 0 is the header, so a card with three children gives the labels of children 1 and
        // 2.
        for (int i = 1; i < ((ViewGroup) card).getChildCount(); i++)
        {
            labels.add(((TextView) ((ViewGroup) card).getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    /** Taps the card's row with this label. */
    protected static void tap(View card, String label)
    {
        ((ViewGroup) card).getChildAt(1 + rows(card).indexOf(label)).performClick();
    }
}
