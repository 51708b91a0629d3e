package org.cyberel.sing;

import static org.cyberel.sing.Screens.next;
import static org.cyberel.sing.Screens.tap;
import static org.cyberel.sing.Screens.waitForToast;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookWithoutFriendsTest {

    @ClassRule
    public static final GameServerRule SERVER = new GameServerRule("--without-facebook-friends");

    @After
    public void settle() {
        Screens.settle();
    }

    @Test
    public void noFriendsShowsItsToastAndReturnsToTheMenu() {
        SingMeApplication.setRegId(null);
        CreateGame menu = FacebookTest.facebookLogin();
        tap(menu, R.id.find_freinds_button);
        FbFriends friends = next(menu, FbFriends.class);
        waitForToast("No Facebook friends found");
        next(friends, CreateGame.class);
    }
}
