/*
 * Holds the app's shared state for the life of the process. Static fields cache server replies
 * (login, dynamic data, created, saved and current games, song) and user settings behind plain
 * getters and setters. Instance fields keep the sound manager, game value object, wake lock and a
 * list of remembered parent activities. setCurrentGame stores a game, copies its song and rebuilds
 * two four-entry guess lists, which setArtistGuesses and setSongGuesses then bind to four views
 * each, so those two must run only after setCurrentGame. The class also checks connectivity and
 * holds or releases a full wake lock.
 */
package org.cyberel.sing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cyberel.sing.json.CreateGameJson;
import org.cyberel.sing.json.CurrentGameJson;
import org.cyberel.sing.json.DynamicDataJson;
import org.cyberel.sing.json.LoginJson;
import org.cyberel.sing.json.SaveRecordJson;
import org.cyberel.sing.json.SongJson;
import org.cyberel.sing.value.objects.ArtistGuessVO;
import org.cyberel.sing.value.objects.GameVO;
import org.cyberel.sing.value.objects.SongGuessVO;
import org.cyberel.sing.value.objects.SongVO;

public class SingMeApplication extends Application 
{
   /*
    * GLOBAL VARIABLES ------------------------------------------------------------------------------------------------------------------------------------------------
    */
	private static final String TAG = "SING_ME_SOMETHING";
	
	/**
	 * Login reply kept in a static so any screen can read it; resetAllFields nulls it.
	 */
	private static LoginJson mLoginJson;
	private static DynamicDataJson mDynamicDataJson;
	
	/**
	 * Replies for the current round; resetAllFields nulls these three together with the login and
	 * dynamic data.
	 */
	private static CreateGameJson mCreateGameJson;
	private static SaveRecordJson mSaveRecordJson;
	private static CurrentGameJson mCurrentGameJson;
    /**
     * Coins figure stored by setCoinsEarnt and read by getCoinsEarnt; resetAllFields sets it back
     * to zero.
     */
    private static int mTotalCoinsUpdate;
	
	private static SongVO mSongVO;
    /**
     * setCurrentGame overwrites this with the game's own song, so after that call it matches the
     * last game stored.
     */
    private static SongJson mSongJson;
    
    /**
     * Public, so besides setDeviceId and getStoredDeviceId it can also be written directly.
     */
    public static String mDeviceId;
    
	/**
	 * After populateGuessLists each list holds exactly four options: three wrong guesses and the
	 * right one. They are shared statics, so storing a new current game replaces the options that
	 * every screen reads.
	 */
	private static List<ArtistGuessVO> mArtistGuessList = new ArrayList<ArtistGuessVO>(4);
	private static List<SongGuessVO> mSongGuessList = new ArrayList<SongGuessVO>(4);
	
	private SoundManager soundManager;
	
	/**
	 * These instance fields live on the single Application object, unlike the statics above; both
	 * kinds last until the process ends.
	 */
	private GameVO mGameVO;
	/**
	 * Activities added by setParentActivity so that a later screen can finish them; they stay
	 * referenced until the list is cleared.
	 */
	private volatile List<Activity> mParentActivityList = new ArrayList<Activity>();
    
    /**
     * Login, coin and social-network values kept as strings; token and coins start with fixed
     * defaults and the rest start null until a setter runs.
     */
    private static String game,token="rrr",username,password,coins="0",fbid=null,fbname=null,regId,text;
    private static Facebook facebook;
    
    private PowerManager.WakeLock mWakelock;
    
    //Settings
    private static int  SMS = 0,rt=0,sound=1,apprate=0,goldenpass=0,normalpass=0,hintsnumber=0,tempt=0,tempcoin,length=0,fblogin=0;
    
	/**
	 * Starts false; written by setToPlayOpponent and read by returnToPlayOpponent.
	 */
	private boolean mReturnToPlayOpponent = false;
   /*
    * onCreate() -------------------------------------------------------------------------------------------------------------------------------------------------------
    *
    * here, we clear the parent activity list when our Application is starting.
    *
    */
   @Override
   public void onCreate()
   {
      super.onCreate();
      // Each process starts with no remembered activities.
      mParentActivityList.clear();
   }
   
