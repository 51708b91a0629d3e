/*
 * Tests the Settings screen reached from a logged-in menu: going back or closing, the sound toggle
 * and the file it keeps, changing the password on the account screen, logging out, the about pages
 * with their terms and policy, and the feedback e-mail. settings chains the LoginTest and
 * MainMenuTest helpers to open the screen for a player. soundFile reads the app's private
 * "singmesound" file. page fetches a URL over the network, so the tests check a page's content by
 * loading the URL the WebView's shadow recorded.
 */
package org.cyberel.sing;

import static org.cyberel.sing.Screens.alertMessage;
import static org.cyberel.sing.Screens.next;
import static org.cyberel.sing.Screens.nextIntent;
import static org.cyberel.sing.Screens.tap;
import static org.cyberel.sing.Screens.text;
import static org.cyberel.sing.Screens.type;
import static org.cyberel.sing.Screens.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.LoginJson;
import org.junit.ClassRule;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

    @ClassRule
    public static final GameServerRule SERVER = new GameServerRule();

    static Settings settings(String player) {
        CreateGame menu = MainMenuTest.menu(player);
        tap(menu, R.id.settings_button);
        return next(menu, Settings.class);
    }

    private static String soundFile(Settings settings) throws Exception {
        // getFileStreamPath resolves the name inside the app's private files directory, where
        // openFileOutput writes.
        try (InputStream in = new FileInputStream(settings.getFileStreamPath("singmesound"))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String page(String url) throws Exception {
        // Uses java.net directly; the WebView's shadow only records the URL, so the content has to
        // be fetched here.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void settingsOpensFromTheMenuAndLeadsBackOrCloses() {
        Settings settings = settings("ann");
        tap(settings, R.id.main_menu_button);
        // The menu button starts CreateGame while Settings stays open, so close can still be
        // tapped afterwards.
        next(settings, CreateGame.class);
        tap(settings, R.id.close_button);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void soundToggleIsKeptForTheNextStart() throws Exception {
        Settings settings = settings("ann");
        tap(settings, R.id.sounds_toggle_button);
        // The first tap turns sound off: the flag becomes 0 and the file holds "88888".
        assertEquals(0, SingMeApplication.getSound());
        assertEquals("88888", soundFile(settings));

        // Setting the flag back to on and launching again shows that start-up restores the off
        // state from the file.
        SingMeApplication.setSound(1);
        LoginTest.launch();
        assertEquals(0, SingMeApplication.getSound());

        tap(settings, R.id.sounds_toggle_button);
        assertEquals(1, SingMeApplication.getSound());
        // Turning sound on rewrites the file as "11111".
        assertEquals("11111", soundFile(settings));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLongerDoes() {
        Settings settings = settings("bob");
        tap(settings, R.id.account_button);
        SmsAccount account = next(settings, SmsAccount.class);
        assertEquals("bob", text(account, R.id.username_account));

        tap(account, R.id.save_and_close_button);
        // With the current password empty, this alert comes before any other check.
        assertEquals("Please enter your Current Password.", alertMessage());
        ShadowAlertDialog.reset();
        type(account, R.id.password_account, "bob123");
        type(account, R.id.new_password_account, "newbob");
        // The confirmation "newbbo" differs from "newbob", so the mismatch alert must appear.
        type(account, R.id.retype_password_account, "newbbo");
        tap(account, R.id.save_and_close_button);
        assertEquals("New and Confirm New Password must match.", alertMessage());

        ShadowAlertDialog.reset();
        type(account, R.id.password_account, "wrong");
        // New and confirmation now match, so the refusal comes from the wrong current password,
        // and the stored password below stays unchanged.
        type(account, R.id.retype_password_account, "newbob");
        tap(account, R.id.save_and_close_button);
        assertEquals("Wrong user name or password", alertMessage());
        assertEquals("bob123", SingMeApplication.getUserPassword());
        // Puts the right current password back; the new password field still holds "newbob".
        type(account, R.id.password_account, "bob123");

        type(account, R.id.retype_password_account, "newbob");
        tap(account, R.id.save_and_close_button);
        // A successful change goes back to the menu.
        next(account, CreateGame.class);
        assertEquals("bob", SingMeApplication.getmLoginJson().getUser_name());
        // Calls the login service directly with the old password, whose reply must carry an error.
        String refused = SING_ME_WEB_SERVICES.LOGIN_KEY.processEnum("bob", "bob123");
        assertNotNull(SING_ME_WEB_SERVICES.LOGIN_KEY.parseJSONString(refused, LoginJson.class).getError());
    }

    @Test
    public void logOutClearsTheSavedLoginSoTheNextStartShowsTheForm() {
        Settings settings = settings("cat");
        tap(settings, R.id.account_button);
        SmsAccount account = next(settings, SmsAccount.class);
        tap(account, R.id.logout_and_close_button);
        // The toast confirms the logout before the login screen opens.
        waitForToast("You have logged out");
        Sing_meActivity login = next(account, Sing_meActivity.class);
        assertNotNull(login.findViewById(R.id.login_button));
        // The form is shown and the container is absent, the reverse of a start with a saved
        // token.
        assertNull(login.findViewById(R.id.container));
    }

    @Test
    public void aboutShowsTheSiteWithTermsAndPolicy() throws Exception {
        Settings settings = settings("dan");
        tap(settings, R.id.about_button);
        AboutUs about = next(settings, AboutUs.class);
        assertEquals("http://www.karaoke-quiz.example", text(about, R.id.sms_web_site));

        tap(about, R.id.terms_and_condition_button);
        Terms terms = next(about, Terms.class);
        // The shadow records the URL the terms WebView was asked to load.
        String termsUrl = shadowOf((WebView) terms.findViewById(R.id.ts_and_cs_webview)).getLastLoadedUrl();
        assertTrue(page(termsUrl).contains("Terms and conditions"));

        tap(about, R.id.policy_button);
        Policy policy = next(about, Policy.class);
        String policyUrl = shadowOf((WebView) policy.findViewById(R.id.ts_and_cs_webview)).getLastLoadedUrl();
        assertTrue(page(policyUrl).contains("Privacy policy"));

        // Closing the about screen starts the menu again.
        tap(about, R.id.close_about_button);
        next(about, CreateGame.class);
    }

    @Test
    public void feedbackSendsAnEmail() {
        Settings settings = settings("ann");
        tap(settings, R.id.feedback_button);
        Intent email = nextIntent(settings);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The recipient is passed as a string array extra.
        assertArrayEquals(new String[] {"feedback@app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
