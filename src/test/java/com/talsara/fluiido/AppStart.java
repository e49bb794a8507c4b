/*
 * Launches the app's entry screen under Robolectric against the local portal server. It then
 * builds each activity that the current one started, one after another, until a screen starts
 * nothing, and prints that last screen's visible texts. TestSupport.portal() runs first so that
 * the portal.url property is already set when SplashActivity is created.
 */
package com.talsara.fluiido;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talsara.fluiido.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the portal stand-in on a local port, SplashActivity launched under
 * Robolectric, the started activities followed to the login screen, and what it shows printed.
 * Run it alone with -Dtest=AppStart; its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Portal stand-in: " + TestSupport.portal().getBaseUrl());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // Each following screen is built with the exact Intent it was started with, so its extras
        // carry through; the last screen built is the one that started nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("Started: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
        System.out.print(TestSupport.texts(activity.getWindow().getDecorView()));
    }
}