   /*
    * onLowMemory() ----------------------------------------------------------------------------------------------------------------------------------------------------
    *
    * Only logs the event.
    *
    */
   @Override
   public void onLowMemory()
   {
      super.onLowMemory();

      Log.i(TAG, "onLowMemory() in SingMeApplication()");

   }

   /**
    * Nulls the cached replies and song and zeroes the coins earned. User details, settings other
    * than SMS, the guess lists and all instance fields keep their values. SMS is set to 1 here,
    * while its initial value is 0.
    */
   public static void resetAllFields()
   {
      mDynamicDataJson = null;
      mLoginJson = null;
      mCreateGameJson = null;
      mCurrentGameJson = null;
      mSaveRecordJson = null;
      mSongVO = null;
      mSongJson = null;
      mTotalCoinsUpdate = 0;
      SMS = 1;
   }

   /*
    * onConfigurationChanged() -----------------------------------------------------------------------------------------------------------------------------------------
    *
    *
    */
   @Override
   public void onConfigurationChanged(Configuration newConfiguration)
   {
      // Both orientations clear the list, so any configuration change forgets every remembered
      // activity without finishing it.
      if(newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
         mParentActivityList.clear();
      }
      else
      {
         mParentActivityList.clear();
      }
   }
   
   /*
    * SETTERS -------------------------------------------------------------------------------------------------------------------------------------------------------
    */
       public static void setGame(String value)
       {
    	   // Each setter below stores its value as given, with no check, and each getter returns
    	   // the field unchanged; all are static, so every screen sees the same values.
    	   game=value;    
       }
       public static void setToken(String value)
       {
    	   token=value;    
       }
       public static void setUsername(String value)
       {
    	   username=value;    
       }
       public static void setUserPassword(String value)
       {
    	   password=value;    
       }
       public static void setCoins(String value)
       {
    	   coins=value;    
       }
       public static void setFbid(String value)
       {
    	   fbid=value;
    	   
       }
       public static void setFbname(String value)
       {
    	   fbname=value;
    	   
       }
       public static void setRegId(String value)
       {
    	   regId=value;
    	   
       }
       public static void setText(String value)
       {
    	   text=value;    
       }
       public static void setFacebook(Facebook value)
       {
    	   facebook=value;    
       }
       public static void setSMS(int value)
       {
    	   SMS=value;    
       }
       public static void setRt(int value)
       {
    	   rt=value;    
       }
       public static void setSound(int value)
       {
    	   sound=value;    
       }
       public static void setApprate(int value)
       {
    	   apprate=value;    
       }
       public static void setGoldenpass(int value)
       {
    	   goldenpass=value;    
       }
       public static void setNormalpass(int value)
       {
    	   normalpass=value;    
       }
       public static void setHintsnumber(int value)
       {
    	   hintsnumber=value;    
       }
       
       public static void setTempt(int value)
       {
    	   tempt=value;
       }
       public static void setTempcoin(int value)
       {
    	   tempcoin=value;
       }
       public static void setLength(int value)
       {
    	   length=value;
       }
       public static void setFblogin(int value)
       {
    	   fblogin=value;
       }
   /*
    * GETTERS -------------------------------------------------------------------------------------------------------------------------------------------------------
    *
    */
     public static String getGame()
     {
    	 return game;
     }
     public static String getToken()
     {
    	 return token;
     }
     public static String getUsername()
     {
    	 return username;
     }
     public static String getUserPassword()
     {
    	 return password;
     }
     public static String getCoins()
     {
    	 return coins;
     }
     public static String getFbid()
     {
    	 return fbid;
     }
     public static String getFbname()
     {
    	 return fbname;
     }
     public static String getRegId()
     {
    	 return regId;
     }
     public static String getText()
     {
    	 return text;
     }
     public static Facebook getFacebook()
     {
    	 return facebook;
     }
     public static int getSMS()
     {
    	return SMS;
    	
     }
     public static int getRt()
     {
    	return rt;
    	
     }
     public static int getSound()
     {
    	return sound;
    	
     }
     public static int getApprate()
     {
    	return apprate;
    	
     }
     public static int getGoldenpass()
     {
    	return goldenpass;
    	
     }
     public static int getNormalpass()
     {
    	return normalpass;
    	
     }
     public static int getHintsnumber()
     {
    	return hintsnumber;
    	
     }
     public static int getTempt()
     {
    	return tempt;
    	
     }
     
