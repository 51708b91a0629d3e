/*
 * Registers a new account from a user name, password and email address. Email suggestions come
 * from device accounts whose names look like email addresses. The register button first runs
 * isRegisterValid, which shows one error dialog for the first field that fails. Only when every
 * check passes does it start SMSHttpCall, which sends the fields with the device id, the stored
 * registration id and a starting coin count of 500 to the register service. A reply with a log
 * text shows a dialog whose OK opens Sing_meActivity, and a reply with an error shows an error
 * dialog. The pending task is cancelled on pause, stop and destroy.
 */
package org.cyberel.sing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.RegisterJson;

/**
 * Registers a new user account.
 * 
 */
public class Register extends BaseActivity
{
    private static final String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
    
    /** The COINS_500 Variable. */
	private static final String COINS_500 = "500";
    
	private static final String TAG = "SING_ME_SOMETHING";
	/**
	 * Title of the success dialog built from the server's log text.
	 */
	private static final String WORKED_OK = "Sing Me Something Account";
	/**
	 * Title shared by local validation errors and server error replies.
	 */
	private static final String VALIDATION_ERROR = "Sing Me Something Account Validation Error";
    private static final String USER_NAME_REQUIRED = "Please enter your User Name.";
    private static final String PASSWORD_REQUIRED = "Please enter your Current Password.";
    private static final String EMAIL_REQUIRED = "Please enter your email address.";
    private static final String VALID_EMAIL_REQUIRED = "Please enter a valid email address.";
    /**
     * Label of the single button on both kinds of alert dialog.
     */
    private static final String OK = "OK";

    
    private EditText mUserName;
    private EditText mCurrentPassword;
    private AutoCompleteTextView mUserEmail;
    /**
     * Filled in on the background thread just before the register request is sent.
     */
    private String mDeviceId;
    

    private RelativeLayout mRelativeLayout;
    private SMSHttpCall mSMSHttpCall;
    private ConnectivityManager mConnectivityManager;
    /**
     * Holds the last non-null parsed register reply.
     */
    private RegisterJson mRegister;
    private SingMeApplication mSingMeApplication;
    private SoundManager mSoundManager;

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingMeApplication = (SingMeApplication) getApplication();
        mSoundManager = mSingMeApplication.getSoundManager();
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        setContentView(R.layout.register);
        // Kept so onDestroy can clear its background.
        mRelativeLayout = (RelativeLayout)findViewById(R.id.register_layout);

		// The fields read by the click listeners are looked up after processButtons, which works
		// because the listeners only run on clicks after onCreate returns.
		populateEmailAutoComplete();
        processButtons();

