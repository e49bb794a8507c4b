// Stand-in for the cardslib card library: the part of a card shown only while it is expanded.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class CardExpand extends BaseCard {

    public CardExpand(Context context, int innerLayout) {
        super(context, innerLayout);
    }
}
