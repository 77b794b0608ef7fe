package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card library's card with a list: its header a(), then one row per item of
 * c(), each the layout d() filled by a(item, view). A tap on a row goes to the item's listener.
 */
public abstract class a_2 extends b_2
{
    private i header;
    private List<c> rows;
    private boolean shadow = true;

    public a_2(Context context)
    {
        super(context);
    }

    protected abstract i a();

    /** Sets the card up, after the header is made. */
    protected abstract void b();

    protected abstract List<c> c();

    public abstract View a(c item, View view);

    public abstract int d();

    /** Whether the card casts a shadow. */
    public void a(boolean shadow)
    {
        this.shadow = shadow;
    }

    /** Makes the card: its header, its set-up, its items. */
    public void A()
    {
        header = a();
        b();
        rows = c();
    }

    /** Shows the card in the group, in place of what it showed. */
    public void a(ViewGroup group)
    {
        group.removeAllViews();
        group.setElevation(shadow ? 4 * m().getResources().getDisplayMetrics().density : 0);
        group.addView(header.a(group));
        for (final c item : rows)
        {
            View row = a(item, LayoutInflater.from(m()).inflate(d(), group, false));
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (item instanceof a_3 && ((a_3) item).listener != null)
                    {
                        ((a_3) item).listener.a(item);
                    }
                }
            });
            group.addView(row);
        }
    }

    /** An item of the list. */
    public interface c
    {
    }

    /** An item of a card that a tap on its row is told to. */
    public static class a_3 implements c
    {
        private d listener;

        /**
         * The card is ignored here; the card library's list item keeps it as its parent.
         */
        public a_3(b_2 card)
        {
        }

        /** Sets the listener of taps on the item's row. */
        public void a(d listener)
        {
            this.listener = listener;
        }
    }

    /** Told of a tap on an item's row. */
    public interface d
    {
        void a(c item);
    }
}
