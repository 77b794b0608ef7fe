package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/** Stand-in for the card library's card view: shows the card set on it, header above rows. */
public class CardViewNative extends LinearLayout
{
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard()
    {
        return card;
    }

    public void setCard(a_2 card)
    {
        this.card = card;
        card.a(this);
    }

    /** Shows another card in place of the one shown. */
    public void a(a_2 card)
    {
        setCard(card);
    }
}
