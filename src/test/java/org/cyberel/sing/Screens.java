package org.cyberel.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app's screens as a person would: type, tap, wait, follow to the next screen. */
final class Screens {

    private Screens() {
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds:
     * background tasks post their results there.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another and gives its intent. */
    static Intent nextIntent(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the activity starts another, checks its class and starts it as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = nextIntent(from);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** How many rows a list has, once its adapter is set. */
    static int rowCount(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        waitFor("the list", () -> list.getAdapter() != null);
        return list.getAdapter().getCount();
    }

    /** The row of a list whose view with the given id shows the text, scrolled into view. */
    static View row(Activity activity, int listId, int textId, String text) {
        ListView list = activity.findViewById(listId);
        for (int position = 0; position < rowCount(activity, listId); position++) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            TextView shown = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(textId);
            if (shown != null && shown.getText().toString().equals(text)) {
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row of a list whose view with the given id shows the text. */
    static void pick(Activity activity, int listId, int textId, String text) {
        ListView list = activity.findViewById(listId);
        View row = row(activity, listId, textId, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an alert (not a progress dialog) and gives its message. */
    static String alertMessage() {
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Lets the background tasks a test started finish, so their results do not reach the next test. */
    static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
    }

    /** Connects or disconnects every network the phone knows. */
    static void network(Context context, NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(state);
        }
    }

    /** Pauses and resumes the screen, as when the phone's screen goes off and on. */
    static void pauseAndResume(Activity activity) {
        Instrumentation system = ReflectionHelpers.getField(activity, "mInstrumentation");
        system.callActivityOnPause(activity);
        system.callActivityOnResume(activity);
    }

    static void waitForToast(String text) {
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