     public static int getTempcoin()
     {
    	return tempcoin;
    	
     }
     public static int getLength()
     {
    	return length;
    	
     }
     public static int getFblogin()
     {
    	return fblogin;
    	
     }
   /*
    * public void setSoundManager() -------------------------------------------------------------------------------------------------------------------------------------
    *
    */
   public void setSoundManager(SoundManager soundManager)
   {
      this.soundManager = soundManager;
   }
   
   /*
    * public SoundManager getSoundManager() -----------------------------------------------------------------------------------------------------------------------------
    *
    */
   public SoundManager getSoundManager()
   {
      return soundManager;
   }
	/*
    * Dismisses the progress dialog of a task that was cancelled. A screen already destroyed took
    * the dialog's window with it, and dismissing it then would throw.
    */
   public static void dismissCancelledDialog(Dialog dialog)
   {
      if (dialog.isShowing() && dialog.getWindow().getDecorView().getParent() != null)
      {
         dialog.dismiss();
      }
   }

	/*
    * public boolean checkInternetConnection() -------------------------------------------------------------------------------------------------------------------------
    *
    * Checks if we got an Internet Connection!
    *
    */
   public boolean checkInternetConnection(ConnectivityManager connectivityManagerObj)
   {
      // if true then we have an internet connection.
      // if false then we do not.
      boolean isInternetPresent        = false;
      // Wifi and mobile are tracked separately; either one being connected makes the result true.
      boolean isNetworkAvailable_WIFI  = false;
      boolean isNetworkAvailable_3G    = false;

      // All network connections known on the device.
      // We needed to be able to check if the wi-fi and/or 3G, were available.
      NetworkInfo[] networkInfoArray = connectivityManagerObj.getAllNetworkInfo();

      // Type names are compared case-insensitively after trimming, and types other than WIFI and
      // MOBILE are ignored. Example: a connected MOBILE entry with a disconnected WIFI entry gives
      // true; a device reporting only other types gives false.
      for (NetworkInfo networkInfo : networkInfoArray)
      {
         //"WIFI"
         if(networkInfo.getTypeName().trim().equalsIgnoreCase("WIFI") && networkInfo.isConnected())
         {
            isNetworkAvailable_WIFI = true;
         }

         //"MOBILE"
         else if(networkInfo.getTypeName().trim().equalsIgnoreCase("MOBILE") && networkInfo.isConnected())
         {
            isNetworkAvailable_3G = true;
         }
      }

      //here we return if we do or do not have an internet connection
      if(isNetworkAvailable_WIFI || isNetworkAvailable_3G)
      {
         isInternetPresent = true;
      }

      // return boolean
      return isInternetPresent;
   }
   
   /*
    * getmLoginJson()
    * 
    */
   public static LoginJson getmLoginJson()
   {
      return mLoginJson;
   }

   /*
    * setmLoginJson()
    * 
    */
   public static void setmLoginJson(LoginJson loginJson)
   {
      SingMeApplication.mLoginJson = loginJson;
   }
	
	/*
    * setGameVO()
    * 
    */
   public void setGameVO(GameVO gameVO)
   {
      // Same effect as setmGameVO; both write the one instance field.
      this.mGameVO = gameVO;
   }
   
	public GameVO getmGameVO()
	{
		return mGameVO;
	}
	
	public void setmGameVO(GameVO gameVO)
	{
		this.mGameVO = gameVO;
	}
	
	/*
    *  setCreateGame()
    */
   public static void setCreateGame(CreateGameJson createGame)
   {
      mCreateGameJson = createGame;
   }
   
   /*
    * getCreateGame()
    */
   public static CreateGameJson getCreateGame()
   {
      return (mCreateGameJson);
   }
   
