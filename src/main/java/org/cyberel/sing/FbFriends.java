/*
 * Shows the user's Facebook friends in two groups, registered and not registered, and turns a tap
 * into either a new game with a registered friend or a wall invitation to an unregistered one.
 * onCreate restores a saved token; with a valid session it requests "me" at once, otherwise the
 * login dialog's success saves the token and makes the same request. The returned id is stored in
 * SingMeApplication, then FindFbFriendsTask sends the Facebook token, that id and the app login
 * token to the friends web service and fills the list. The three AsyncTasks share the activity's
 * fields, and pause, stop and destroy cancel all of them.
 */
package org.cyberel.sing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.cyberel.sing.adapters.FBFriendsAdapter;
import org.cyberel.sing.enums.FB_FRIEND_TYPE;
import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;
import org.cyberel.sing.json.CreateGameJson;
import org.cyberel.sing.json.FacebookLoginJson;
import org.cyberel.sing.json.FbFriendJson;
import org.cyberel.sing.json.FbFriendsJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.value.objects.FriendsVO;
import org.cyberel.sing.value.objects.SeperatedListItemVO;

public class FbFriends extends BaseActivity
{
	private final static String TAG = "SING_ME_SOMETHING";	
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Preference keys under the KEY file; saveCredentials writes both and restoreCredentials reads
	 * both back.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	/**
	 * Permissions asked for in the login dialog; the invite task's wall post relies on the
	 * publishing one.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "email" };
	/**
	 * One client instance serves login, the "me" request, the invite post and the token sent by
	 * FindFbFriendsTask, and onCreate also hands it to SingMeApplication.
	 */
	private Facebook mFacebook = new Facebook(APP_ID);
	private final AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	private CreateFacebookGame mCreateFacebookGame;
	/**
	 * Passed as the first argument of CREATE_FB_GAME.processEnum.
	 */
	private static final String NOT_RANDOM = "0";
	private static final String USERFILE = "userfile";
	private FindFbFriendsTask mFindFbFriendsTask;
	private LoginDialogListener mLoginDialogListener;
	private LoginJson mLoginJson;
	private ListView mListView;
	private FBFriendsAdapter mAdapter;
	private InviteFacebookFriend mInviteFacebookFriend;
	private CreateGameJson mCreateGameJson;		
	private ConnectivityManager mConnectivityManager;
	private SoundManager mSoundManager;
	private SingMeApplication mSingMeApplication;
	/**
	 * Set by the list's item click on the UI thread; onPostExecute of both the invite and create
	 * tasks reads the friend's name from here rather than from their own parameter, so it holds
	 * the most recently tapped row.
	 */
	private volatile SeperatedListItemVO mSeperatedListItemVO;
	 private static final String ACCESS_TOKEN = "access_token";
	 /**
	  * Progress shown only during the Facebook login and "me" steps; the friends task uses its own
	  * dialog.
	  */
	 private ProgressDialog mDialog  = null;
	   
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);         	    	 		
	    mDialog = new ProgressDialog(this); 		
	    mSingMeApplication = (SingMeApplication)getApplication();
	    
	    mSoundManager = mSingMeApplication.getSoundManager();
		mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		mLoginJson = SingMeApplication.getmLoginJson();
		mLoginDialogListener = null;
	    setContentView(R.layout.find_fb_friends);
	    mListView = (ListView) findViewById(R.id.fb_friends_list);
	    // Must run before the isSessionValid check below, which then decides between the login
	    // dialog and a direct "me" request.
	    restoreCredentials(mFacebook);
	    SingMeApplication.setFacebook(mFacebook);	    	    
		mDialog.setMessage("Contacting Facebook");			
		mDialog.setCancelable(true);			
		mDialog.setCanceledOnTouchOutside(false);		
		mDialog.show();	    
		
		// With no stored token the restored session is invalid, so a first run always goes through
		// the login dialog.
		if (!mFacebook.isSessionValid())
		{		
			facebookLogin();
		}
		else
		{
			getFacebookIdAndFetchFriends();
		}
	}

	private void getFacebookIdAndFetchFriends()
	{					
		// Asks the Graph API for the current user; the JSON body arrives in the listener's
		// onComplete.
		mAsyncRunner.request("me",buildRequestListener());
	}
	
	private AsyncFacebookRunner.RequestListener buildRequestListener()
	{
		// These callbacks arrive on the runner's worker thread, which is why onComplete starts
		// FindFbFriendsTask through runOnUiThread: AsyncTask.execute has to be called from the UI
		// thread.
		return new AsyncFacebookRunner.RequestListener() 
		{
			@Override
			public void onComplete(String json, Object state) 
			{
				try 
				{	            	
					ObjectMapper mapper = new ObjectMapper();
					try
					{					
						// Closed before parsing so it is gone on success as well as on a parse
						// failure.
						if(mDialog.isShowing())
						{
							mDialog.dismiss();
						}
						// A null response throws here and is caught by the outer catch. It and the
						// parse failures take the shared failure path.
						FacebookLoginJson facebookLoginJson = mapper.readValue(json.trim(), FacebookLoginJson.class);					
						// FindFbFriendsTask reads this id in doInBackground, so it is stored
						// before the task is started below.
						SingMeApplication.setFbid(facebookLoginJson.getId());
						runOnUiThread(new Runnable()
						{	
							@Override
							public void run()
							{								
								mFindFbFriendsTask = new FindFbFriendsTask();					
								mFindFbFriendsTask.execute();							
							}
						});
					}		
					catch (JsonParseException e)						
					{											
						// JsonParseException and JsonMappingException both extend IOException, so
						// their handlers must come before the IOException one; all three end in
						// processFacebookError.
						Log.e(TAG, "FacebookDetails parseJSONString() JsonParseException = " + e.getMessage(), e);	
						e.printStackTrace();									
						processFacebookError();
					} 
					catch (JsonMappingException e) 
					{
						Log.e(TAG, "FacebookDetails parseJSONString() JsonMappingException = " + e.getMessage(), e);	
						e.printStackTrace();					
						processFacebookError();
					} 
					catch (IOException e) 
					{
						Log.e(TAG, "FacebookDetails parseJSONString() IOException = " + e.getMessage(), e);					
						processFacebookError();
					}					
				} 
				catch (Exception e) 
				{
					Log.e(TAG, "Facebook LoginDialogListener = " + e.getMessage(), e);					
					processFacebookError();
				}
			}

			// Transport and API failures of the "me" request all take the same path as a bad
			// response.
			@Override
			public void onIOException(IOException e, Object state) 
			{							
				processFacebookError();				
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,Object state) 
			{		
				processFacebookError();				
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,Object state) 
			{		
				processFacebookError();				
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) 
			{		
				processFacebookError();				
			}
		};
	}
	
	/**
	 * Shared failure path for login and the "me" request: closes the progress dialog, then on the
	 * UI thread shows a toast and opens CreateGame. This activity is not finished here, so it
	 * stays on the back stack.
	 */
	protected void processFacebookError() 
	{		
		if(mDialog.isShowing())
		{
			mDialog.dismiss();
		}
		runOnUiThread(new Runnable()
		{			
			@Override
			public void run() 
			{				
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_fb_not_responding), Toast.LENGTH_LONG).show(); 
				Intent intent = new Intent(FbFriends.this, CreateGame.class);							
				startActivity(intent);				
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
			}
		});
	}

	/**
	 * Only a completed login continues to the "me" request; a Facebook error, a dialog error or a
	 * user cancel each go to processFacebookError.
	 */
	private class LoginDialogListener implements Facebook.DialogListener
	{		
		@Override
		public void onComplete(Bundle values)
		{						
			// Saved before requesting "me", so the next onCreate can restore a valid session and
			// skip the dialog.
			saveCredentials(mFacebook);			
			getFacebookIdAndFetchFriends();
		}

		@Override
		public void onFacebookError(FacebookError error)
		{			
			Log.e(TAG, "Facebook onFacebookError() " + error.getErrorCode());
			Log.e(TAG, "Facebook onFacebookError() " + error.getErrorType());
			Log.e(TAG, "Facebook onFacebookError() " + error.getMessage());	
			processFacebookError();
		}

		@Override
		public void onError(DialogError e)
		{
			Log.e(TAG, "Facebook onError() " + e.getMessage());	
			processFacebookError();
		}

		@Override
		public void onCancel()
		{
			Log.e(TAG , "Authentication with Facebook cancelled!");
			processFacebookError();
		}
	}
	
	private void facebookLogin() 
	{			
		// Kept in a field so the listener object outlives this call while the dialog is open.
		mLoginDialogListener = new LoginDialogListener();	
		// Login uses the web dialog instead of single sign-on.
		mFacebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,mLoginDialogListener);	   
	}
	
	public boolean saveCredentials(Facebook facebook) 
	{
		// commit() writes synchronously and its result is returned, true when the values were
		// stored.
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	public boolean restoreCredentials(Facebook facebook)
	{
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// When nothing was saved, the token defaults to null and the expiry to 0.
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		// onCreate ignores this result and asks isSessionValid again itself.
		return facebook.isSessionValid();
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		cancelAsyncTasks();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Cancelling here means every pause stops the friends search, game creation and invite;
		// onResume restarts only the friends search.
		cancelAsyncTasks();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A friends search that a pause cancelled before the list came starts again.
		if(mFindFbFriendsTask != null && mFindFbFriendsTask.isCancelled() && mListView.getAdapter() == null)
		{
			mFindFbFriendsTask = new FindFbFriendsTask();
			mFindFbFriendsTask.execute();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		cancelAsyncTasks();
	}
	
	/**
	 * Back opens CreateGame and closes this screen; other keys go to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 	    
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	Intent intent = new Intent(this, CreateGame.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
			// Finishing removes this screen, so back from CreateGame does not return here.
			finish();
	    }	    
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fields are null until their task is first started, hence the checks; cancel(true) also
	 * interrupts a task in doInBackground, and each task's onCancelled then handles its own
	 * dialog.
	 */
	private void cancelAsyncTasks()
	{		
		if(mFindFbFriendsTask != null)
		{
			mFindFbFriendsTask.cancel(true);
		}
		if(mCreateFacebookGame != null)
		{
			mCreateFacebookGame.cancel(true);
		}
		if(mInviteFacebookFriend != null)
		{
			mInviteFacebookFriend.cancel(true);
		}
	}

	/**
	 * Lets the back key on a task's progress dialog cancel that task. Callers pass their own
	 * activity field, which is already set because each task is stored before execute() is called.
	 */
	public DialogInterface.OnCancelListener buildOnCancelListener(final AsyncTask asyncTask)
	{
		return new DialogInterface.OnCancelListener()
		{			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				asyncTask.cancel(true);				
			}
		};
	}

	private class FindFbFriendsTask extends AsyncTask<Void, Void, FbFriendsJson>
	{
		private final ProgressDialog dialog = new ProgressDialog(FbFriends.this); 
		
		@Override
		protected void onPreExecute()
		{
			// Cancelling in onPreExecute still lets doInBackground run, which is why it checks
			// isCancelled first; onCancelled then runs instead of onPostExecute.
			if(!mSingMeApplication.checkInternetConnection(mConnectivityManager))
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show(); 
				cancel(true);
			}
			else
			{
				dialog.setMessage(getResources().getString(R.string.progress_finding_friends));			
				dialog.setCancelable(true);			
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(buildOnCancelListener(mFindFbFriendsTask));
				dialog.show();	
			}
		}
		
		@Override
		protected FbFriendsJson doInBackground(Void... params)
		{
			FbFriendsJson fbFriendsJson = null;
			String json = null;
			
			if(!isCancelled())
			{
				json = SING_ME_WEB_SERVICES.FB_FRIENDS.processEnum(mFacebook.getAccessToken(), SingMeApplication.getFbid(), mLoginJson.getAccess_token());
				fbFriendsJson = SING_ME_WEB_SERVICES.FB_FRIENDS.parseJSONString(json,FbFriendsJson.class);
				// Re-checked after the network call so a result that arrives after a cancel is
				// dropped.
				if(isCancelled())
				{
					fbFriendsJson = null;
				}
			}
			return fbFriendsJson;
		}
		
		@Override
		protected void onCancelled()
		{
			// Runs in place of onPostExecute once the task was cancelled, whether by no
			// connection, the dialog or the lifecycle.
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(FbFriendsJson fbFriendsJson)
		{
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			// A null result from the friends service only shows a toast and leaves the screen
			// empty.
			if(fbFriendsJson == null)
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show(); 
			}									
			else if(fbFriendsJson.getNotRegistered() == null && fbFriendsJson.getRegistered() == null)
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_no_fb_friends_found), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(FbFriends.this, CreateGame.class);							
				startActivity(intent);				
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
			}
			else
			{				
				// Setting the adapter marks the search as done, which is what onResume checks
				// before restarting it.
				mListView.setAdapter(new FBFriendsAdapter(mSoundManager,FbFriends.this,R.layout.find_fb_friends_list,constructFriends(fbFriendsJson)));				
				mListView.setOnItemClickListener(buildOnItemClickListener());							
			}
		}
		
		private AdapterView.OnItemClickListener buildOnItemClickListener()
		{
			return new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
				{
					// Stored in the shared field before the branch, since the task chosen below
					// reads its name from there when it finishes.
					mSeperatedListItemVO = (SeperatedListItemVO)adapter.getItemAtPosition(position);

					if(mSeperatedListItemVO.isRegistered())
					{						
						createFacebookGame(mSeperatedListItemVO);
					}
					else
					{
						inviteFriendToRegister(mSeperatedListItemVO);
					}
				}
			};
		}
		
		private void createFacebookGame(SeperatedListItemVO seperatedListItemVO)
		{
			mCreateFacebookGame = new CreateFacebookGame();
			mCreateFacebookGame.execute(seperatedListItemVO);	
		}
		
		private void inviteFriendToRegister(SeperatedListItemVO seperatedListItemVO)
		{
			mInviteFacebookFriend = new InviteFacebookFriend();				
			mInviteFacebookFriend.execute(seperatedListItemVO);				
		}		
		
		/**
		 * Builds the flat list the adapter shows: each present group gets one header followed by
		 * its friends. For example, registered [A, B] and not registered [C] give header, A, B,
		 * header, C, five items in all.
		 */
		private List<SeperatedListItemVO> constructFriends(FbFriendsJson fbFriendsJson)
		{			
			List<SeperatedListItemVO> friends = new ArrayList<SeperatedListItemVO>();			
			if(fbFriendsJson != null)
			{				
				if(fbFriendsJson.getRegistered() != null)
				{
					friends.add(createHeader(true,FB_FRIEND_TYPE.REGISTERED));
					for (FbFriendJson fbFriendJson : fbFriendsJson.getRegistered())
					{
						friends.add(new FriendsVO(fbFriendJson,true,FB_FRIEND_TYPE.REGISTERED));
					}
				}
				if(fbFriendsJson.getNotRegistered() != null)
				{
					friends.add(createHeader(false,FB_FRIEND_TYPE.UNREGISTERED));
					for (FbFriendJson fbFriendJson : fbFriendsJson.getNotRegistered())
					{
						friends.add(new FriendsVO(fbFriendJson,false,FB_FRIEND_TYPE.UNREGISTERED));
					}
				}
			}
			return friends;
		}
		
		private SeperatedListItemVO createHeader(boolean isRegistered, FB_FRIEND_TYPE fbFriendType)
		{
			// A header is a FriendsVO with no friend data, carrying only the group flag and type.
			return new FriendsVO(null, isRegistered,fbFriendType);
		}
	}
	
	/**
	 * Posts a wall message to an unregistered friend, then records the friend locally and reloads
	 * this screen.
	 */
	private class InviteFacebookFriend extends AsyncTask<SeperatedListItemVO, Void, String>
	{
		private final ProgressDialog dialog = new ProgressDialog(FbFriends.this); 
		
		@Override
		protected void onPreExecute()
		{
			if(!mSingMeApplication.checkInternetConnection(mConnectivityManager))
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show(); 
				cancel(true);
			}
			else
			{
				dialog.setMessage(getResources().getString(R.string.progress_inviting_friend));			
				dialog.setCancelable(true);			
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(buildOnCancelListener(mInviteFacebookFriend));
				dialog.show();	
			}
		}
		
		@Override
		protected String doInBackground(SeperatedListItemVO... params)
		{
			String json = null;			
			
			if(!isCancelled())
			{
				Bundle parameters = new Bundle();
				// The "method" key makes Facebook.request(Bundle) a call to the older REST API,
				// here stream.publish, posting this message to the friend whose Facebook id is
				// given as target_id.
				parameters.putString("message","I'm playing sing me something, a new twist on draw something. market://details?id=" + getPackageName() + " Play with me now, it\u2019s a great laugh, simply taking turns to show off our singing talent and music knowledge.Download the game from the  Google Play. Quickly register and start singing with me!");
				parameters.putString("target_id", params[0].getFbFriendJson().getId());
				parameters.putString("method", "stream.publish");
				
				try 
				{
					json = mFacebook.request(parameters);
				} 
				catch (MalformedURLException e)
				{
					Log.e(TAG, "Facebook invite MalformedURLException = " + e.getMessage(), e);	
					e.printStackTrace();					
					// Returning null without a cancel still reaches onPostExecute, which shows the
					// not-responding toast.
					return null;
				}
				catch (IOException e) 
				{
					Log.e(TAG, "Facebook invite IOException = " + e.getMessage(), e);	
					e.printStackTrace();					
					return null;
				}	
				if(isCancelled())
				{
					json = null;
				}
			}			
			return json;			
		}
		
		@Override
		protected void onCancelled()
		{
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(String json)
		{
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			// Any non-null response body takes the success branch.
			if(json == null)
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_fb_not_responding), Toast.LENGTH_LONG).show(); 
			}
			else
			{				
				SingMeDatabaseHelper singMeDatabaseHelper = new SingMeDatabaseHelper(FbFriends.this);
				singMeDatabaseHelper.open(); 
		        // Records the friend's trimmed name followed by "#" in the local database through
		        // SingMeDatabaseHelper.
		        singMeDatabaseHelper.CreateEntery(mSeperatedListItemVO.getFbFriendJson().getName().trim() +"#"); 
		        singMeDatabaseHelper.close(); 
			
				Toast.makeText(FbFriends.this, getResources().getString(R.string.toast_you_have_invited)+ mSeperatedListItemVO.getFbFriendJson().getName(), Toast.LENGTH_LONG).show();
				// Starts this activity again with its own intent, which reloads the friend list;
				// this instance is not finished.
				Intent intent = getIntent();						
				startActivity(intent);				
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}			
		}		
	}

	/**
	 * Asks the game service to create a game with a registered friend and opens GameWindow when it
	 * succeeds.
	 */
	private class CreateFacebookGame extends AsyncTask<SeperatedListItemVO, Void, CreateGameJson>
	{
		private final ProgressDialog dialog = new ProgressDialog(FbFriends.this); 
		
		@Override
		protected void onPreExecute()
		{
			if(!mSingMeApplication.checkInternetConnection(mConnectivityManager))
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_no_internet_access), Toast.LENGTH_LONG).show(); 
				cancel(true);
			}
			else
			{
				dialog.setMessage(getResources().getString(R.string.progress_creating_game));			
				dialog.setCancelable(true);			
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(buildOnCancelListener(mCreateFacebookGame));
				dialog.show();	
			}
		}
		
		@Override
		protected CreateGameJson doInBackground(SeperatedListItemVO... params)
		{
			CreateGameJson createGameJson = null ;
			String   json = null;
			if(!isCancelled())
			{				
				// Sends NOT_RANDOM, the friend's Facebook id and the app login token.
				json  = SING_ME_WEB_SERVICES.CREATE_FB_GAME.processEnum(NOT_RANDOM,params[0].getFbFriendJson().getId(),mLoginJson.getAccess_token());
				createGameJson = SING_ME_WEB_SERVICES.CREATE_FB_GAME.parseJSONString(json,CreateGameJson.class);	
				if(isCancelled())
				{
					createGameJson = null;
				}
			}
			return createGameJson;
		}
		
		@Override
		protected void onCancelled()
		{
			SingMeApplication.dismissCancelledDialog(dialog);
		}

		@Override
		protected void onPostExecute(CreateGameJson createGameJson)
		{
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			// Checks run in order and the first match wins: a null result, then error, nouser and
			// already, each appending its own text to the error toast. For example, error null and
			// nouser "x" gives the error toast ending in "x".
			if(createGameJson == null)
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_sms_not_responding), Toast.LENGTH_LONG).show(); 
			}		
			else if(createGameJson.getError() != null)
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_error_creating_game)+ createGameJson.getError(), Toast.LENGTH_LONG).show(); 
			}
			else if(createGameJson.getNouser() != null)
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_error_creating_game)+ createGameJson.getNouser(), Toast.LENGTH_LONG).show(); 
			}
			else if(createGameJson.getAlready() != null)
			{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_error_creating_game)+ createGameJson.getAlready(), Toast.LENGTH_LONG).show(); 
			}
			else
			{
				// The created game is kept in SingMeApplication before GameWindow opens, and the
				// friend's name is recorded as in the invite task.
				SingMeApplication.setCreateGame(createGameJson);
				SingMeDatabaseHelper singMeDatabaseHelper = new SingMeDatabaseHelper(FbFriends.this);
				singMeDatabaseHelper.open(); 
		        singMeDatabaseHelper.CreateEntery(mSeperatedListItemVO.getFbFriendJson().getName().trim() +"#"); 
		        singMeDatabaseHelper.close(); 
				Intent intent = new Intent(FbFriends.this, GameWindow.class);
				startActivity(intent);				
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}			
		}		
	}
}
