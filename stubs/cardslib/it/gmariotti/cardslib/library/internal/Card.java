// Stand-in for the cardslib card library: the model of one card (header, expand area, the view
// that toggles it, and the listeners told when it expands or collapses). CardView draws it.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected final Context mContext;
    private CardHeader header;
    private CardExpand expand;
    private ViewToClickToExpand viewToClickToExpand;
    private OnExpandAnimatorStartListener onExpandStart;
    private OnExpandAnimatorEndListener onExpandEnd;
    private OnCollapseAnimatorStartListener onCollapseStart;

    public Card(Context context) {
        this.mContext = context;
    }

    public void addCardHeader(CardHeader header) {
        this.header = header;
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public void addCardExpand(CardExpand expand) {
        this.expand = expand;
    }

    public CardExpand getCardExpand() {
        return expand;
    }

    public void setViewToClickToExpand(ViewToClickToExpand viewToClickToExpand) {
        this.viewToClickToExpand = viewToClickToExpand;
    }

    public ViewToClickToExpand getViewToClickToExpand() {
        return viewToClickToExpand;
    }

    public void setOnExpandAnimatorStartListener(OnExpandAnimatorStartListener listener) {
        this.onExpandStart = listener;
    }

    public void setOnExpandAnimatorEndListener(OnExpandAnimatorEndListener listener) {
        this.onExpandEnd = listener;
    }

    public void setOnCollapseAnimatorStartListener(OnCollapseAnimatorStartListener listener) {
        this.onCollapseStart = listener;
    }

    /** Called by CardView around showing and hiding the expand area. */
    public void onExpandStart() {
        if (onExpandStart != null) {
            onExpandStart.onExpandStart(this);
        }
    }

    public void onExpandEnd() {
        if (onExpandEnd != null) {
            onExpandEnd.onExpandEnd(this);
        }
    }

    public void onCollapseStart() {
        if (onCollapseStart != null) {
            onCollapseStart.onCollapseStart(this);
        }
    }

    public interface OnExpandAnimatorStartListener {
        void onExpandStart(Card card);
    }

    public interface OnExpandAnimatorEndListener {
        void onExpandEnd(Card card);
    }

    public interface OnCollapseAnimatorStartListener {
        void onCollapseStart(Card card);
    }
}
