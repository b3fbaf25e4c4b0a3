/*
 * Stand-in for cardslib's CardViewNative: shows a CardWithList's header layout and one child
 * layout per list object, calling the card's setup methods, and hands row taps to the item's
 * listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private CardWithList mCard;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return mCard;
    }

    public void setCard(Card card) {
        // Accepts only a CardWithList, because any other Card fails the cast, while cardslib's
        // view shows any Card.
        mCard = (CardWithList) card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(mCard.getCardHeader().getInnerLayout(), this, false);
        mCard.getCardHeader().setupInnerViewElements(header);
        addView(header);
        for (final CardWithList.ListObject child : mCard.getChildren()) {
            View row = mCard.setupChildView(child, inflater.inflate(mCard.getChildLayoutId(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (child.getOnItemClickListener() != null) {
                        child.getOnItemClickListener().onItemClick(child);
                    }
                }
            });
            addView(row);
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
