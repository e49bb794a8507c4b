/*
 * Carries one selected flag, fixed in the constructor with no setter and read by getSelected.
 */
package com.talsara.fluiido.callbacks;

/**
 * language callback
 */
public class LanguageCallback {
    private boolean selected;

    public LanguageCallback(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }
}
