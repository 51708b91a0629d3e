/*
 * Shows a dialog that asks the user to rate the app and handles the two answers. The no button
 * records two application flags and opens CreateGame. The yes button records flags, writes the
 * rate file and starts a CoinsUpdate task that sends the current coin count plus 500 to the coins
 * web service. On success it opens the store page for this package. The task is kept in
 * mCoinsUpdate so that onPause, onStop and onDestroy can cancel it, and a cancelled task dismisses
 * its progress dialog in onCancelled instead of reaching onPostExecute.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.enums.SingMeFile;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.json.ShopUpdateJson;

/**
 * This is the Rate app dialog that asks the user to rate the application.
 * 
 */
public class RateAppDialog extends BaseDialogActivity {
	
	/**
	 * Log tag used when writing the rate file fails.
	 */
	private static final String TAG = "SING_ME_SOMETHING";
	/** The content written to the app rate file. */
	private static final String SET = "1111";
    /** The FIVE_HUNDRED_COINS Variable. */
	private static final int FIVE_HUNDRED_COINS = 500;

    private SingMeApplication mSingMeApplication;
    private ConnectivityManager mConnectivityManager;
    /**
     * Null until the yes button is pressed; cancelAsyncTasks checks for null before cancelling it.
     */
    private CoinsUpdate mCoinsUpdate;
    /**
     * Read once in onCreate from the application; its coin count and access token are the basis of
     * the coins update request.
     */
    private LoginJson mLoginJson;
    private SoundManager mSoundManager;
    private Button mRateAppYesButton;
    private Button mRateAppNoButton;
	
    private static final String NEWLINE = System.getProperty("line.separator");    
    /**
     * Prefix that, with getPackageName() appended, forms the store URI opened after a successful
     * update.
     */
    private static final String MARKET = "market://details?id=";

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.mSingMeApplication = (SingMeApplication) this.getApplication();
		this.mSoundManager = this.mSingMeApplication.getSoundManager();
        this.mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        this.mLoginJson = SingMeApplication.getmLoginJson();

		setContentView(R.layout.rate_app_dialog);