   /*
    * setSong()
    */
   public static void setSong(SongVO songVO)
   {
      SingMeApplication.mSongVO = songVO;
   }
   
   /*
    * getSong()
    * 
    */
   public static SongVO getSong()
   {
      return (mSongVO);
   }
   
/*
 * setSaveRecord()
 */
public static void setSaveRecord(SaveRecordJson saveRecord)
{
   mSaveRecordJson = saveRecord;
}

/*
 * getSaveRecord()
 */
public static SaveRecordJson getSaveRecord()
{
   return (mSaveRecordJson);
}

/*
 * setDynamicData()
 */
public static void setDynamicData(DynamicDataJson dynamicData)
{
   mDynamicDataJson = dynamicData;
}

/*
 * getDynamicData()
 */
public static DynamicDataJson getDynamicData()
{
   return (mDynamicDataJson);
}

   /*
    * setmSongJson()
    * 
    */
   public static void setmSongJson(SongJson songJson)
   {
      SingMeApplication.mSongJson = songJson;
   }

   /*
    * GetmSongJson()
    * 
    */
   public static SongJson getmSongJson()
   {
      return mSongJson;
   }
   
   /*
    * setParentActivity()
    * 
    */
	public void setParentActivity(Activity parentActivity)
	{
      // Rebuilds the list first if it has become null.
      getParentActivityListInstance();

      // contains uses equals, so adding the same activity twice keeps one entry and only logs.
      if(mParentActivityList.contains(parentActivity))
      {
         Log.e(TAG, "Already got this parentActivity" + parentActivity.getLocalClassName());
      }
      else
      {
         mParentActivityList.add(parentActivity);

		   // More than two entries is only logged; the new activity is still kept.
		   if(mParentActivityList.size() > 2)
         {
            Log.e(TAG, "mParentActivityList has more than 2 activities held. SIZE = " + mParentActivityList.size());
         }
      }
	}
   
   /*
    * getParentActivityListInstance()
    * 
    */
   private void getParentActivityListInstance()
   {
      // Lazily restores a null list; every list method calls this first so it never works on null.
      if(mParentActivityList == null)
      {
         mParentActivityList = new ArrayList<Activity>();
      }
   }

   /*
    * resetParentActivityList()
    *
    */
   public void resetParentActivityList()
   {
      getParentActivityListInstance();
      // Empties the list without finishing any activity.
      mParentActivityList.clear();
   }               

   /*
    * getParentActivity()
    * 
    */
	public List<Activity> getParentActivity()
	{
      // Returns the stored list itself, so changes a caller makes to it change the remembered
      // activities.
      getParentActivityListInstance();

		return mParentActivityList;
	}

   /*
    * finishParentActivity()
    * 
    */
   public void finishParentActivity()
   {
      getParentActivityListInstance();

      if(!mParentActivityList.isEmpty())
      {
         // Activities already finishing are skipped so finish is not called on them again;
         // afterwards the list is emptied.
         for(Activity parentActivity : mParentActivityList)
         {
            if(!parentActivity.isFinishing())
            {
               parentActivity.finish();
            }
         }

         mParentActivityList.clear();
      }
   }

   /*
    * finishParentActivity()
    * 
    */
   public void finishParentActivity(Activity currentActivity)
   {
      getParentActivityListInstance();

      // Finishes every remembered activity except currentActivity and leaves the list holding
      // only currentActivity. If the list was empty nothing happens and currentActivity is not
      // added.
      if(!mParentActivityList.isEmpty())
      {
         Activity parentActivity;

         // Index loop over the list; no entries are removed while it runs.
         for(int activityIndex = 0; activityIndex < mParentActivityList.size(); activityIndex++)
         {
            parentActivity = mParentActivityList.get(activityIndex);

            // The current activity is left running; every other entry not already finishing is
            // finished.
            if(!parentActivity.equals(currentActivity))
            {
               if(parentActivity != null)
               {
                  if(!parentActivity.isFinishing())
                  {
                     parentActivity.finish();
                  }
               }
            }
         }

         // Clearing and re-adding makes currentActivity the sole entry even if it was never in
         // the list before.
         resetParentActivityList();
         mParentActivityList.add(currentActivity);
      }
   }

