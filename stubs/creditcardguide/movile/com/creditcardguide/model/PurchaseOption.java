// Stand-in for the CreditCardGuide library: one way to pay offered by the card form (kind, issuer,
// number of installments).
package movile.com.creditcardguide.model;

public class PurchaseOption {
    private final PaymentMethod.Type type;
    private final IssuerCode issuerCode;
    private final int installments;

    public PurchaseOption(PaymentMethod.Type type, IssuerCode issuerCode, int installments) {
        this.type = type;
        this.issuerCode = issuerCode;
        this.installments = installments;
    }

    public PaymentMethod.Type getType() {
        return type;
    }

    public IssuerCode getIssuerCode() {
        return issuerCode;
    }

    public int getInstallments() {
        return installments;
    }
}