		// Runs after setContentView, because the findViewById calls inside it need the inflated
		// layout.
		processButtons();
	}
	/**
	 * On pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Cancellation is repeated on pause, stop and destroy; cancelling a task that is already
		// cancelled or finished has no further effect, so repeated calls are harmless.
		cancelAsyncTasks();
	}
	/**
	 * On stop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		cancelAsyncTasks();
	}

	/**
	 * On destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelAsyncTasks();
	}
	/**
	 * Cancels all the AsyncTasks.
	 */
	private void cancelAsyncTasks() {
		if (this.mCoinsUpdate != null)
		{
			// Passing true also interrupts the background thread if the request is in progress.
			this.mCoinsUpdate.cancel(true);
		}
	}
	/**
	 * Process buttons.
	 */
	private void processButtons() {
		this.mRateAppNoButton = (Button) findViewById(R.id.rate_app_no_button);
		this.mRateAppNoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The click sound plays only when the application's sound setting equals 1.
				if (SingMeApplication.getSound() == 1)
				{
                    mSoundManager.playSound(1);
				}
				FlurryAgent.logEvent("no button in rate app");
				// The no path sets both flags to 1, writes no file and sends no coin update.
				SingMeApplication.setRt(1);
				SingMeApplication.setApprate(1);
				Intent intent = new Intent(RateAppDialog.this, CreateGame.class);
   				startActivity(intent);
   				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);				
			}
		});
		this.mRateAppYesButton = (Button) findViewById(R.id.rate_app_yes_button);
		this.mRateAppYesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {	
				processRateApplication();
			}
		});
	}	
    /**
     * Process the rate application.
     */
    protected void processRateApplication() {
		
		if (SingMeApplication.getSound() == 1)
		{
            this.mSoundManager.playSound(1);
		}
		FlurryAgent.logEvent("ok button in rateapp");
		// The yes path sets these flags to 0 before writing the rate file and starting the
		// request.
		SingMeApplication.setRt(0);
		SingMeApplication.setSMS(0);
        this.processFiles();
		// The server receives the new total rather than an increment: with 120 coins in
		// mLoginJson, the request parameter is "620".
		int coins = FIVE_HUNDRED_COINS + this.mLoginJson.getCoins();
        WebServiceRequest webServiceRequestShopping = new WebServiceRequest(SING_ME_WEB_SERVICES.COINS_UPDATE, String.valueOf(coins), this
                .mLoginJson.getAccess_token());
        // Assigned before execute so that onPreExecute, which builds the cancel listener from
        // mCoinsUpdate, cancels this same task.
        this.mCoinsUpdate = new CoinsUpdate();
        this.mCoinsUpdate.execute(webServiceRequestShopping);
	}
	/**
	 * Process files and updates them.
	 */
	private void processFiles() {
    	//Create the new app rate file
        try {
			// MODE_PRIVATE replaces any earlier content; failures are only logged, and the coin
			// update still runs afterwards.
			FileOutputStream fos = openFileOutput(SingMeFile.APP_RATE_FILE.getFileName(), Context.MODE_PRIVATE);
			fos.write(SET.getBytes());
			fos.flush();
            fos.close();
		} catch (FileNotFoundException fnfe) {
            Log.e(TAG, "cyberel FileNotFoundException = " +  fnfe.getMessage(), fnfe);
		} catch (IOException ioe) {
            Log.e(TAG, "cyberel IOException = " +  ioe.getMessage(), ioe);
		}
	}
    /**
     * Builds the On Cancel listener.
     * 
     * @param asyncTask the AsyncTask
     * @return the dialog on cancel listener
     */
    public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) 
    {
        // Lets the progress dialog's back-press cancellation stop the given task.
        return new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                    asyncTask.cancel(true);               
            }
        };
    }	

	/**
	 * Asynchronous call to update user coins. 
	 */
    private class CoinsUpdate extends AsyncTask<WebServiceRequest, Void, ShopUpdateJson> {
        /** The progress dialog. */       
        private final ProgressDialog dialog = new ProgressDialog(RateAppDialog.this);

        /**
         * Executes before task.
         */
        @Override
        protected void onPreExecute() {
            // Without a connection the task cancels itself; doInBackground then returns null at
            // once and onCancelled runs in place of onPostExecute.
            if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();
                cancel(true);
            }
            else {
                this.dialog.setMessage(getResources().getString(R.string.progress_coins_update));
                // The back key can cancel the dialog, which cancels the task through the listener,
                // but a touch outside cannot.
                this.dialog.setCancelable(true);
                this.dialog.setCanceledOnTouchOutside(false);
                this.dialog.setOnCancelListener(buildOnCancelListener(mCoinsUpdate));
                this.dialog.show();   
            }
        }

        /**
         * Execute.
         * 
         * @param webServiceRequest the web service request
         * @return the app shopping json
         */
        protected ShopUpdateJson doInBackground(final WebServiceRequest... webServiceRequest) {
            ShopUpdateJson shopUpdateJson = null;
            // Skips the network call if the task was cancelled before it started.
            if (isCancelled()) {
                return null;
            }
            SING_ME_WEB_SERVICES singMeWebServices = webServiceRequest[0].getSingMeWebServices();
            // Runs the request on the background thread and parses the reply into ShopUpdateJson.
            String jsonData = singMeWebServices.processEnum(webServiceRequest[0].getParameters());
            shopUpdateJson = singMeWebServices.parseJSONString(jsonData, ShopUpdateJson.class);
            // A cancel that arrives during the request discards the parsed result.
            if (isCancelled()) {
                shopUpdateJson = null;
            }
            return shopUpdateJson;
        }

        @Override
        protected void onCancelled() {
            SingMeApplication.dismissCancelledDialog(this.dialog);
        }

        /**
         * Executes after execute.
         * 
         * @param shopUpdateJson the coins update json
         */
        protected void onPostExecute(final ShopUpdateJson shopUpdateJson) {
            if (this.dialog.isShowing())
            {
                this.dialog.dismiss();
            }
            // A null result means the request or the parsing gave no response object.
            if (shopUpdateJson == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show();
            }
            else if (shopUpdateJson.getLog() != null) {
            	// A non-null log field counts as success: its text is shown, then the store page
            	// opens.
            	Toast.makeText(getApplicationContext(), shopUpdateJson.getLog(), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(MARKET + getPackageName()));
                startActivity(intent);
        		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);				
            }
            else {
                // Otherwise the server's error text is shown and the user stays on this dialog.
                Toast.makeText(getApplicationContext(), shopUpdateJson.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
