// Stand-in for the cardslib card library: the always-visible top of a card.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class CardHeader extends BaseCard {

    public CardHeader(Context context, int innerLayout) {
        super(context, innerLayout);
    }
}
