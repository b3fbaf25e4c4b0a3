/*
 * Stand-in for cardslib's Card (it.gmariotti.cardslib), which no registry serves: a card with a
 * context and a header. Only the members this app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;
    protected CardHeader mCardHeader;

    public Card(Context context) {
        mContext = context;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }
}
