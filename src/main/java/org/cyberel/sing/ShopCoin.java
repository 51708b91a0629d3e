/*
 * Lists coin packs loaded from a web service, starts an in-app purchase when a row is tapped, and
 * after a successful purchase response sends the user's new coin total to the server. onCreate
 * registers a billing observer, checks billing support and starts LoadDynamicData, whose result
 * fills the list adapter. A tap stores the chosen pack in mShoppingCoinItemVO and requests a
 * purchase. The observer's RESULT_OK branch reads that field to compute the new total and runs
 * CoinsUpdate. Both tasks are cancelled on pause, stop and destroy, and the observer is
 * unregistered on destroy.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.cyberel.sing.adapters.ShoppingCoinListAdapter;
import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.DynamicDataJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.json.ShopUpdateJson;
import org.cyberel.sing.value.objects.ShoppingCoinItemVO;

public class ShopCoin extends BaseActivity{

	/**
	 * Product ids are indexed by list position: tapping row n buys coin_id[n]. The list built from
	 * the dynamic data must therefore show the packs in this same order and have at most six rows.
	 */
	private final String[] coin_id={"coin500","coin1000","coin2000","coins5000","coins10000","coinss20000"};
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final String TAG = "SING_ME_SOMETHING";
	private static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * Registered with BillingController in onCreate and removed in onDestroy; it forwards billing
	 * callbacks to this activity's methods.
	 */
	private AbstractBillingObserver mBillingObserver;
	
	
	private ListView mListView;
	private ShoppingCoinListAdapter mAdapter;
	/**
	 * Holds the pack tapped most recently. The purchase response reads its quantity, so it must be
	 * set before requestPurchase is called.
	 */
	private ShoppingCoinItemVO mShoppingCoinItemVO;
	private SingMeApplication mSingMeApplication;
	private SoundManager mSoundManager;
	private ConnectivityManager mConnectivityManager;
	private LoginJson mLoginJson;
	private LoadDynamicData mLoadDynamicData;
	private CoinsUpdate mCoinsUpdate;
	/**
	 * A null argument for execute on LoadDynamicData, which takes no input.
	 */
	private static final Void params=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSingMeApplication=(SingMeApplication)getApplication();
		mSoundManager=mSingMeApplication.getSoundManager();
		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mLoginJson=SingMeApplication.getmLoginJson();
		setContentView(R.layout.shop_coins);
		mListView = (ListView) this.findViewById(R.id.shopping_coins_list);		
		mListView.setOnItemClickListener(buildOnItemClickListener());
		
		// The observer is registered before checkBillingSupported so the answer reaches
		// onBillingChecked through it.
		mBillingObserver = buildBillingObserver();
		BillingController.registerObserver(mBillingObserver);
		BillingController.checkBillingSupported(this);
		
		// Kept in a field so cancelAsyncTasks and the progress dialog's cancel listener can reach
		// the same task.
		mLoadDynamicData = new LoadDynamicData();
		mLoadDynamicData.execute(params);
		
		
	}

    private AdapterView.OnItemClickListener buildOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
    			// The click sound plays only when the app's sound setting equals 1.
    			if(SingMeApplication.getSound()==1){
        			mSoundManager.playSound(1);
        		}
    			
                // Stored before the purchase request because the later response handler needs this
                // pack's quantity.
                mShoppingCoinItemVO = (ShoppingCoinItemVO) adapterView.getItemAtPosition(position);
                BillingController.requestPurchase(ShopCoin.this,coin_id[position], true , "Sing Me Something Coins"); 
            }
        };
    }
	
    private AbstractBillingObserver buildBillingObserver() {
        // Assigns the field as well as returning it; onCreate then assigns the same object again.
        return mBillingObserver = new AbstractBillingObserver(this) {

            @Override
            public void onBillingChecked(boolean supported) {
                ShopCoin.this.onBillingChecked(supported);
            }           

            @Override
            public void onPurchaseStateChanged(String itemId,
                    Transaction.PurchaseState state) {
                ShopCoin.this.onPurchaseStateChanged(itemId, state);
            }

            @Override
            public void onRequestPurchaseResponse(String itemId,
                    BillingRequest.ResponseCode response) {
                ShopCoin.this.onRequestPurchaseResponse(itemId, response);
                // The new total is the current coins plus the tapped pack's quantity. For example,
                // 300 current coins and a quantity of "500" give 800, which is sent as a string. A
                // quantity that is not an integer makes Integer.valueOf throw
                // NumberFormatException.
                if (response == BillingRequest.ResponseCode.RESULT_OK){
                	Toast.makeText(ShopCoin.this, response + "", Toast.LENGTH_LONG).show();
                	int updatedCoins = mLoginJson.getCoins() + Integer.valueOf(mShoppingCoinItemVO.getQuantity());
                	// The request carries the absolute total, not the increase, together with the
                	// access token; the local coin count in mLoginJson is not changed here.
                	final WebServiceRequest webServiceRequestShopping = new WebServiceRequest(SING_ME_WEB_SERVICES.COINS_UPDATE,String.valueOf(updatedCoins),mLoginJson.getAccess_token());
            		mCoinsUpdate = new CoinsUpdate();
                	mCoinsUpdate.execute(webServiceRequestShopping);
                }
                else {
                    Log.e(TAG, "purchase failed with " + response);                    
                }
            }
           

			@Override
			public void onSubscriptionChecked(boolean supported) {
				 Log.i(TAG, "buildBillingObserver onSubscriptionChecked");
			}
        };
    }   
	
	public void onBillingChecked(boolean supported) {
        if (!supported) {
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            Log.i(TAG, "onBillingChecked supported");
		}
        else {
            Log.i(TAG, "onBillingChecked supported");
        }
	}

	/**
	 * Empty hook that the observer calls before it runs its own state-change handling.
	 */
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {		
	}
	
	/**
	 * Empty hook that the observer calls before its own RESULT_OK check.
	 */
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling in onPause as well means any pause stops a running load or coin update,
		// including one started from a purchase response.
		cancelAsyncTasks();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		cancelAsyncTasks();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelAsyncTasks();
		BillingController.unregisterObserver(mBillingObserver);
	}
	
	/**
	 * Back opens Guess or CreateGame, depending on returnToPlayOpponent, then finishes this
	 * screen. Returning true for back skips the default back handling; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {				
			if(mSingMeApplication.returnToPlayOpponent()){
				
				Intent intent = new Intent(ShopCoin.this, Guess.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}else{
				Intent intent = new Intent(ShopCoin.this, CreateGame.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			finish();
		}
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	

	private class LoadDynamicData extends AsyncTask<Void, Void, DynamicDataJson>{
		private final ProgressDialog dialog = new ProgressDialog(ShopCoin.this);
		@Override
		protected void onPreExecute() {
			// Calling cancel here still lets doInBackground run, but its isCancelled check returns
			// null at once. onCancelled then runs instead of onPostExecute.
			if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access),Toast.LENGTH_LONG).show();
				cancel(true);
			} else {
				dialog.setMessage(getResources().getString(R.string.progress_loading_dynamic_data));
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				// The listener captures mLoadDynamicData, which already refers to this task
				// because the field is assigned before execute.
				dialog.setOnCancelListener(buildOnCancelListener(mLoadDynamicData));
				dialog.show();
			}
		}

		@Override
		protected DynamicDataJson doInBackground(Void... params) {
			if (isCancelled()){
				return null;
			} else {
				String jsonString = SING_ME_WEB_SERVICES.DYNAMIC_DATA.processEnum();
				DynamicDataJson dynamicDataJson = SING_ME_WEB_SERVICES.DYNAMIC_DATA.parseJSONString(jsonString, DynamicDataJson.class);
				// A second check after the network call drops a result that arrives after
				// cancellation.
				if (isCancelled()){
					return null;
				} else {
					return dynamicDataJson;
				}
			}
		}

		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(DynamicDataJson result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// The parsed data is cached in the application before the list is built.
				SingMeApplication.setDynamicData(result);
				final List<ShoppingCoinItemVO> shoppingCoinItemVoList = new ArrayList<ShoppingCoinItemVO>();
				final Map<String, String[]> items = result.getCoins().getCoin();
				// Rows follow the map's iteration order, and that order decides which coin_id each
				// row buys.
				for (Map.Entry<String, String[]> entry: items.entrySet()){
					final String key = entry.getKey();
					final String[] value  = entry.getValue();
					// Each value array must have at least three entries, or indexing throws
					// ArrayIndexOutOfBoundsException.
					final ShoppingCoinItemVO shoppingCoinItemVO = new ShoppingCoinItemVO(value[0], value[1], value[2]);
					shoppingCoinItemVoList.add(shoppingCoinItemVO);        		
				}
				mAdapter = new ShoppingCoinListAdapter(mSoundManager,ShopCoin.this, R.layout.shops_list, shoppingCoinItemVoList);
				mListView.setAdapter(mAdapter);
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding),Toast.LENGTH_LONG).show();
			}
		}    
	}
	
	/**
	 * Takes one WebServiceRequest; only params[0] is read, and it supplies both the service and
	 * its parameters.
	 */
	private class CoinsUpdate extends AsyncTask< WebServiceRequest, Void, ShopUpdateJson> {

		private final ProgressDialog dialog = new ProgressDialog(ShopCoin.this);
		
		@Override
		protected void onPreExecute() {
			if (!mSingMeApplication.checkInternetConnection(mConnectivityManager)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access),Toast.LENGTH_LONG).show();
				cancel(true);
			} else {
				dialog.setMessage(getResources().getString(R.string.progress_coins_update));
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(buildOnCancelListener(mCoinsUpdate));
				dialog.show();
			}
		}
		
		@Override
		protected ShopUpdateJson doInBackground(WebServiceRequest... params) {
			if (isCancelled()){
				return null;
			} else {
				SING_ME_WEB_SERVICES singMeWebServices = params[0].getSingMeWebServices();				
				// The service is taken from the request rather than fixed, so the same task code
				// runs whichever enum value the request holds.
				final String shoppingJSON = singMeWebServices.processEnum(params[0].getParameters());				
				final ShopUpdateJson shopUpdateJson = singMeWebServices.parseJSONString(shoppingJSON, ShopUpdateJson.class);
				if (isCancelled()){
					return null;
				} else {
					return shopUpdateJson;
				}	
			}
		}
		
		@Override
		protected void onCancelled() {
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(ShopUpdateJson result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// There are three outcomes. A null result shows the not-responding toast. A non-null
			// log is shown and, when returnToPlayOpponent is true, Guess opens and both this and
			// the parent activity finish. Otherwise the error text is shown.
			if (result == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding),Toast.LENGTH_LONG).show();
			} else if (result.getLog() != null) {
				Toast.makeText(getApplicationContext(), result.getLog(),Toast.LENGTH_LONG).show();
				if(mSingMeApplication.returnToPlayOpponent()){
					Intent intent = new Intent(ShopCoin.this, Guess.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					mSingMeApplication.finishParentActivity();
					finish();
				}
			} else{
				Toast.makeText(getApplicationContext(), result.getError(),Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Null checks are needed because CoinsUpdate exists only after a successful purchase response.
	 */
	private void cancelAsyncTasks() {
		if (mLoadDynamicData != null){
			mLoadDynamicData.cancel(true);
		}
		if (mCoinsUpdate != null){
			mCoinsUpdate.cancel(true);
		}
	}
    
    /**
     * Lets a back press on a progress dialog cancel the task that showed it; the task's
     * onCancelled then dismisses the dialog.
     */
    public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) {
        return new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				asyncTask.cancel(true);
			}
        };
    }
    
}
