// Stand-in for the cardslib card library: a vertical layout showing a Card's header layout and,
// while expanded, its expand layout. A click on the card's view-to-click toggles the expand area;
// the card's listeners hear it (expand start, then end; collapse start). Set it up again with the
// same header layout and the header view (with its state) is kept.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

public class CardView extends LinearLayout {
    private Card card;
    private View headerView;
    private int headerLayout;
    private View expandView;
    private boolean expanded;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCard(Card card) {
        this.card = card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.getCardHeader() != null) {
            if (headerView == null || headerLayout != card.getCardHeader().getInnerLayout()) {
                removeView(headerView);
                headerLayout = card.getCardHeader().getInnerLayout();
                headerView = inflater.inflate(headerLayout, this, false);
                addView(headerView, 0);
            }
            card.getCardHeader().setupInnerViewElements(this, headerView);
        }
        removeView(expandView);
        expandView = null;
        if (card.getCardExpand() != null) {
            expandView = inflater.inflate(card.getCardExpand().getInnerLayout(), this, false);
            expandView.setVisibility(expanded ? VISIBLE : GONE);
            addView(expandView);
            card.getCardExpand().setupInnerViewElements(this, expandView);
        }
        if (card.getViewToClickToExpand() != null && card.getViewToClickToExpand().getViewToClick() != null) {
            card.getViewToClickToExpand().getViewToClick().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    doToggleExpand();
                }
            });
        }
    }

    public Card getCard() {
        return card;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void doToggleExpand() {
        if (expanded) {
            doCollapse();
        } else {
            doExpand();
        }
    }

    public void doExpand() {
        if (expanded || expandView == null) {
            return;
        }
        // Visibility flips at once with no animation, so the expand start and end listeners both
        // run inside this call. cardslib animates the expand and calls the end listener only when
        // the animation finishes.
        card.onExpandStart();
        expandView.setVisibility(VISIBLE);
        expanded = true;
        card.onExpandEnd();
    }

    public void doCollapse() {
        if (!expanded || expandView == null) {
            return;
        }
        // Here the expand area is hidden at once; cardslib collapses it with an animation.
        card.onCollapseStart();
        expandView.setVisibility(GONE);
        expanded = false;
    }
}
