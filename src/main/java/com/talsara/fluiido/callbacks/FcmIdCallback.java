/*
 * Carries one fcmId string, set once in the constructor and read back by getFcmId.
 */
package com.talsara.fluiido.callbacks;

/**
 * fcm id callback
 */
public class FcmIdCallback {
    private String fcmId;

    public FcmIdCallback(String fcmId) {
        this.fcmId = fcmId;
    }

    public String getFcmId() {
        return fcmId;
    }
}
