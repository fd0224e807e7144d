/*
 * Runs the launcher start path once and prints the first screen's class and visible text. The
 * assertion on the class only checks that a fresh install with no permissions lands on
 * RecommendLockActivity.
 */
package com.lanbetra.applock_plug_in;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.activity.RecommendLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches Splash as Android's launcher does on a fresh install, follows it to the
 * screen the user lands on, and prints that screen with its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheProgram() {
        // The MAIN action with the LAUNCHER category matches the intent a launcher icon sends.
        Splash splash = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building the landed activity from Splash's forwarded intent inflates its real layout and
        // gives it the same extras.
        Activity landed = Robolectric.buildActivity(RecommendLockActivity.class, next).setup().get();
        // The supplier never returns true, so this idles the main looper for the full five seconds
        // and lets background loads post their results before the text is read.
        TestApps.idleUntil(() -> false);

        List<String> text = new ArrayList<>();
        visibleText(landed.getWindow().getDecorView(), text);
        System.out.println("Splash opened " + next.getComponent().getClassName());
        System.out.println("Visible text: " + text);
        assertEquals(RecommendLockActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void visibleText(View view, List<String> out) {
        // Views that are GONE or INVISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count too. Empty labels are left out, and text is
        // collected depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
