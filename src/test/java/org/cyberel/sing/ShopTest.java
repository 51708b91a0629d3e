/*
 * Tests the shop reached from the menu and its coin store: buying an item with coins, the back
 * key, and coin packs that credit only once payment is reported. shop opens the shop from a
 * logged-in menu and requires its five rows. coinsOnTheServer logs in through the web service
 * directly to read the balance the server holds, independently of any screen.
 */
package org.cyberel.sing;

import static org.cyberel.sing.Screens.next;
import static org.cyberel.sing.Screens.pick;
import static org.cyberel.sing.Screens.rowCount;
import static org.cyberel.sing.Screens.tap;
import static org.cyberel.sing.Screens.text;
import static org.cyberel.sing.Screens.waitFor;
import static org.cyberel.sing.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import net.robotmedia.billing.PaidPurchase;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.LoginJson;
import org.junit.ClassRule;
import org.junit.Test;

public class ShopTest extends AppTest {

    @ClassRule
    public static final GameServerRule SERVER = new GameServerRule();

    static Shop shop(String player) {
        CreateGame menu = MainMenuTest.menu(player);
        tap(menu, R.id.shop_button);
        Shop shop = next(menu, Shop.class);
        // The shop must list exactly five items before a test continues.
        assertEquals(5, rowCount(shop, R.id.shopping_list));
        return shop;
    }

    static int coinsOnTheServer(String player) {
        String login = SING_ME_WEB_SERVICES.LOGIN_KEY.processEnum(player, player + "123");
        return SING_ME_WEB_SERVICES.LOGIN_KEY.parseJSONString(login, LoginJson.class).getCoins();
    }

    @Test
    public void buyingAnItemUpdatesItPaysAndShowsTheNewTotals() {
        Shop shop = shop("ann");
        assertEquals("x 500", text(shop, R.id.user_coin));
        assertEquals("x 2", text(shop, R.id.user_pass));
        // Buying PASS raises passes from 2 to 3 and takes 150 coins (500 to 350), then reopens the
        // shop with the new totals.
        pick(shop, R.id.shopping_list, R.id.shopping_item_description, "PASS");
        Shop refreshed = next(shop, Shop.class);
        assertTrue(SERVER.requests().contains("newpass=3"));
        assertTrue(SERVER.requests().contains("newcoins=350"));
        assertEquals("x 350", text(refreshed, R.id.user_coin));
        assertEquals("x 3", text(refreshed, R.id.user_pass));
        assertEquals(5, rowCount(refreshed, R.id.shopping_list));

        // GOLDEN PASS costs more than the 350 coins left, so the shop shows the toast, opens the
        // coin store and sends no golden_pass request.
        pick(refreshed, R.id.shopping_list, R.id.shopping_item_description, "GOLDEN PASS");
        waitForToast("You do not have enough coins: buy some more");
        next(refreshed, ShopCoin.class);
        assertFalse(SERVER.requests().contains("golden_pass="));
    }

    @Test
    public void backFromTheMenusShopReturnsToTheMenu() {
        Shop shop = shop("bob");
        // Calls onKeyDown with a back key event directly; back must start the menu.
        shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(shop, CreateGame.class);
    }

    @Test
    public void coinsBoughtThroughTheStoreAreUnpaidAndCreditNothing() {
        Shop shop = shop("cat");
        tap(shop, R.id.buy_coins_button);
        ShopCoin coins = next(shop, ShopCoin.class);
        assertEquals(6, rowCount(coins, R.id.shopping_coins_list));
        pick(coins, R.id.shopping_coins_list, R.id.coin_item_description, "1000 Coins");
        // Picking a pack alone sends no coin update, and the server still holds cat's starting
        // 500.
        assertFalse(SERVER.requests().contains("coinsupdate.php"));
        assertEquals(500, coinsOnTheServer("cat"));
    }

    @Test
    public void aPaidPurchaseCreditsThePack() {
        Shop shop = shop("dan");
        tap(shop, R.id.buy_coins_button);
        ShopCoin coins = next(shop, ShopCoin.class);
        pick(coins, R.id.shopping_coins_list, R.id.coin_item_description, "1000 Coins");
        // Once pay is called for coin1000, the credit request carries 500 + 1000 = 1500, and the
        // toast and the server balance both show that total.
        PaidPurchase.pay("coin1000");
        waitFor("the credit", () -> SERVER.requests().contains("newcoins=1500"));
        waitForToast("Your coins are now 1500");
        assertEquals(1500, coinsOnTheServer("dan"));
    }
}
