// Stand-in for the CreditCardGuide library: implemented by the activity holding a
// CreditCardFragment, which reports each page shown and the finished card.
package movile.com.creditcardguide;

import movile.com.creditcardguide.model.CreditCardPaymentMethod;

public interface ActionOnPayListener {
    void onChangedPage(CreditCardFragment.Step step);

    void onComplete(CreditCardPaymentMethod method, boolean createToken);
}
