// Stand-in for the CreditCardGuide library: the card the user entered. The expiry year has two
// digits (27 for 2027).
package movile.com.creditcardguide.model;

public class CreditCardPaymentMethod {
    private final IssuerCode issuerCode;
    private final String creditCardName;
    private final String creditCardNumber;
    private final int expireMonth;
    private final int expireYear;
    private final String securityCode;

    public CreditCardPaymentMethod(IssuerCode issuerCode, String creditCardName, String creditCardNumber, int expireMonth, int expireYear, String securityCode) {
        this.issuerCode = issuerCode;
        this.creditCardName = creditCardName;
        this.creditCardNumber = creditCardNumber;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
        this.securityCode = securityCode;
    }

    public IssuerCode getIssuerCode() {
        return issuerCode;
    }

    public String getCreditCardName() {
        return creditCardName;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public int getExpireMonth() {
        return expireMonth;
    }

    public int getExpireYear() {
        return expireYear;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
