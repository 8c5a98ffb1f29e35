package com.obsalor.qiutuijianand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obsalor.qiutuijianand.activity.DetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helper: drives screens as a user does, and lets the stand-in's answers arrive. */
public final class Screens {

    private Screens() {
    }

    /** Starts the app's launcher on one of its tabs (0 positions, 1 HR, 2 circle, 3 me). */
    public static Activity tab(int index) throws Exception {
        return start(com.obsalor.qiutuijianand.activity.MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.obsalor.qiutuijianand.activity.MainActivity.class).putExtra("goto", index));
    }

    /** Opens DetailActivity on a screen, with extras given as key, value pairs. */
    public static DetailActivity open(int index, Object... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("fragment_index", index).putExtra("title", "");
        return (DetailActivity) start(DetailActivity.class, intent, extras);
    }

    public static Activity start(Class<? extends Activity> type, Intent intent, Object... extras) throws Exception {
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) v);
            } else if (v instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) v);
            } else {
                intent.putExtra((String) extras[i], (String) v);
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets requests in flight finish and their answers reach the screen. */
    public static void settle() throws Exception {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(60);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Hands the screen a city as the city list returns it (request code 1). */
    public static void pickCity(DetailActivity a, String id, String name) throws Exception {
        for (String[] field : new String[][]{{"cityID", id}, {"city", name}}) {
            java.lang.reflect.Field f = com.obsalor.qiutuijianand.fragment.CitySelectFragment.ResultData.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(com.obsalor.qiutuijianand.fragment.CitySelectFragment.getResultData(), field[1]);
        }
        result(a, 1, null);
    }

    /** Hands the screen the job type Java as the position list returns it (request code 2). */
    public static void pickJava(DetailActivity a) throws Exception {
        com.obsalor.qiutuijianand.fragment.PositionSelectFragment.storeData(a, "Industry1_id", "4010101");
        com.obsalor.qiutuijianand.fragment.PositionSelectFragment.storeData(a, "Industry1_name", "Java");
        result(a, 2, null);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses Enter in the field as a keyboard does, a key down then a key up. */
    public static void enter(Activity a, int id) throws Exception {
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            a.findViewById(id).dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_ENTER));
        }
        Thread.sleep(300);
        settle();
    }

    public static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All the texts the window shows, one a line. */
    public static String shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    private static String shown(android.view.View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Hands the screen a result, as its activity does when a screen it started returns. */
    public static void result(DetailActivity a, int requestCode, Intent data) throws Exception {
        a.getSupportFragmentManager().getFragments().get(0).onActivityResult(requestCode, Activity.RESULT_OK, data);
        settle();
    }

    /** Picks the picture from the gallery through the picture button with that word, as a user does. */
    public static void pickPicture(DetailActivity a, String word, Intent picked) throws Exception {
        tap(a, word);
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "相册");
        org.junit.Assert.assertEquals(Intent.ACTION_GET_CONTENT, next(a).getAction());
        result(a, org.elnetra.utils.fragment.UpLoadingBitmapFragment.REQUEST_CODE_GALLERY, picked);
    }

    /** The next activity the given one started. */
    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Taps the shown text as a user does: the innermost clickable view under it takes the touch (the
     * text, a view around it, or one it is drawn over), or else its list row.
     */
    public static void tap(Activity a, String text) throws Exception {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Taps the shown text in a dialog, as in a screen. */
    public static void tap(android.app.Dialog d, String text) throws Exception {
        tap(d.getWindow().getDecorView(), text);
    }

    private static void tap(android.view.View root, String text) throws Exception {
        android.view.View v = shownText(root, text);
        if (v == null) {
            throw new AssertionError("not shown: " + text + "\n" + shown(root));
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int x = at[0] + v.getWidth() / 2;
        int y = at[1] + v.getHeight() / 2;
        while (!v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView)) {
            android.view.ViewGroup parent = (android.view.ViewGroup) v.getParent();
            android.view.View under = parent;
            for (int i = parent.indexOfChild(v) - 1; i >= 0 && under == parent; i--) {
                android.view.View hit = hit(parent.getChildAt(i), x, y);
                under = hit == null ? parent : hit;
            }
            v = under;
        }
        if (v.isClickable()) {
            v.performClick();
        } else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    /** The innermost shown clickable view at the point within v, or null. */
    private static android.view.View hit(android.view.View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (!v.isShown() || x < at[0] || x >= at[0] + v.getWidth() || y < at[1] || y >= at[1] + v.getHeight()) {
            return null;
        }
        for (int i = v instanceof android.view.ViewGroup ? ((android.view.ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            android.view.View inner = hit(((android.view.ViewGroup) v).getChildAt(i), x, y);
            if (inner != null) {
                return inner;
            }
        }
        return v.isClickable() ? v : null;
    }

    private static android.view.View shownText(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = shownText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen the given one opened last, started as the user sees it. */
    public static DetailActivity follow(Activity a) throws Exception {
        Intent last = null;
        for (Intent i = next(a); i != null; i = next(a)) {
            last = i;
        }
        return (DetailActivity) start(DetailActivity.class, last);
    }

    /** The width of the picture an image view shows. */
    public static int pictureWidth(android.view.View image) {
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) image).getDrawable()).getBitmap().getWidth();
    }

    /** The first view of that type in the tree. */
    public static <T extends android.view.View> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
