// Stand-in for the CreditCardGuide library: kinds of payment.
package movile.com.creditcardguide.model;

public class PaymentMethod {

    public enum Type {
        CREDIT_CARD
    }
}
