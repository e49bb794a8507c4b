/*
 * Carries one paid flag, fixed in the constructor and read back through getPaid.
 */
package com.talsara.fluiido.callbacks;

/**
 * payment callback
 */
public class PaymentCallback {

    private boolean paid;

    public PaymentCallback(boolean paid) {
        this.paid = paid;
    }

    public boolean getPaid() {
        return paid;
    }
}
