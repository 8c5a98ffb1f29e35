/*
 * Opens every DetailActivity fragment index from 0 through FRAGMENT_PAY, and each of the four
 * MainActivity tabs, under Robolectric after a StandIn login. For each screen, open runs the
 * activity's setup and then walks its view tree with wordless, which lists the ids of visible
 * entries a user could not read. Problems are collected into one list rather than stopping at the
 * first, so a single run reports every broken screen. The test asserts at the end that the list is
 * empty.
 */
package com.obsalor.qiutuijianand;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obsalor.qiutuijianand.activity.DetailActivity;
import com.obsalor.qiutuijianand.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/** Every screen opens from DetailActivity, and every tab of MainActivity, against the stand-in, with a word on each entry. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs before the test so that screens needing a session find the ticket that StandIn.login
     * stores.
     */
    @Before
    public void logIn() throws Exception {
        StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "secret1");
    }

    /**
     * The same intent goes to every fragment index, so it carries each of these id spellings set
     * to "1", along with fixed values for the other extras.
     */
    private static Intent extras(Intent intent) {
        for (String key : new String[]{"id", "key_id", "JobsId", "jobs_id", "JOBID", "DeleRecId", "dele_rec_id"}) {
            intent.putExtra(key, "1");
        }
        return intent.putExtra("title", "标题").putExtra("corp_name", "公司").putExtra("money", "0")
                .putExtra("type", "1").putExtra("data", "金额：0元").putExtra("optype", "1")
                .putExtra("urls", new String[]{""}).putExtra("index", 0).putExtra("data_type", 1)
                .putExtra("data_id", "0");
    }

    /**
     * Catches any Throwable from setup, the waits or the view walk, and records it under the
     * screen's name, so the loops in the test go on to the next screen.
     */
    private static void open(ActivityController<?> controller, List<String> failures, String name) {
        try {
            controller.setup();
            StandIn.await(() -> true);
            // Pauses 300 ms of real time so that work started by setup on other threads can
            // progress before the view tree is read.
            Thread.sleep(300);
            StandIn.await(() -> true);
            List<String> blank = new ArrayList<>();
            // The controller's type is a wildcard, so get() is cast to Activity to reach its
            // window and start the walk from the decor view.
            wordless(((android.app.Activity) controller.get()).getWindow().getDecorView(), blank);
            if (!blank.isEmpty()) {
                failures.add(name + ": without a word: " + blank);
            }
        } catch (Throwable t) {
            StringWriter w = new StringWriter();
            t.printStackTrace(new PrintWriter(w));
            String[] lines = w.toString().split("\n");
            // Keeps the first four lines of the stack trace. The Math.min matters for short
            // traces: copyOf(lines, 4) on a 2-line array would pad with nulls, which would show up
            // as "null" in the message.
            failures.add(name + ": " + String.join("\n", java.util.Arrays.copyOf(lines, Math.min(4, lines.length))));
        }
    }

    /** Shown entries a user can't read: a tappable view or input field with no word, an image button with no image. */
    private static void wordless(android.view.View v, List<String> blank) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are turned into entry
        // names; for example, 0x7f0a0012 >>> 24 is 0x7f. NO_ID (-1) and framework ids report "?".
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "?";
        // CompoundButton extends TextView, so this check must come before the TextView branch;
        // checkboxes, radios and switches pass without any text.
        if (v instanceof android.widget.CompoundButton) {
            return;
        } else if (v instanceof android.widget.TextView) {
            android.widget.TextView t = (android.widget.TextView) v;
            // A label with no click listener is never reported, even when it is empty. Only
            // clickable views, EditTexts and Buttons count as entries.
            boolean entry = v.hasOnClickListeners() || v instanceof android.widget.EditText || v instanceof android.widget.Button;
            // Text made only of whitespace counts as empty, but a non-empty hint is enough to
            // pass.
            if (entry && t.getText().toString().trim().isEmpty() && (t.getHint() == null || t.getHint().length() == 0)) {
                blank.add(id);
            }
        } else if (v instanceof android.widget.ImageView) {
            // An image entry fails only when it is clickable and has neither a drawable nor a
            // background.
            if (v.hasOnClickListeners() && ((android.widget.ImageView) v).getDrawable() == null && v.getBackground() == null) {
                blank.add(id);
            }
        } else if (v instanceof android.view.ViewGroup) {
            // A clickable ViewGroup is not reported itself; only its children are checked.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                wordless(((android.view.ViewGroup) v).getChildAt(i), blank);
            }
        } else if (v.hasOnClickListeners()) {
            blank.add(id);
        }
    }

    @Test
    public void everyScreenAndTabOpensWithWordsOnItsEntries() {
        List<String> failures = new ArrayList<>();
        // The bound is inclusive, so FRAGMENT_PAY itself is opened too.
        for (int index = 0; index <= DetailActivity.FRAGMENT_PAY; index++) {
            Intent intent = extras(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class))
                    .putExtra("fragment_index", index);
            open(Robolectric.buildActivity(DetailActivity.class, intent), failures, "fragment_index " + index);
        }
        for (int tab = 0; tab < 4; tab++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("goto", tab);
            open(Robolectric.buildActivity(MainActivity.class, intent), failures, "tab " + tab);
        }
        // The assertion message is every failure joined with newlines, so a red run shows all of
        // them at once.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