   /*
    * setCoinsEarnt()
    */
   public static void setCoinsEarnt(int totalCoinsUpdate)
   {
      // Stores the figure as given; nothing here adds it to the coins string.
      mTotalCoinsUpdate = totalCoinsUpdate;
   }
   
   /*
    * getCoinsEarnt()
    */
   public static int getCoinsEarnt()
   {
      return (mTotalCoinsUpdate);
   }

   /**
    * Returns the flag set by setToPlayOpponent; this class only stores it and does not act on it.
    */
   public boolean returnToPlayOpponent()
   {
      return mReturnToPlayOpponent;
   }

   public void setToPlayOpponent(boolean playOpponent)
   {
      mReturnToPlayOpponent = playOpponent;
   }

   public static void setDeviceId(String deviceId)
   {
      mDeviceId = deviceId;
   }

   public static String getStoredDeviceId()
   {
      return (mDeviceId);
   }

   /**
    * When no lock exists, it logs and creates one. When a lock exists but is not held, it is
    * replaced by a new one. When a lock is already held, nothing changes. acquire is called
    * without a timeout, so the lock stays held until releaseWakeLock.
    */
   public void acquireWakeLock(PowerManager powerManager)
   {
      Log.i(TAG, "Acquire WAKE LOCK FULL");

      if(mWakelock == null)
      {
         Log.i(TAG, "acquireWakeLock() is null"); 
      }
      else if(mWakelock.isHeld())
      {
         // Returning here keeps repeated calls from stacking acquisitions on a held lock.
         Log.i(TAG, "acquireWakeLock() is already held"); 
         return;
      }
      
      // FULL_WAKE_LOCK keeps the screen on at full brightness; the class name serves as the lock's
      // tag.
      mWakelock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, SingMeApplication.class.getName());
      mWakelock.acquire();
   }

   /**
    * Releases the lock if one exists, then always drops the reference, so the next acquireWakeLock
    * builds a fresh lock even if release threw.
    */
   public void releaseWakeLock()
   {
      Log.i(TAG, "Attempting to Relase WAKE LOCK FULL");

      if(mWakelock == null)
      {
         Log.i(TAG, "WAKE LOCK is null"); 
      }
      else
      {
         try
         {
            mWakelock.release();
            Log.i(TAG, "Successfully Relase WAKE LOCK FULL");
         }
         catch(Throwable th)
         {
            // in the rare case that we fail here, we want to make sure we know about it!
            Log.e(TAG, "Failed Relase WAKE LOCK FULL", new Exception(th));
         }
         finally
         {
            // Dropped even when release fails so that lock is never used again.
            mWakelock = null;
         }
      }
   }

   /*
    * setCurrentGame()
    */
   public static void setCurrentGame(CurrentGameJson currentGame)
   {
      // currentGame must be non-null and carry its song and both guess sets, or the calls below
      // throw NullPointerException. The song and the guess lists are refreshed from the same game
      // so they stay matched.
      mCurrentGameJson = currentGame;
      setmSongJson(mCurrentGameJson.getSong());
      populateGuessLists(mCurrentGameJson);
   }

   /*
    * populateGuessLists()
    */
   private static void populateGuessLists(CurrentGameJson currentGameJson)
   {
      // Both lists are emptied first so repeated calls keep exactly four entries each.
      mArtistGuessList.clear();
      mSongGuessList.clear();

      // Artist Images
      mArtistGuessList.add( new ArtistGuessVO(currentGameJson.getGuesses_artist().getGuess1().getArtistImage(), currentGameJson.getGuesses_artist().getGuess1().getSongArtist(), false) );
      mArtistGuessList.add( new ArtistGuessVO(currentGameJson.getGuesses_artist().getGuess2().getArtistImage(), currentGameJson.getGuesses_artist().getGuess2().getSongArtist(), false) );
      mArtistGuessList.add( new ArtistGuessVO(currentGameJson.getGuesses_artist().getGuess3().getArtistImage(), currentGameJson.getGuesses_artist().getGuess3().getSongArtist(), false) );
      // The song's own artist is the only entry flagged true; the three entries from
      // guesses_artist are flagged false.
      mArtistGuessList.add( new ArtistGuessVO(currentGameJson.getSong().getArtistImage(), currentGameJson.getSong().getArtist(), true) );
      // Sorting uses the value objects' own compareTo, so the right answer's slot depends on that
      // ordering, not on the order of insertion.
      Collections.sort(mArtistGuessList);

      // Song Titles
      mSongGuessList.add( new SongGuessVO(currentGameJson.getGuesses_song().getGuess1().getSongName(), false) );
      mSongGuessList.add( new SongGuessVO(currentGameJson.getGuesses_song().getGuess2().getSongName(), false) );
      mSongGuessList.add( new SongGuessVO(currentGameJson.getGuesses_song().getGuess3().getSongName(), false) );
      // Same pattern as for artists: the current song's name is the only title marked true.
      mSongGuessList.add( new SongGuessVO(currentGameJson.getSong().getName(), true) );
      Collections.sort(mSongGuessList);
   }
   
   /*
    * getCurrentGame()
    */
   public static CurrentGameJson getCurrentGame()
   {
      return (mCurrentGameJson);
   }

   /*
    * setArtistGuesses()
    */
   public static void setArtistGuesses(ImageLoader imageLoader, NetworkImageView view1, NetworkImageView view2, NetworkImageView view3, NetworkImageView view4)
   {
      // Reads indexes 0 to 3, so setCurrentGame must already have filled the list or this throws
      // IndexOutOfBoundsException. Each view's tag is the guess object itself, so a click listener
      // can get it from the view. The content description carries the artist name because the view
      // shows only an image.
      view1.setImageUrl(mArtistGuessList.get(0).getImageUrl(), imageLoader);
      view1.setContentDescription(mArtistGuessList.get(0).getArtistName());
      view1.setTag(mArtistGuessList.get(0));
      view1.setClickable(true);
      view1.setFocusable(true);
      
      view2.setImageUrl(mArtistGuessList.get(1).getImageUrl(), imageLoader);
      view2.setContentDescription(mArtistGuessList.get(1).getArtistName());
      view2.setTag(mArtistGuessList.get(1));
      view2.setClickable(true);
      view2.setFocusable(true);
      
      view3.setImageUrl(mArtistGuessList.get(2).getImageUrl(), imageLoader);
      view3.setContentDescription(mArtistGuessList.get(2).getArtistName());
      view3.setTag(mArtistGuessList.get(2));
      view3.setClickable(true);
      view3.setFocusable(true);
      
      view4.setImageUrl(mArtistGuessList.get(3).getImageUrl(), imageLoader);
      view4.setContentDescription(mArtistGuessList.get(3).getArtistName());
      view4.setTag(mArtistGuessList.get(3));
      view4.setClickable(true);
      view4.setFocusable(true);
   }

   /*
    * setSongGuesses()
    * 
    */
   public static void setSongGuesses(Typeface typeface, TextView view1, TextView view2, TextView view3, TextView view4)
   {
      // Works like setArtistGuesses: it needs four filled entries, puts each guess object in a
      // view's tag and shows its title in the given typeface.
      view1.setText(mSongGuessList.get(0).getSongTitle());
      view1.setTag(mSongGuessList.get(0));
      view1.setTypeface(typeface);
      view1.setClickable(true);
      view1.setFocusable(true);
      
      view2.setText(mSongGuessList.get(1).getSongTitle());
      view2.setTag(mSongGuessList.get(1));
      view2.setTypeface(typeface);
      view2.setClickable(true);
      view2.setFocusable(true);
      
      view3.setText(mSongGuessList.get(2).getSongTitle());
      view3.setTag(mSongGuessList.get(2));
      view3.setTypeface(typeface);
      view3.setClickable(true);
      view3.setFocusable(true);
      
      view4.setText(mSongGuessList.get(3).getSongTitle());
      view4.setTag(mSongGuessList.get(3));
      view4.setTypeface(typeface);
      view4.setClickable(true);
      view4.setFocusable(true);
   }
}
