/*
 * Finds the activity the app's manifest lists under MAIN with the LAUNCHER category, starts it
 * with that same intent, and prints the visible view tree. start resolves the activity, builds it
 * through its start-up lifecycle and then lets the main looper run for one simulated second so
 * that posted work can land before printing. print walks the window's decor view depth-first. It
 * writes a line only for views that carry an id from the app's own resources or that show text,
 * and it indents children beneath those lines.
 */
package org.cyberel.sing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (see README): launches the manifest's MAIN/LAUNCHER activity the way a phone does and
 * prints what the screen shows. Left out of the test run; `-Dtest=Launch` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // setPackage limits resolution to this app's own activities, so no other installed
        // launcher entry can match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If nothing matches, get(0) on the empty list throws, so the run fails before any
        // activity is built.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException when the manifest's class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through its start-up lifecycle until it is resumed and
        // visible.
        Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();
        // idleFor moves the looper clock forward one second and runs every message due in that
        // span, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Returning before the child loop skips a hidden view's whole subtree, not just its own
        // line.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app package's id space, are looked up. For example,
        // 0x7f0a0012 >>> 24 is 0x7f, while 0x01020002 >>> 24 is 1 and gives an empty id, so
        // framework ids are never looked up.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Containers without an app id are not printed and keep the same indent, so their children
        // line up under the nearest printed ancestor.
        if (!id.isEmpty() || view instanceof TextView) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String hint = view instanceof TextView && ((TextView) view).getHint() != null ? " (" + ((TextView) view).getHint() + ")" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + hint);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, giving a depth-first listing.
            for (int child = 0; child < ((ViewGroup) view).getChildCount(); child++) {
                print(((ViewGroup) view).getChildAt(child), indent);
            }
        }
    }
}
