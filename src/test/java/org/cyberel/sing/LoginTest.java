/*
 * Drives the login screen and what follows it against the server that GameServerRule sets up. The
 * tests cover form contents, the start sound and its off switch, good and bad logins, start-up
 * with a saved token, registration, the password reminder and C2DM registration broadcasts. launch
 * and logIn are reused by other test classes as entry points. logIn types both fields, taps Login
 * and follows to CreateGame, failing if another screen opens. Effects on the server are checked by
 * searching the request log text from SERVER.requests() for fragments.
 */
package org.cyberel.sing;

import static org.cyberel.sing.Screens.alertMessage;
import static org.cyberel.sing.Screens.next;
import static org.cyberel.sing.Screens.tap;
import static org.cyberel.sing.Screens.text;
import static org.cyberel.sing.Screens.type;
import static org.cyberel.sing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTest {

    /**
     * As a ClassRule the server is set up once for this class and shared by all its tests.
     */
    @ClassRule
    public static final GameServerRule SERVER = new GameServerRule();

    /**
     * Each call builds a fresh activity with no intent extras and runs it to resumed.
     */
    static Sing_meActivity launch() {
        return Robolectric.buildActivity(Sing_meActivity.class).setup().get();
    }

    static CreateGame logIn(String name, String password) {
        Sing_meActivity login = launch();
        type(login, R.id.username_account, name);
        type(login, R.id.password_account, password);
        tap(login, R.id.login_button);
        // next fails on its class assertion if a screen other than CreateGame starts, and times
        // out after 30 seconds if none starts.
        return next(login, CreateGame.class);
    }

    @Test
    public void firstStartShowsTheLoginForm() {
        Sing_meActivity login = launch();
        assertEquals("", text(login, R.id.username_account));
        assertEquals("", text(login, R.id.password_account));
        assertEquals("Login", text(login, R.id.login_button));
        assertEquals("Register", text(login, R.id.register_button));
        assertEquals("Forgot password", text(login, R.id.forgot_password));
        assertNotNull(login.findViewById(R.id.login_facebook_button));
    }

    @Test
    public void startPlaysItsSoundUnlessSoundsWereTurnedOff() throws Exception {
        assertTrue(startSoundPlayed(launch()));
        // Writes the same content the app writes when sounds are switched off (SettingsTest
        // expects "88888").
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("singmesound", Context.MODE_PRIVATE)) {
            out.write("88888".getBytes());
        }
        // Setting the in-memory flag back to on means the silence that follows can only come from
        // the start screen reading the file.
        SingMeApplication.setSound(1);
        assertFalse(startSoundPlayed(launch()));
    }

    private static boolean startSoundPlayed(Sing_meActivity start) {
        // Reads the sound manager's mSoundPool field by reflection; the pool's shadow records
        // which raw resources were played.
        SoundPool pool = ReflectionHelpers.getField(((SingMeApplication) start.getApplication()).getSoundManager(), "mSoundPool");
        return shadowOf(pool).wasResourcePlayed(R.raw.blue);
    }

    @Test
    public void goodLoginOpensTheMainMenuWithNameAndCoins() {
        CreateGame menu = logIn("ann", "ann123");
        assertEquals("ann", text(menu, R.id.user_name));
        // The leading space is part of the text the coins view shows.
        assertEquals(" 500", text(menu, R.id.user_coins));
        // Matches the whole logged request line: method, URL and the sent form fields.
        assertTrue(SERVER.requests().contains("POST https://www.songquiz.example/SMS/login.php [key=ann123, uname=ann]"));
    }

    @Test
    public void emptyPasswordOpensUsernamePassword() {
        Sing_meActivity login = launch();
        type(login, R.id.username_account, "ann");
        tap(login, R.id.login_button);
        // The only assertion is inside next, which requires UsernamePassword to be the screen
        // started.
        next(login, UsernamePassword.class);
    }

    @Test
    public void wrongPasswordOpensUsernamePassword() {
        Sing_meActivity login = launch();
        type(login, R.id.username_account, "ann");
        type(login, R.id.password_account, "wrong");
        tap(login, R.id.login_button);
        next(login, UsernamePassword.class);
    }

    @Test
    public void laterStartLogsInWithTheSavedToken() {
        // This first login leaves the token behind that the second launch relies on.
        logIn("bob", "bob123");
        Sing_meActivity start = launch();
        // No login form is inflated on a start with a saved token; the container layout is shown
        // instead, and that screen moves on to CreateGame by itself.
        assertNull(start.findViewById(R.id.login_button));
        assertNotNull(start.findViewById(R.id.container));
        CreateGame menu = next(start, CreateGame.class);
        assertEquals("bob", text(menu, R.id.user_name));
    }

    /** Fills in the register form from the login screen and taps Register. */
    private static void register(String name, String password, String email) {
        Sing_meActivity login = launch();
        tap(login, R.id.register_button);
        Register register = next(login, Register.class);
        type(register, R.id.username_account, name);
        type(register, R.id.password_account, password);
        type(register, R.id.user_email_account, email);
        tap(register, R.id.register_button);
    }

    @Test
    public void registeringShowsTheServersMessageAndThePlayerCanLogIn() {
        register("zoe", "zoe123", "zoe@example.com");
        assertEquals("Welcome zoe! You can log in now.", alertMessage());
        // Only the uname fragment is checked, as proof that the registration request went out.
        assertTrue(SERVER.requests().contains("uname=zoe"));
        assertEquals("zoe", text(logIn("zoe", "zoe123"), R.id.user_name));
    }

    @Test
    public void registeringWithABadEmailShowsItsDialogAndSendsNothing() {
        register("yan", "yan123", "yan-at-example");
        // A malformed address is refused before any request, which the next line checks by finding
        // no uname=yan in the log.
        assertEquals("Please enter a valid email address.", alertMessage());
        assertFalse(SERVER.requests().contains("uname=yan"));
    }

    @Test
    public void forgotPasswordGetsTheServersMessageOrItsError() {
        Sing_meActivity login = launch();
        tap(login, R.id.forgot_password);
        ForgotPassword forgot = next(login, ForgotPassword.class);
        type(forgot, R.id.user_email_auto_complete, "ann@example.com");
        tap(forgot, R.id.send_email_with_password);
        assertEquals("A reminder of your password has been sent to ann@example.com", alertMessage());

        // Clearing the recorded dialogs makes alertMessage wait for the second attempt's alert
        // instead of returning the first one again.
        ShadowAlertDialog.reset();
        type(forgot, R.id.user_email_auto_complete, "nobody@example.museum");
        tap(forgot, R.id.send_email_with_password);
        assertEquals("No player has the e-mail address nobody@example.museum", alertMessage());
    }

    @Test
    public void pushRegistrationIdIsSentByTheNextLogin() {
        // Builds a registration result broadcast aimed at the app's category, carrying the id that
        // the next login must send.
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory("org.cyberel.sing").putExtra("registration_id", "push-4711");
        RuntimeEnvironment.getApplication().sendBroadcast(registration);
        // Idling the main looper delivers the broadcast to its receiver before logging in.
        shadowOf(Looper.getMainLooper()).idle();
        CreateGame menu = logIn("cat", "cat123");
        // Waiting for the game list gives the login's background requests time to reach the server
        // before the log is searched.
        waitFor("the game list", () -> ((ListView) menu.findViewById(R.id.game_list)).getAdapter() != null);
        // Passing the request log as the message shows the whole log when the check fails.
        assertTrue(SERVER.requests(), SERVER.requests().contains("reg_id=push-4711"));
    }

    @Test
    public void pushRegistrationErrorShowsItsToast() {
        // A stale id is set first so the final assertNull shows that the error broadcast clears
        // it.
        SingMeApplication.setRegId("old");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory("org.cyberel.sing").putExtra("error", "ACCOUNT_MISSING"));
        shadowOf(Looper.getMainLooper()).idle();
        // endsWith allows for text in front of the explanation in the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("There is no Google account on the phone. Please open the account manager and add a Google account."));
        assertNull(SingMeApplication.getRegId());
    }
}
