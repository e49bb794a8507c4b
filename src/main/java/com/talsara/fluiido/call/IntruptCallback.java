/*
 * Carries one boolean flag, set once in the constructor and read through getInterrupt.
 */
package com.talsara.fluiido.call;

public class IntruptCallback {
    private boolean interrupt;
    public IntruptCallback(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public boolean getInterrupt() {
        return interrupt;
    }
}
