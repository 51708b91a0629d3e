/*
 * Runs the friend search against a server started once for the whole class with
 * --without-facebook-friends, and checks that an empty friend list shows its toast and returns the
 * user to the menu screen.
 */
package org.cyberel.sing;

import static org.cyberel.sing.Screens.next;
import static org.cyberel.sing.Screens.tap;
import static org.cyberel.sing.Screens.waitForToast;

import org.junit.ClassRule;
import org.junit.Test;

public class FacebookWithoutFriendsTest extends AppTest {

    @ClassRule
    public static final GameServerRule SERVER = new GameServerRule("--without-facebook-friends");

    @Test
    public void noFriendsShowsItsToastAndReturnsToTheMenu() {
        CreateGame menu = FacebookTest.facebookLogin();
        tap(menu, R.id.find_freinds_button);
        FbFriends friends = next(menu, FbFriends.class);
        waitForToast("No Facebook friends found");
        next(friends, CreateGame.class);
    }
}
