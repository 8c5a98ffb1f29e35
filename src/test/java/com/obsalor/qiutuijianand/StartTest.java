/*
 * Checks that the Robolectric application is MyApplication, that MainActivity launched with no
 * extras shows MainFragment, and that a "goto" extra of 2 selects tab 2 and shows CircleFragment.
 */
package com.obsalor.qiutuijianand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obsalor.qiutuijianand.activity.MainActivity;
import com.obsalor.qiutuijianand.fragment.main.CircleFragment;
import com.obsalor.qiutuijianand.fragment.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Takes the first fragment in the support fragment manager's list; the assertions depend on
     * that being the fragment the tab shows.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void launcherOpensOnPositionsTabAndGotoPicksTab() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof MainFragment);

        // The same "goto" extra is what ScreensTest uses to open tabs 0 to 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("goto", 2);
        MainActivity circle = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(2, circle.getCurrentTab());
        assertTrue(shown(circle) instanceof CircleFragment);
    }
}
