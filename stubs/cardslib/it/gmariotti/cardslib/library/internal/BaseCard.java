// Stand-in for the cardslib card library: a part of a card drawn from the app's own inner layout.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseCard {
    protected final Context mContext;
    private final int innerLayout;

    protected BaseCard(Context context, int innerLayout) {
        this.mContext = context;
        this.innerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    /** Called by CardView each time the inner layout has been inflated into it. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
