// Stand-in for the NiftyNotification library: how a notice comes into view. The stand-in shows
// every notice without animation.
package com.gitonway.lee.niftynotification.lib;

public enum Effects {
    /**
     * Only effect here; the library has several.
     */
    thumbSlider
}
