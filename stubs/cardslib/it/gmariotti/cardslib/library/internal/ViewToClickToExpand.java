// Stand-in for the cardslib card library: names the view whose click toggles a card's expand area.
package it.gmariotti.cardslib.library.internal;

import android.view.View;

public class ViewToClickToExpand {
    private View view;

    public static ViewToClickToExpand builder() {
        return new ViewToClickToExpand();
    }

    /** Accepted for the callers' sake; the stand-in never highlights. */
    public ViewToClickToExpand highlightView(boolean highlight) {
        return this;
    }

    public ViewToClickToExpand setupView(View view) {
        this.view = view;
        return this;
    }

    public View getViewToClick() {
        return view;
    }
}
