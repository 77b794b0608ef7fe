package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** Stand-in for the card library's card: a card made in a context. */
public abstract class b_2
{
    private final Context cardContext;

    protected b_2(Context context)
    {
        this.cardContext = context;
    }

    /** The card's context. */
    public Context m()
    {
        return cardContext;
    }
}
