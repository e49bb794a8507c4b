package com.talsara.fluiido.callbacks;

public class CallRequestCallback {
    private String callerId;
    private String callerPrice;
    private String callerName;
    private String callerEmail;
    private String listenerImage;
    /**
     * Kept as given; no format is checked.
     */
    private String userBalance;
    /**
     * Arguments run caller id, caller name, caller price, caller email, which is not the field
     * order. All are strings, so swapping two mixes up their values without an error.
     */
    public CallRequestCallback(String callerId, String callerName , String callerPrice, String callerEmail, String listenerImage, String userBalance) {
        this.callerId = callerId;
        this.callerName = callerName;
        this.callerPrice = callerPrice;
        this.callerEmail = callerEmail;
        this.listenerImage = listenerImage;
        this.userBalance=userBalance;
    }
    public String getCallerId() {
        return callerId;
    }
    public String getCallerPrice() {
        return callerPrice;
    }
    public String getCallerName() {
        return callerName;
    }
    public String getCallerEmail() {
        return callerEmail;
    }
    public String getListenerImage() {
        return listenerImage;
    }
    public String getUserBalance() {
        return userBalance;
    }
}
