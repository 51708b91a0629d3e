/*
 * Runs the in-game shop screen where the player spends coins on passes, golden passes, bombs and
 * hints. On creation it shows the player's totals from the stored login data and starts
 * LoadDynamicData, which fetches the item catalogue and fills the list. Tapping an affordable item
 * starts a chain of background tasks: Purchase sends the item's new absolute total, then Pay sends
 * the reduced coin total, then LoginForRefresh logs in again and restarts this screen so the
 * totals shown are current. The tasks share mLoginJson and mShoppingItemVO, and each task is kept
 * in a field so it can be cancelled when the screen pauses, stops or is destroyed.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.cyberel.sing.adapters.ShoppingListAdapter;
import org.cyberel.sing.enums.SING_ME_SHOPPING_LIST;
import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.DynamicDataJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.json.ShopUpdateJson;
import org.cyberel.sing.value.objects.ShoppingItemVO;

public class Shop extends BaseActivity {

    private static final String TAG = "SING_ME_SOMETHING";
    private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";
    private static final String NEWLINE = System.getProperty("line.separator");
    private static final String X = "x ";
    private static final String ANDROID_1 = "1";
    /**
     * Running tasks are kept in these fields so cancelAsyncTasks and each task's dialog cancel
     * listener can reach them; a field is reassigned each time a new task of that kind starts.
     */
    private LoadDynamicData mLoadDynamicData;
    private LoginForRefresh mLoginForRefresh;
    private Pay mPay;
    private Purchase mPurchase;
    private LoginJson mLoginJson;
    /**
     * Set when an item is tapped and read later by Purchase.onPostExecute to work out the coin
     * deduction, so a second tap before that point replaces the item whose cost is charged.
     */
    private ShoppingItemVO mShoppingItemVO;
    private ListView mListView;
    private ShoppingListAdapter mAdapter;
    private ConnectivityManager mConnectivityManager;
    private Button mBuyCoinsButton, mUserCoinTotal, mUserPassTotal, mUserGoldenPassTotal, mUserBombTotal, mUserHintTotal;
    private Typeface mTypeface;
    private SingMeApplication mSingMeApplication;
    private SoundManager mSoundManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // application
        mSingMeApplication = (SingMeApplication) getApplication();

        // sound manager
        mSoundManager = mSingMeApplication.getSoundManager();

        // connectivity manager to detect internet connection
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // get login data
        mLoginJson = SingMeApplication.getmLoginJson();

        // set content view
        setContentView(R.layout.shops);

        // list view
        mListView = (ListView) findViewById(R.id.shopping_list);
        // The listener is attached before any adapter exists; the list has no rows to click until
        // LoadDynamicData sets mAdapter.
        mListView.setOnItemClickListener(buildOnItemClickListener());

        // button and textview
        processButton();
        processTextViews();

        // download shopping data
        loadDynamicData();

        // finish parent pages
        mSingMeApplication.finishParentActivity(Shop.this);
    }

    private void processButton() {
        mBuyCoinsButton = (Button) findViewById(R.id.buy_coins_button);
        mBuyCoinsButton.setOnClickListener(new BaseOnClickListener(mSoundManager) {
            @Override
            public void onClick(View view) {
                // The base handler runs first with the shared sound manager, then this screen
                // switches to the coin shop.
                super.onClick(view);
                Intent intent = new Intent(Shop.this, ShopCoin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Finishing removes the shop from the back stack, so leaving the coin shop does
                // not return here.
                finish();
            }
        });

        mTypeface = Typeface.createFromAsset(getAssets(), TYPE_FACE);

        // user totals
        mUserCoinTotal = (Button) findViewById(R.id.user_coin);
        mUserPassTotal = (Button) findViewById(R.id.user_pass);
        mUserGoldenPassTotal = (Button) findViewById(R.id.user_golden_pass);
        mUserBombTotal = (Button) findViewById(R.id.user_bomb);
        mUserHintTotal = (Button) findViewById(R.id.user_hint);

        // set typefaces
        mUserCoinTotal.setTypeface(mTypeface);
        mUserPassTotal.setTypeface(mTypeface);
        mUserGoldenPassTotal.setTypeface(mTypeface);
        mUserBombTotal.setTypeface(mTypeface);
        mUserHintTotal.setTypeface(mTypeface);

        // populate data
        mUserCoinTotal.setText(X + mLoginJson.getCoins());
        mUserPassTotal.setText(X + mLoginJson.getPasses());
        mUserGoldenPassTotal.setText(X + mLoginJson.getGoldenpasses());
        mUserBombTotal.setText(X + mLoginJson.getBombs());
        mUserHintTotal.setText(X + mLoginJson.getHints());
    }

    private AdapterView.OnItemClickListener buildOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // play sound
                if (SingMeApplication.getSound() == 1) {
                    mSoundManager.playSound(1);
                }
                mShoppingItemVO = mAdapter.getItem(position);
                // An item is bought only when the coin balance covers its cost; for example 15
                // coins against a cost of 20 sends the player to the coin shop instead.
                if (mLoginJson.getCoins() < mShoppingItemVO.getCost()) {
                    // buy coins
                    Toast.makeText(Shop.this, getResources().getString(R.string.toast_buy_coins), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Shop.this, ShopCoin.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    // calculate new total
                    int newTotal = calculateNewTotal(mLoginJson, mShoppingItemVO);
                    // shopping webservice
                    WebServiceRequest webServiceRequestShopping = new WebServiceRequest(
                            mShoppingItemVO.getSingMeShoppingList().getSingMeWebservice(),
                            String.valueOf(newTotal), mLoginJson.getAccess_token());
                    // run async task
                    mPurchase = new Purchase();
                    // The request carries the item's own web service and the new absolute total
                    // rather than the quantity bought, so the server is told the resulting count.
                    mPurchase.execute(webServiceRequestShopping);
                }
            }
        };
    }

    /**
     * Adds the item quantity to the matching counter chosen by the item code: 0 passes, 1 golden
     * passes, 2 bombs, 3 hints. For example 3 passes plus a quantity of 5 gives 8. Any other code
     * leaves the result at 0.
     */
    protected int calculateNewTotal(final LoginJson loginJson, final ShoppingItemVO shoppingItemVO) {
        int newTotal = 0;

        // test which one to update
        switch (shoppingItemVO.getCode()) {
            case 0:
                // pass
                newTotal = loginJson.getPasses() + shoppingItemVO.getQuantity();
                break;
            case 1:
                // golden pass
                newTotal = loginJson.getGoldenpasses() + shoppingItemVO.getQuantity();
                break;
            case 2:
                // bomb
                newTotal = loginJson.getBombs() + shoppingItemVO.getQuantity();
                break;
            case 3:
                // hint
                newTotal = loginJson.getHints() + shoppingItemVO.getQuantity();
                break;
        }

        return newTotal;
    }

    private void loadDynamicData() {
        mLoadDynamicData = new LoadDynamicData();
        mLoadDynamicData.execute();
    }

    private void processTextViews() {
    }

    /**
     * Tasks are cancelled in onStop and onDestroy as well as onPause; cancelling a task that is
     * already cancelled or finished has no further effect.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelAsyncTasks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen at any point in the purchase chain cancels whichever task is running,
        // so later steps in the chain are not started.
        cancelAsyncTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAsyncTasks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to Guess when the application says to return to the opponent's game, otherwise
        // to CreateGame, and the shop is finished either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSingMeApplication.returnToPlayOpponent()) {
                Intent intent = new Intent(this, Guess.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                Intent intent = new Intent(this, CreateGame.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            finish();
        }
        // The back key is reported as handled so the default back behaviour does not also run; all
        // other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Null checks cover tasks that have not been created yet, for example Pay before any purchase
     * has been made.
     */
    private void cancelAsyncTasks() {
        if (mLoadDynamicData != null) mLoadDynamicData.cancel(true);
        if (mPurchase != null) mPurchase.cancel(true);
        if (mPay != null) mPay.cancel(true);
        if (mLoginForRefresh != null) mLoginForRefresh.cancel(true);
    }

    /**
     * Subtracts the item cost from the coin balance held in mLoginJson; for example 50 coins and a
     * cost of 20 gives 30. The balance is the one from before this purchase because login data is
     * refreshed only after Pay.
     */
    private int calculateNewTotalCoins(LoginJson loginJson, ShoppingItemVO shoppingItemVO) {
        return loginJson.getCoins() - shoppingItemVO.getCost();
    }

    /**
     * Lets a ProgressDialog that the user dismisses cancel the task it belongs to. The task must
     * already be stored in its field when onPreExecute runs, because that field is what gets
     * passed in here.
     */
    public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel async task
                asyncTask.cancel(true);
            }
        };
    }

    /**
     * Fetches the dynamic data, stores it on the application and builds one ShoppingItemVO per
     * SING_ME_SHOPPING_LIST constant for the list adapter.
     */
    private class LoadDynamicData extends AsyncTask<Void, Void, DynamicDataJson> {

        private final ProgressDialog dialog = new ProgressDialog(Shop.this);

        @Override
        protected void onPreExecute() {
            // With no connection the task cancels itself; doInBackground then sees isCancelled and
            // returns null, and onCancelled runs instead of onPostExecute.
            if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                // set up dialog
                dialog.setMessage(getResources().getString(R.string.progress_loading_dynamic_data));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                // mLoadDynamicData is assigned before execute is called, so the listener receives
                // this task and not null.
                dialog.setOnCancelListener(buildOnCancelListener(mLoadDynamicData));
                dialog.show();
            }
        }

        @Override
        protected DynamicDataJson doInBackground(Void... voids) {
            DynamicDataJson dynamicDataJson;

            // Cancellation is checked before the network call to skip it, and again afterwards so
            // a result that arrives after cancellation is dropped.
            if (isCancelled()) {
                dynamicDataJson = null;
            } else {
                String dynamicDataJSON = SING_ME_WEB_SERVICES.DYNAMIC_DATA.processEnum();
                dynamicDataJson = SING_ME_WEB_SERVICES.DYNAMIC_DATA.parseJSONString(dynamicDataJSON, DynamicDataJson.class);
                if (isCancelled()) {
                    dynamicDataJson = null;
                }
            }

            return dynamicDataJson;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute once cancelled, so the dialog
            // is closed here.
            SingMeApplication.dismissCancelledDialog(dialog);
        }

        @Override
        protected void onPostExecute(DynamicDataJson dynamicDataJson) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (dynamicDataJson != null) {
                // set application dynamic data
                SingMeApplication.setDynamicData(dynamicDataJson);
                // set shopping items
                EnumSet<SING_ME_SHOPPING_LIST> availableItems = EnumSet.allOf(SING_ME_SHOPPING_LIST.class);
                List<ShoppingItemVO> shoppingItemVoList = new ArrayList<ShoppingItemVO>();
                Map<String, Integer[]> items = dynamicDataJson.getItems().getItem();
                for (SING_ME_SHOPPING_LIST item : availableItems) {
                    // Each entry array holds the shopping code at index 2; index 0 is passed both
                    // as the quantity used to pick the list constant and as the last constructor
                    // argument, and index 1 as the one before it.
                    Integer[] shoppingItemDetails = getItemCost(items, item.getShoppingListCode());
                    shoppingItemVoList.add(
                            new ShoppingItemVO(
                                    selectShoppingList(item.getShoppingListCode(),
                                            shoppingItemDetails[0]),
                                    item.getShoppingListDrawableId(),
                                    item.getShoppingListLiteral(),
                                    item.getShoppingListCode(),
                                    shoppingItemDetails[1],
                                    shoppingItemDetails[0]
                            )
                    );
                }
                // populate list view
                mAdapter = new ShoppingListAdapter(mSoundManager, Shop.this, R.layout.shops_list, shoppingItemVoList);
                mListView.setAdapter(mAdapter);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Maps a shopping code to its list constant; code 2 splits on quantity, so a quantity of 3
         * gives BOMBS and a quantity of 1 gives BOMB. Codes outside 0 to 3 give null.
         */
        private SING_ME_SHOPPING_LIST selectShoppingList(int shoppingListCode, Integer quantity) {
            // set web service
            SING_ME_SHOPPING_LIST singMeShoppingList = null;

            // set shopping code
            switch (shoppingListCode) {
                case 0:
                    singMeShoppingList = SING_ME_SHOPPING_LIST.PASS;
                    break;
                case 1:
                    singMeShoppingList = SING_ME_SHOPPING_LIST.GOLDEN_PASS;
                    break;
                case 2:
                    if (quantity > 1)
                        singMeShoppingList = SING_ME_SHOPPING_LIST.BOMBS;
                    else
                        singMeShoppingList = SING_ME_SHOPPING_LIST.BOMB;
                    break;
                case 3:
                    singMeShoppingList = SING_ME_SHOPPING_LIST.HINT;
                    break;
            }

            return singMeShoppingList;
        }

        /**
         * Returns the first entry whose array has the shopping code at index 2, or null when none
         * does.
         */
        private Integer[] getItemCost(Map<String, Integer[]> items, int shoppingListCode) {
            Integer[] value;

            for (Map.Entry<String, Integer[]> entry : items.entrySet()) {
                String key = entry.getKey();
                value = entry.getValue();
                if (value[2] == shoppingListCode) {
                    // The matched entry is removed so that a later constant with the same code,
                    // such as BOMB and BOMBS, picks up a different entry; the loop returns right
                    // after the removal and does not iterate further.
                    items.remove(key);
                    return value;
                }
            }

            return null;
        }
    }

    /**
     * Sends the purchase request built on item click and, when the server returns a log message,
     * starts Pay to deduct the coins.
     */
    private class Purchase extends AsyncTask<WebServiceRequest, Void, ShopUpdateJson> {

        private final ProgressDialog dialog = new ProgressDialog(Shop.this);

        @Override
        protected void onPreExecute() {
            if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                // set up dialog
                dialog.setMessage(getResources().getString(R.string.progress_shopping));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(buildOnCancelListener(mPurchase));
                dialog.show();
            }
        }

        @Override
        protected ShopUpdateJson doInBackground(WebServiceRequest... webServiceRequests) {
            ShopUpdateJson shopUpdateJson;

            // get web service and add parameters
            if (isCancelled()) {
                shopUpdateJson = null;
            } else {
                // Only the first request is used; the item click passes exactly one.
                SING_ME_WEB_SERVICES singMeWebServices = webServiceRequests[0].getSingMeWebServices();
                String shoppingJSON = singMeWebServices.processEnum(webServiceRequests[0].getParameters());
                shopUpdateJson = singMeWebServices.parseJSONString(shoppingJSON, ShopUpdateJson.class);
                if (isCancelled()) shopUpdateJson = null;
            }

            return shopUpdateJson;
        }

        @Override
        protected void onCancelled() {
            SingMeApplication.dismissCancelledDialog(dialog);
        }

        @Override
        protected void onPostExecute(ShopUpdateJson shopUpdateJson) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (shopUpdateJson == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
            } else {
                // A non-null log marks success and is shown to the player; otherwise the server's
                // error text is shown and no coins are deducted.
                if (shopUpdateJson.getLog() != null) {
                    Toast.makeText(getApplicationContext(), shopUpdateJson.getLog(), Toast.LENGTH_LONG).show();
                    // coins update
                    // calculate new total
                    int newTotal = calculateNewTotalCoins(mLoginJson, mShoppingItemVO);
                    // shopping webservice
                    WebServiceRequest webServiceRequestShopping = new WebServiceRequest(
                            SING_ME_WEB_SERVICES.COINS_UPDATE,
                            String.valueOf(newTotal), mLoginJson.getAccess_token());
                    // run async task
                    mPay = new Pay();
                    // Pay starts only after the item total was accepted, so coins are charged only
                    // for a recorded purchase.
                    mPay.execute(webServiceRequestShopping);
                } else {
                    Toast.makeText(getApplicationContext(), shopUpdateJson.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends the reduced coin total through COINS_UPDATE and, on success, starts the login refresh.
     */
    private class Pay extends AsyncTask<WebServiceRequest, Void, ShopUpdateJson> {

        private final ProgressDialog dialog = new ProgressDialog(Shop.this);

        @Override
        protected void onPreExecute() {
            if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                // set up dialog
                dialog.setMessage(getResources().getString(R.string.progress_paying));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(buildOnCancelListener(mPay));
                dialog.show();
            }
        }

        @Override
        protected ShopUpdateJson doInBackground(WebServiceRequest... webServiceRequests) {
            ShopUpdateJson shopUpdateJson;

            // get web service and add parameters
            if (isCancelled()) {
                shopUpdateJson = null;
            } else {
                SING_ME_WEB_SERVICES singMeWebServices = webServiceRequests[0].getSingMeWebServices();
                String shoppingJSON = singMeWebServices.processEnum(webServiceRequests[0].getParameters());
                shopUpdateJson = singMeWebServices.parseJSONString(shoppingJSON, ShopUpdateJson.class);
                if (isCancelled()) shopUpdateJson = null;
            }

            return shopUpdateJson;
        }

        @Override
        protected void onCancelled() {
            SingMeApplication.dismissCancelledDialog(dialog);
        }

        @Override
        protected void onPostExecute(ShopUpdateJson shopUpdateJson) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (shopUpdateJson == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
            } else {
                if (shopUpdateJson.getLog() != null) {
                    Toast.makeText(getApplicationContext(), shopUpdateJson.getLog(), Toast.LENGTH_LONG).show();
                    // refresh login
                    mLoginForRefresh = new LoginForRefresh();
                    // The refresh uses the login data stored on the application, which at this
                    // point still holds the totals from before the purchase.
                    mLoginForRefresh.execute(SingMeApplication.getmLoginJson().getAccess_token());
                } else {
                    Toast.makeText(getApplicationContext(), shopUpdateJson.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Logs in again with the stored token to fetch updated totals, then restarts the shop to show
     * them.
     */
    private class LoginForRefresh extends AsyncTask<String, Void, LoginJson> {

        private final ProgressDialog dialog = new ProgressDialog(Shop.this);

        @Override
        protected void onPreExecute() {
            if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                // show dialog
                dialog.setMessage(getResources().getString(R.string.progress_refreshing));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(buildOnCancelListener(mLoginForRefresh));
                dialog.show();
            }
        }

        @Override
        protected LoginJson doInBackground(String... strings) {
            LoginJson loginJson;

            // send login request
            if (isCancelled()) {
                loginJson = null;
            } else {
                // without a registration id, log in with the access token only
                if (SingMeApplication.getRegId() == null) {
                    String loginJSON = SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_ONLY.processEnum(SingMeApplication.getToken());
                    loginJson = SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_ONLY.parseJSONString(loginJSON, LoginJson.class);
                } else {
                    // With a registration id, the V3 login also sends the stored device id and the
                    // platform value ANDROID_1.
                    String loginJSON = SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_V3.processEnum(
                            SingMeApplication.getToken(),
                            SingMeApplication.getRegId(),
                            SingMeApplication.getStoredDeviceId(),
                            ANDROID_1);
                    loginJson = SING_ME_WEB_SERVICES.LOGIN_ACCESS_TOKEN_V3.parseJSONString(loginJSON, LoginJson.class);
                }
                // A login result that arrives after cancellation is discarded in the same way as
                // in the other tasks.
                if (isCancelled()) loginJson = null;
            }

            return loginJson;
        }

        @Override
        protected void onCancelled() {
            SingMeApplication.dismissCancelledDialog(dialog);
        }

        @Override
        protected void onPostExecute(LoginJson loginJson) {
            if (dialog.isShowing()) dialog.dismiss();

            if (loginJson == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
            } else {
                // A response without an error replaces both the application's login data and this
                // activity's copy before the restart.
                if (loginJson.getError() == null) {
                    SingMeApplication.setmLoginJson(loginJson);
                    // update local copy
                    mLoginJson = loginJson;
                    // restart current activity
                    Intent intent = new Intent(Shop.this, Shop.class);
                    // Starting a fresh Shop reruns onCreate, which reads the new login data,
                    // redraws the totals and reloads the catalogue.
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), loginJson.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
