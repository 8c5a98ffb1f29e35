/*
 * Launches the main activity under Robolectric and prints each tab's visible text as an indented
 * tree. main calls StandIn.get() first, then runs this class's single test through JUnitCore,
 * prints any failure traces and exits with 0 on success, 1 otherwise. If the tabs started another
 * screen, that screen is started and printed as well.
 */
package com.obsalor.qiutuijianand;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalor.qiutuijianand.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the API stand-in, launches the launcher activity under
 * Robolectric and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    public static void main(String[] args) throws Exception {
        StandIn.get();
        // Running this class through JUnitCore lets the Robolectric runner set up the Android
        // environment that launch needs.
        Result result = new JUnitCore().run(AppRunner.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab = 0; tab < 4; tab++) {
            activity.selectTab(tab);
            Screens.settle();
            // A header per tab separates the printed trees.
            System.out.println("== " + activity.getClass().getSimpleName() + ", tab " + tab + " ==");
            print(activity.getWindow().getDecorView(), "");
        }
        // Only the first started Intent is taken, if there is one.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            android.app.Activity login = Screens.start(com.obsalor.qiutuijianand.activity.DetailActivity.class, next);
            // The opened screen is labelled with its class and the title extra of the Intent that
            // opened it.
            System.out.println("== opened by it: " + login.getClass().getSimpleName() + " \"" + next.getStringExtra("title") + "\" ==");
            print(login.getWindow().getDecorView(), "");
        }
    }

    private static void print(View v, String indent) {
        // A hidden view hides its whole subtree, since its children are never visited.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each level of depth adds two spaces of indent.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
