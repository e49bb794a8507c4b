/*
 * Carries one hasUnread flag, fixed at construction and read through getHasUnread.
 */
package com.talsara.fluiido.callbacks;

public class UnReadMsgCallback {

    private boolean hasUnread;

    public UnReadMsgCallback(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }

    public boolean getHasUnread() {
        return hasUnread;
    }
}
