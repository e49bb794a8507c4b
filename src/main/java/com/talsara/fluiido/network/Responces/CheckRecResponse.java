/*
 * Holds a reply that adds customer and shopper IDs, values named for a card (type, last four
 * digits, expiry month and year) and a wallet balance to the inherited error flag and message.
 * Each value stays the String received; nothing is parsed or checked.
 */
package com.talsara.fluiido.network.Responces;

import com.google.gson.annotations.SerializedName;

public class CheckRecResponse extends CommonResponse {

    @SerializedName("CustomerID")
    private String customerId;
    @SerializedName("CardType")
    private String cardType;
    @SerializedName("Last4Digit")
    private String last4Digit;
    @SerializedName("ExpYear")
    private String expYear;
    @SerializedName("ExpMonth")
    private String expMonth;
    @SerializedName("ShopperID")
    private String shopperId;
    /**
     * Gson matches this field only to the JSON key spelled exactly as in the annotation, so the
     * getter returns null when the body uses any other spelling.
     */
    @SerializedName("WallteBalance")
    private String walletBalance;

    public String getWalletBalance() {
        return walletBalance;
    }

    public String getShopperId() {
        return shopperId;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLast4Digit() {
        return last4Digit;
    }

    public String getCustomerId() {
        return customerId;
    }
}
