/*
 * Fills a list of games, one row each, with opponent name, turn, whose go it is and an image, and
 * handles taps on each row. Tapping the name arms or disarms deletion through the shared data.k
 * flag. A later tap on the nudge button of the armed row sends a delete request (Read1). Otherwise
 * that button either nudges the opponent or opens the game. A nudge is recorded in the local hot1
 * store so it is sent once per game and turn. Opening a game either starts playopponent directly
 * or first loads the current game from the server (Read, then jump). The temp field must be set
 * before each Read runs, because lasttweet and Read.onPostExecute both branch on it.
 */
package org.cyberel.sing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LazyAdapter  extends BaseAdapter 
{
     /**
      * Used as the Context for inflating, dialogs, toasts and starting the next screens.
      */
     public Activity activity;
    private String[] turn;
    private String[] name;
    private String[] image1;
    private String[] status;
    private LayoutInflater inflater=null;
    /**
     * Loads the row images, and its cache is cleared before playopponent opens.
     */
    public ImageLoader imageLoader; 
    public photoloader loader;
    /**
     * Id of the game armed for deletion by a name tap. It is overwritten with a fixed string once
     * disarmed or used.
     */
    public String armedGameId;
    public int lastPosition;
    /**
     * Progress dialog shared by both request tasks. It is shown just before a task starts, and
     * that task's onPostExecute dismisses it.
     */
    ProgressDialog pd;
    SoundManager mSoundManager;
    /**
     * Holder of the row bound or clicked most recently. Listeners reassign it from the clicked
     * view's tag before using it.
     */
    ViewHolder holder ;
	String deleteGameId;

	BasicNameValuePair gameIdPair;
	BasicNameValuePair token;
	BasicNameValuePair user_name;
	BasicNameValuePair random;
	HttpClient deleteClient;
	HttpPost deletePost;
	hot1 info;
	HttpPost httpPost;
	HttpClient client;
	
	int height;
	
	int width;

	int p;

	List<NameValuePair> nameValuePairList;
 
	String gameid;
	protected String deletegame;
	SharedPreferences myPrefs;
	/**
	 * Gets the nudge key of every bound row that is already nudged, once per bind, so it grows as
	 * rows are re-bound.
	 */
	String nudgeKeys = "";
	/**
	 * Request mode read by lasttweet and Read.onPostExecute. 1 loads the current game; 0 sends a
	 * nudge.
	 */
	int gameFlag = 0;
	
	private int mSelectedPosition = -1;
	String[] pendingNames = new String[4];
	
    /**
     * The four arrays are indexed by row position, in parallel with the per-game arrays in data.
     * Sound id 1 is registered here and played on taps when data.sound is 1.
     */
    public LazyAdapter(Activity a, String[] turns, String[] names, String[] images, String[] statuses )
    {
        activity = a;
        turn = turns;
        name = names;
        image1=images;
        status = statuses;
        info = new hot1(activity);
        mSoundManager = new SoundManager();
		mSoundManager.initSounds(activity);
		mSoundManager.addSound(1, R.raw.blue);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity);
    }

    /**
     * The row count comes from data.totalgames, not from the constructor arrays. Those arrays and
     * data's per-game arrays need at least that many entries, or getView indexes past their end.
     */
    public int getCount() {
        return Integer.valueOf(data.totalgames);
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    public static class ViewHolder {
		public TextView text;
	    public TextView turn;
	   	public ImageView image;
	    public TextView status;
	    public Button  delete;
	    public Button  nudge;
	    public int p;
	}
    int temp = 0;
        
    /**
     * Screen size is read on every call, but it only matters when a new row view is inflated.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	height = displaymetrics.heightPixels;
    	width = displaymetrics.widthPixels;
        View vi=convertView;
        lastPosition = position;
        // Views and listeners are created only for a view that is not recycled. A recycled view
        // reuses them, and its holder.p is updated below, so its listeners act on the row it now
        // shows.
        if(convertView==null)
        { 
        	
			Typeface face = Typeface.createFromAsset(activity.getAssets(), 
					  "fonts/kartikab.ttf");
			
			// row layout chosen by exact screen size; any other size takes the first one
			if(height == 800 && width == 480){
				vi=inflater.inflate(R.layout.cglist, null);
			}
			if(height == 854 && width==480){
				vi=inflater.inflate(R.layout.cglist, null);
			}
			if(height == 960 && width==540){
				vi=inflater.inflate(R.layout.cglist_960, null);
			}
			if(height == 1280 && width==800){
				vi=inflater.inflate(R.layout.cglist_720, null);
			}
			if(height == 1280 && width==720){
				vi=inflater.inflate(R.layout.cglist_s3, null);
			}
			if(height == 1184 && width==720){
				vi=inflater.inflate(R.layout.cglist_720n, null);
			}
			if(vi == null){
				vi=inflater.inflate(R.layout.cglist, null);
			}
			
            // One holder per inflated view; it is stored as the view's tag below.
            holder=new ViewHolder();
			holder.text=(TextView)vi.findViewById(R.id.text);	
			holder.text.setTypeface(face);
			holder.turn=(TextView)vi.findViewById(R.id.turn1);
			holder.turn.setTypeface(face);
            holder.status=(TextView)vi.findViewById(R.id.status1);
            holder.status.setTypeface(face);
            holder.delete = (Button)vi.findViewById(R.id.del);
            holder.nudge = (Button)vi.findViewById(R.id.nd);
            
            holder.p = position;
            holder.image=(ImageView)vi.findViewById(R.id.image);
            // Each listener reads its row from the tag of the clicked view. It cannot rely on the
            // shared holder field, which points at whichever row was bound last.
            holder.nudge.setTag(holder);
            holder.turn.setTag(holder);
            holder.text.setTag(holder);
           
          holder.text.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				 if(data.sound==1){
					 
				 	mSoundManager.playSound(1);
				
				 }
				
	             ViewHolder clicked = (ViewHolder) v.getTag();   
	            	 // data.k is shared by all rows, so only one row can be armed. Tapping any
	            	 // name while a row is armed disarms it instead of arming the new row.
	            	 if(data.k==0)
	            		        	 
		            {
	            		// first tap arms the delete button on this row
	            		clicked.nudge.setBackgroundResource(R.drawable.delete);
		            	holder = (ViewHolder) v.getTag();   
		            	deletegame = data.gameid[holder.p];   
		            	armedGameId = deletegame;
		            	
		            		 							 
		            	data.k=1;
		            	
		            }
		            else
		            {
		            	data.k=0;
		            	armedGameId ="rr";
		            	
		            }
			}
		});
           // Opens the game only when the user status of this row contains "1", meaning the user's
           // go.
           holder.turn.setOnClickListener(new View.OnClickListener() {
		
				
		            public void onClick(View v) {		      
		            	try{
		            		if(data.sound==1){
		            			mSoundManager.playSound(1);
		            		}
		       				
		       				holder = (ViewHolder) v.getTag();   
		             	
		       				holder.text.getText().toString();
		       			
		       				
		            		int row = holder.p;
		            		
		            		if(data.user_status[row].contains("1"))
		            		{
		            			
		            			data.selected_position=row;
			        		    
			        			data.game=data.gameid[row];

			        			// The two game_status checks are separate ifs, not if/else. A
			        			// status containing both "1" and "0" would start playopponent and
			        			// also load the current game.
			        			if(data.game_status[row].contains("1"))
			        			{
			        				imageLoader.clearCache();
			        	            Intent i = new Intent(activity, playopponent.class);
			        	            activity.startActivity(i);
			        	            
			        	    	}
			        			 if(data.game_status[row].contains("0"))
			        			 {
			        				  // temp = 1 must be set before Read starts, so lasttweet
			        				  // posts to the current-game endpoint and onPostExecute
			        				  // parses the reply and calls jump.
			        				  temp = 1;
				        			  pd=ProgressDialog.show(activity, "", "Loading data....", true);					              
							          pd.setCancelable(true);
							          client = new DefaultHttpClient();
							          new Read().execute(" ");
			       	            
			        			 }
		            		}
		        		}
	            	
		            	catch(Exception e )
	        			{
	        				Toast.makeText(activity,"Try lagian later",5000).show();
	        		
	        			}
		            }
        });
           
           holder.nudge.setOnClickListener(new View.OnClickListener() {
		           		public void onClick(View v) {
		           			
		           			holder = (ViewHolder) v.getTag();
		           			// data.game is set before the comparison, so the armed-id check and
		           			// any delete or nudge request use this row's game.
		           			data.game=data.gameid[holder.p];
		              			String final_update = " ";
		              			// a second tap on an armed row deletes the game
		            			if(armedGameId==data.game)
		            			{
		            				if(data.sound==1){
		            	           		 
		            	           	 	mSoundManager.playSound(1);
		            	           	 
		            	            }
		            				armedGameId = "hh";
		            				client = new DefaultHttpClient();
		    	     	          // Read1 takes the game id as its one parameter. Its onPreExecute
		    	     	          // shows the "Deleting game" dialog.
		    	     	          new Read1().execute(data.game);	
		            								
		            			}
		            			else
		            			{
		            			
		             			try{
		             			if(data.sound==1){
		             		 
		             				mSoundManager.playSound(1);
		             				
		             			}
		             			
		             			// Selects nudge mode, so a Read started below posts to the nudge
		             			// endpoint.
		             			temp = 0;
		             			
		 				 		 holder = (ViewHolder) v.getTag();   
		 				 		 data.game=data.gameid[holder.p];
		     				
		     				// nudges already sent are remembered locally, one per game and turn
		 							
									if(data.user_status[holder.p].contains("0"))
					 		    	{
						 		    	info.open();
					    				String get= info.getdata();
					    				
					    				
					    				// A stored string of two characters or fewer is treated as
					    				// having no keys. It goes straight to recording a new
					    				// nudge.
					    				if(get.length()>2)
					    				{
											// Key is game id + opponent name + turn. For example,
											// game "12", opponent "Ann" and turn "3" give
											// "12Ann3", stored as "12Ann3#". If the key is
											// present, no request is sent.
											if(get.contains(data.game+data.opponent_names[holder.p]+data.user_turn[holder.p]))
				    						{
				    							info.close();
				    						}
				    						else
				    						{
				    						
				    							// The key is stored before the request is sent, so
				    							// it is kept even when the nudge request fails.
				    							final_update =  data.game+data.opponent_names[holder.p]+data.user_turn[holder.p]+"#";
							    				info.CreateEntery(final_update);
							    				info.close();
							    				
							    				// Shows the already-nudged look, the same btn
							    				// drawable getView gives rows whose key is stored.
							    				holder.nudge.setBackgroundResource(R.drawable.btn);
							    				
						    					pd=ProgressDialog.show(activity, "", "Nudging....", true);
								       	        pd.setCancelable(true);
								       	        client = new DefaultHttpClient();
								       	        new Read().execute(" ");
				    							
				    						}
					    				 }
					    				 else
					    				 {
					    					
					    					 final_update =  data.game+data.opponent_names[holder.p]+data.user_turn[holder.p]+"#";
						    				info.CreateEntery(final_update);
						    				info.close();
						    				
						    				holder.nudge.setBackgroundResource(R.drawable.btn);
						    				
					    					pd=ProgressDialog.show(activity, "", "Nudging....", true);
							       	        pd.setCancelable(true);
							       	        client = new DefaultHttpClient();
							       	        new Read().execute(" ");
					    					
					    				 }
					 		    		
					 		    	}
		 				    	else
		 				    	{
						            	holder.text.getText().toString();
						       			
						       				
						            		int row = holder.p;
						            		
						            		if(data.user_status[row].contains("1"))
						            		{
						            			
						            			data.selected_position=row;
							        		    
							        			data.game=data.gameid[row];

							        			if(data.game_status[row].contains("1"))
							        			{
							        				imageLoader.clearCache();
							        	            Intent i = new Intent(activity, playopponent.class);
							        	            activity.startActivity(i);
							        	            
							        	    	}
							        			 if(data.game_status[row].contains("0"))
							        			 {
							        				  temp = 1;
								        			  pd=ProgressDialog.show(activity, "", "Loading data....", true);					              
											          pd.setCancelable(true);
											          client = new DefaultHttpClient();
											          new Read().execute(" ");
							       	            
							        			 }
						            		}
		 				    	}
		 				
		 				 
		             			}
		             			catch(Exception e )
	    	        			{
	    	        				Toast.makeText(activity,"Try again later",5000).show();
	        	            		
	    	        			}
		            			
		            		
		           			}
		            			
							
						
		          }
           });
            // Stored as the view's tag so the recycled-view branch below can get the holder back.
            vi.setTag(holder);
        }
        else{
        	
            holder=(ViewHolder)vi.getTag();
        }
        
        holder.text.setGravity(Gravity.CENTER);
        holder.text.setText(name[position]);
        // Rebinding a recycled view updates p, so its existing listeners now point at this
        // position.
        holder.p=position;
        holder.turn.setText("Turn"+"\n" + turn[position]);
        


        // A status containing "0" is the opponent's go. The nudge button shows btn if this row's
        // key is stored, and selector otherwise.
        if(status[position].contains("0"))
        {
        	
        	info.open();
			String get= info.getdata();
			
			
			// Same rule as the nudge tap: a store of two characters or fewer counts as holding no
			// keys.
			if(get.length()>2)
			{
				
					if(get.contains(data.gameid[position]+data.opponent_names[position]+data.user_turn[position])){
					
					nudgeKeys += data.gameid[position]+data.opponent_names[position]+data.user_turn[position];
					holder.nudge.setBackgroundResource(R.drawable.btn);
					holder.status.setText("Their go");
					info.close();
					
				
				}
				else
				{
					holder.nudge.setBackgroundResource(R.drawable.selector);
					holder.status.setText("Their go");
					info.close();
				}
			}
			else
			{
				
				holder.nudge.setBackgroundResource(R.drawable.selector);
				holder.status.setText("Their go");
				info.close();
			
			}
        	
        }
        	
        else
        {

        	// Any status without "0" shows "Your go" with the play drawable on the nudge button.
        	holder.nudge.setBackgroundResource(R.drawable.shapeplay);
        	holder.status.setText("Your go");
        }
    
        holder.image.setTag(image1[position]);
        imageLoader.DisplayImage(image1[position], activity, holder.image);
        return vi;
    }
       
	
	
	 /**
	  * Runs lasttweet off the UI thread and handles its reply on the UI thread, in the mode given
	  * by temp.
	  */
	 public class Read extends AsyncTask<String, Integer, String>{
	    

	      protected String doInBackground(String... params) {
	         
	              try {
					return lasttweet(" ");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	              
	              // Reached only if lasttweet throws. lasttweet itself catches its request errors
	              // and returns null.
	              return "raman";
	      }

	      /**
	       * A null or malformed reply makes the JSON parsing throw. The catch then dismisses the
	       * dialog and shows "Try again later".
	       */
	      protected void onPostExecute(String result) {
	    	  
	    	  String jString;
		    	 try{
		    	  if(temp==1){
		    	jString = result;
		 	   
	            JSONObject jObject = new JSONObject(jString);
	            
	          
	            // Fresh three-entry arrays replace any from an earlier game, one slot each for
	            // first_song, second_song and third_song.
	            data.song_id = new String[3];
	            data.song_name = new String[3];
	            data.song_artist = new String[3];
	            data.song_coins = new String[3];
	            JSONObject firstSongObject = jObject.getJSONObject("first_song");
	            
	            data.song_id[0] = firstSongObject.getString("id");
	            data.song_name[0] = firstSongObject.getString("name");
	            String[] firstSongNameWords= data.song_name[0].split(" ");
	            // Names longer than four words are cut to the first four. For example, "The Long
	            // And Winding Road" becomes "The Long And Winding".
	            if(firstSongNameWords.length>4)
	            {
	            data.song_name[0] = firstSongNameWords[0]+" "+firstSongNameWords[1]+" "+firstSongNameWords[2]+" "+firstSongNameWords[3];
	            }
	            data.song_artist[0] = firstSongObject.getString("artist");
	            String[] firstArtistWords= data.song_artist[0].split(" ");
	            // Artists are cut to their first two words. For example, "Anna Maria Lee" becomes
	            // "Anna Maria".
	            if(firstArtistWords.length>1)
	            {
	            data.song_artist[0] = firstArtistWords[0]+" "+firstArtistWords[1];
	            }
	            data.song_coins[0] = firstSongObject.getString("coins");
	            
	            JSONObject secondSongObject = jObject.getJSONObject("second_song");

	            data.song_id[1] = secondSongObject.getString("id");
	            data.song_name[1] = secondSongObject.getString("name");
	            String[] secondSongNameWords= data.song_name[1].split(" ");
	            if(secondSongNameWords.length>4)
	            {
	            data.song_name[1] = secondSongNameWords[0]+" "+secondSongNameWords[1]+" "+secondSongNameWords[2]+" "+secondSongNameWords[3];
	            }
	            data.song_artist[1] = secondSongObject.getString("artist");
	            String[] secondArtistWords= data.song_artist[1].split(" ");
	            if(secondArtistWords.length>1)
	            {
	            	data.song_artist[1] = secondArtistWords[0]+" "+secondArtistWords[1];
	            }
	            data.song_coins[1] = secondSongObject.getString("coins");
	             
	            JSONObject thirdSongObject = jObject.getJSONObject("third_song");
	            
	            data.song_id[2] = thirdSongObject.getString("id");
	            data.song_name[2] = thirdSongObject.getString("name");
	            String[] thirdSongNameWords= data.song_name[2].split(" ");
	            if(thirdSongNameWords.length>4)
	            {
	            data.song_name[2] = thirdSongNameWords[0]+" "+thirdSongNameWords[1]+" "+thirdSongNameWords[2]+" "+thirdSongNameWords[3];
	            }
	            data.song_artist[2] = thirdSongObject.getString("artist");
	            String[] thirdArtistWords= data.song_artist[2].split(" ");
	            if(thirdArtistWords.length>1)
	            {
	            	data.song_artist[2] = thirdArtistWords[0]+" "+thirdArtistWords[1];
	            }
	            data.song_coins[2] = thirdSongObject.getString("coins");
                
	            data.opponent_name = jObject.getString("user_name");
	            String[] opponentNameWords= data.opponent_name.split(" ");
	           
	           // Only the first word of the opponent's name is kept.
	           data.opponent_name = opponentNameWords[0];
	            
	            data.opponent_status = jObject.getString("status");
	            
	            data.opponent_photo = jObject.getString("opponent_image");
	   
	            // The dialog is dismissed before jump finishes this activity.
	            pd.dismiss();
	            jump();
		    	  }
			    	else{
			    		pd.dismiss();
			    		
			    		// a failed nudge request gives null
			    		Toast.makeText(activity, result == null ? "Try again later" : "Opponent has been nudged", 1).show();
			    		 
			    	}
		    	 }
	         catch(Exception e)
	         {
	        	 pd.dismiss();
	        	 Toast.makeText(activity, "Try again later", 1).show();
			}
	      }
	     
	    
	  }
	 
	  
	  
	 /**
	  * Posts the game id and access token as form fields to the endpoint temp selects. It returns
	  * the whole reply body, or null when encoding, sending or reading fails. The connection
	  * manager is shut down in every case.
	  */
	 public String lasttweet(String username) throws ClientProtocolException, IOException,  JSONException {

	     HttpClient httpClient = new DefaultHttpClient();

	     if(temp==1)
	     {
	    	 httpPost = new HttpPost("https://www.songgame.example/api/current_game.php");
	    	}
	     else
	     {
	     httpPost = new HttpPost("https://www.songgame.example/api/nudge.php");
	     }
	     	
	     user_name = new BasicNameValuePair("game",data.game);
	     token = new BasicNameValuePair("access_token",data.token);
		 nameValuePairList = new ArrayList<NameValuePair>();
		 nameValuePairList.add(user_name);
		 nameValuePairList.add(token);
	     try{ 
	      
	         UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);

	         httpPost.setEntity(urlEncodedFormEntity);

	         try{

	             HttpResponse httpResponse = httpClient.execute(httpPost);
	           
	             InputStream inputStream = httpResponse.getEntity().getContent();

	             InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	  
	             BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	   
	             StringBuilder stringBuilder = new StringBuilder();

            String bufferedStrChunk = null;

	             // readLine drops line breaks, so the returned body is all lines joined with no
	             // separators.
	             while((bufferedStrChunk = bufferedReader.readLine()) != null){
	                 stringBuilder.append(bufferedStrChunk);
	             }
	              
	             return stringBuilder.toString();
	            
	         } catch (ClientProtocolException cpe) {
	             System.out.println("First Exception caz of HttpResponese :" + cpe);
	             cpe.printStackTrace();
	         } catch (IOException ioe) {
	             System.out.println("Second Exception caz of HttpResponse :" + ioe);
	             ioe.printStackTrace();
	         }
	  
	     } catch (UnsupportedEncodingException uee) {
	         System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
	         uee.printStackTrace();
	     } finally {
	         httpClient.getConnectionManager().shutdown();
	     }
	  
	     return null;
	 }
	 
	 /**
	  * Deletes one game on the server, then reopens the cgame screen on success.
	  */
	 public class Read1 extends AsyncTask<String, Integer, String>{
		 
	      protected void onPreExecute() {
	    	  pd = ProgressDialog.show(activity, "", "Deleting game....", true);					              
	          pd.setCancelable(true);
		    	super.onPreExecute();
	      }

	     protected String doInBackground(String... params) {
	         // The game id is captured from the execute argument. Changes to data.game during the
	         // request do not affect it.
	         deleteGameId = params[0];

	        	 deleteClient = new DefaultHttpClient();
	        
	     	
	             deletePost = new HttpPost("https://www.songgame.example/api/deletegame.php");
	      
	             gameIdPair = new BasicNameValuePair("game_id",deleteGameId);
	             token = new BasicNameValuePair("access_token",data.token);
	     	     nameValuePairList = new ArrayList<NameValuePair>();
	     		 nameValuePairList.add(gameIdPair);
	     		 nameValuePairList.add(token);
	   
	         try{

	             UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);

	             deletePost.setEntity(urlEncodedFormEntity);

	             try{

	                 HttpResponse httpResponse = deleteClient.execute(deletePost);
	  
	                 InputStream inputStream = httpResponse.getEntity().getContent();

	                 InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	     
	                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	     
	                 StringBuilder stringBuilder = new StringBuilder();

                String bufferedStrChunk = null;

	                 while((bufferedStrChunk = bufferedReader.readLine()) != null){
	                     stringBuilder.append(bufferedStrChunk);
	                 }
	           
	                 Log.d("result", stringBuilder.toString());
	                // On success the body is only logged. The fixed return value only signals
	                // success to onPostExecute, which treats any non-null result that way.
	                return "kjs";
	                
	            } catch (ClientProtocolException cpe) {
	                System.out.println("First Exception caz of HttpResponese :" + cpe);
	                cpe.printStackTrace();
	             
	            } 
	            catch (IOException ioe) {
	                System.out.println("Second Exception caz of HttpResponse :" + ioe);
	                ioe.printStackTrace();
	             
	            }
	     
	        } catch (UnsupportedEncodingException uee) {
	            System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
	            uee.printStackTrace();
	          
	        } finally {
	            deleteClient.getConnectionManager().shutdown();
	        }
	     
	        
	        // a failed delete request gives null
	        return null;
	    }
	    
	   
	   
	    /**
	     * Runs on the UI thread. It dismisses the dialog shown in onPreExecute before either
	     * message.
	     */
	    protected void onPostExecute(String result) {
	    	        	
			pd.dismiss();
			if(result == null){
				Toast.makeText(activity, "Try again later", 5000).show();
				return;
			}
	    	Toast.makeText(activity, "Game has been deleted sucessfully", 5000).show();
	    	Intent in = new Intent();
	    	// Sets data.refstate to 1 before cgame is started.
	    	data.refstate=1;
    		
    		in.setClass(activity, cgame.class);
			activity.startActivity(in);
			
	}
	    
	    
	}
	 
	 /**
	  * Leaves this screen for gamewindow after the current game has been loaded into data.
	  */
	 public void jump()
	 {
		 try{

			 
		 // finish only marks the activity to close, so it can still start gamewindow on the next
		 // line.
		 activity.finish();
	     Intent  i = new Intent(activity, gamewindow.class);
	    
	         activity.startActivity(i);
	         
		 }
		 catch(Exception e)
		 {
			 Toast.makeText(activity, "Try again later", 5000).show();
		 	}
	 }
	 
	
	   
}