        mUserName = (EditText) findViewById(R.id.username_account);
        mCurrentPassword = (EditText) findViewById(R.id.password_account);
    }   
	/**
	 * Auto Completes user email
	 */
    private void populateEmailAutoComplete() {
    	
    	// A TreeSet sorts the suggestions and drops duplicates, so two accounts with the same
    	// address give one entry.
    	Set<String> emailSet = new TreeSet<String>();
    	
    	Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
    	Account[] accounts = AccountManager.get(this).getAccounts();
    	for (Account account : accounts) {
    		// Only account names that match the platform email pattern become suggestions; with no
    		// such accounts the adapter has an empty list.
    		if (emailPattern.matcher(account.name).matches()) {
    			String possibleEmail = account.name;
    			emailSet.add(possibleEmail.trim());
    		}
    	}

        mUserEmail = (AutoCompleteTextView) findViewById(R.id.user_email_account);
    	String [] emailList = new String[emailSet.size()];
    	emailSet.toArray(emailList);
    	ArrayAdapter<String> adapter =
    			new ArrayAdapter<String>(this, R.layout.custom_dropdown, emailList);
    	mUserEmail.setAdapter(adapter);
    }
    /**
     * Process buttons.
     */
    private void processButtons() {
        
        // Closing leaves without validation and opens Sing_meActivity.
        Button closeRegisterButton = (Button) findViewById(R.id.close_register_button);
        closeRegisterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SingMeApplication.getSound() == 1) {
                    mSoundManager.playSound(1);
                }
                Intent intent = new Intent (Register.this, Sing_meActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        
           
            }
        });
        Button registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (SingMeApplication.getSound() == 1) {
                    mSoundManager.playSound(1);
                }
                // The request starts only when all fields pass; otherwise isRegisterValid has
                // already shown the reason.
                if (isRegisterValid()) {
                	registerUser();
                }	

			}
        });
    }
    /**
     * Starts a new register task and keeps it in mSMSHttpCall so it can be cancelled; the null
     * parameter is not read by doInBackground, and the method always returns true.
     */
    protected boolean registerUser() {
		mSMSHttpCall = new SMSHttpCall();
		mSMSHttpCall.execute((String) null);
            	            
        return true;
    }
    /**
     * Checks user name, password, email presence and then email format, in that order. The first
     * failure shakes that field, shows its message and stops further checks, so only one dialog
     * appears per click. It returns true only when all four checks pass.
     */
    protected boolean isRegisterValid() {
    	boolean hasCriteria = false;
    	
    	//Animation
    	Animation shakeAnimation = AnimationUtils.loadAnimation(Register.this, R.anim.shake);
    	
    	if (TextUtils.isEmpty(mUserName.getText()))
    	{
    		mUserName.startAnimation(shakeAnimation);
			AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR,USER_NAME_REQUIRED);
			alertDialog.show();
    	}
    	else if (TextUtils.isEmpty(mCurrentPassword.getText()))
    	{
    		mCurrentPassword.startAnimation(shakeAnimation);
			AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR,PASSWORD_REQUIRED);
			alertDialog.show();
    	}
    	else if (TextUtils.isEmpty(mUserEmail.getText()))
    	{
    		mUserEmail.startAnimation(shakeAnimation);
			AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR,EMAIL_REQUIRED);
			alertDialog.show();
    	}   		
    	else {
    		
            CharSequence inputStr = mUserEmail.getText();
            Pattern pattern;
            Matcher matcher;
            // CASE_INSENSITIVE lets the final [A-Z] part match lower-case endings such as "com".
            pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(inputStr);
            if (matcher.matches())
            {
            	hasCriteria = true;
            }
            else
            {
        		mUserEmail.startAnimation(shakeAnimation);
        		AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR,VALID_EMAIL_REQUIRED);
    			alertDialog.show();   			
            }       		
    	}
    
    	
    	return hasCriteria;
    }
    private AlertDialog buildAlertDialog(String alertTitle,String alertMessage) {
    	// The OK button has an empty handler, so it only closes the alert.
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertMessage);
		alertDialog.setButton(OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		
		return alertDialog;
   	
    }
    /**
     * Used for a successful reply; its OK logs an analytics event and opens Sing_meActivity.
     */
    private AlertDialog buildAlertDialogSaveAndClose(String alertTitle,String alertMessage) {
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(alertTitle);
		alertDialog.setMessage(alertMessage);
		alertDialog.setButton(OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				FlurryAgent.logEvent("save and close button in Account activity");
                Intent intent = new Intent (Register.this, Sing_meActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
			}
		});
		
		return alertDialog;
   	
    }
    /**
     * On Stop method.
     */
    @Override
    protected void onStop() 
    {
        super.onStop();
        cancelAsyncTasks();
    }
    /**
     * On Pause method.
     */
    @Override
    protected void onPause() 
    {
        super.onPause();
        cancelAsyncTasks();
    }
    /**
     * On Destroy method.
     */
	@Override
    protected void onDestroy() 
	{
        super.onDestroy();
        // Drops the background drawable from the layout as the activity is destroyed.
        this.mRelativeLayout.setBackgroundDrawable(null);
        cancelAsyncTasks();
	}
    /**
     * Cancels all AsyncTasks.
     */
    private void cancelAsyncTasks() {
        if (mSMSHttpCall != null) {
            mSMSHttpCall.cancel(true);
        }
    }
    /**
     * Builds the on cancel listener.
     * 
     * @param asyncTask the AsyncTask
     * 
     * @return the on cancel listener with the matching AsyncTask
     */
    public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask) 
    {
        return new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                    asyncTask.cancel(true);               
            }
        };
    }
    /**
     * The SMS Http Call. 
     *
     */
    private class SMSHttpCall extends AsyncTask<String, Void, RegisterJson> {
        
        /**
         * Created together with the task, on the thread that constructs it in registerUser.
         */
        private final ProgressDialog dialog = new ProgressDialog(Register.this);
    
        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            // Without a connection the task cancels itself, so doInBackground returns at once and
            // onCancelled runs instead of onPostExecute.
            if (mSingMeApplication.checkInternetConnection(mConnectivityManager) == false) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show();            
                cancel(true);            	
            }
            else {
	            this.dialog.setMessage(getResources().getString(R.string.progress_wait));
	            this.dialog.setCancelable(true);
	            this.dialog.setCanceledOnTouchOutside(false);
	            // mSMSHttpCall is assigned before execute, so the back key cancels this task.
	            this.dialog.setOnCancelListener(buildOnCancelListener(mSMSHttpCall));
	            this.dialog.show();
            }
        }
        /* (non-Javadoc)
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(final Void... values) 
        {
            super.onProgressUpdate(values);
        }
        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected RegisterJson doInBackground(final String... params) 
        {
            String jsonSMSServerResponse;
            RegisterJson result = null;

            if (isCancelled())
            {
                return null;
            }
			// The platform ANDROID_ID setting is sent as the device id.
			mDeviceId = android.provider.Settings.Secure.getString(
			    	getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			
			String registrationIdString = SingMeApplication.getRegId();
            
            // Sends trimmed user name, password and email, then device id, registration id and the
            // starting coin count of "500", in that order.
            jsonSMSServerResponse =
            	SING_ME_WEB_SERVICES.REGISTER_EMAIL.processEnum(mUserName.getText().toString().trim(),
            		mCurrentPassword.getText().toString().trim(),mUserEmail.getText().toString().trim(),mDeviceId,	
             		registrationIdString,COINS_500);
            
            // Parses the raw reply into RegisterJson.
            result = SING_ME_WEB_SERVICES.REGISTER_EMAIL.parseJSONString(jsonSMSServerResponse, RegisterJson.class);
            
            // A cancel during the request discards the result.
            if (isCancelled())
            {
                result = null;
            }
            
            return result;
        }
        @Override
        protected void onCancelled() {
            SingMeApplication.dismissCancelledDialog(this.dialog);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(final RegisterJson result) 
        {
            if (this.dialog.isShowing()) 
            {
                this.dialog.dismiss();
            }
            // A null result only dismisses the progress dialog and shows no message.
            if(result != null)
            {
            	mRegister = result;
            	
            	// A log text means the account was created; otherwise the reply's error text is
            	// shown in a validation error dialog.
            	if (mRegister.getLog() != null)
            	{
        			AlertDialog alertDialog = buildAlertDialogSaveAndClose(WORKED_OK,mRegister.getLog().trim());
        			alertDialog.show();         	
                }
                else 
                {
                	mSMSHttpCall.cancel(true);            	
                	
           			AlertDialog alertDialog = buildAlertDialog(VALIDATION_ERROR,mRegister.getError().trim());
        			alertDialog.show(); 
                }        
            }
        }
    }
}
