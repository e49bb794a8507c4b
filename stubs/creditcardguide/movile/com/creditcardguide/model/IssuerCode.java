// Stand-in for the CreditCardGuide library: card issuers (the "flag" the user picks).
package movile.com.creditcardguide.model;

public enum IssuerCode {
    MASTERCARD, VISAELECTRON, VISACREDITO, AMEX, DINERS, NUBANK, AURA, ELO, HIPERCARD, OTHER
}
