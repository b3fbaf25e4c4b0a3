/*
 * Stand-in for cardslib's CardHeader: a header layout with a title, bound by
 * setupInnerViewElements once CardViewNative has inflated it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    protected int mInnerLayout;
    public String mTitle;

    public CardHeader(Context context, int innerLayout) {
        mInnerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    /**
     * Binds nothing here, so mTitle shows only if a subclass binds it; cardslib's version sets the
     * title text.
     */
    public void setupInnerViewElements(View view) {
    }
}
