package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the card library's card header: a title, shown in the header's layout. */
public class i
{
    private final Context headerContext;
    private final int layoutId;
    /** The title. */
    protected String A;

    public i(Context context, int layoutId)
    {
        this.headerContext = context;
        this.layoutId = layoutId;
    }

    /** Sets the title. */
    public void a(String title)
    {
        A = title;
    }

    /** Fills the header's inflated layout; a header that shows anything overrides it. */
    public void a(View view)
    {
    }

    /** The header's view for the card's group: its layout, filled by a(View). */
    public View a(ViewGroup group)
    {
        View view = LayoutInflater.from(headerContext).inflate(layoutId, group, false);
        a(view);
        return view;
    }
}
