package org.cyberel.sing;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Displays the song titles as guess radios.
 */
public class SongTitleFragment extends Fragment {  
	  private static final String TAG = "SING_ME_SOMETHING";
	  private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";
	  private Typeface mTypeface;

	  /**
	   * Inflated with attachToRoot false because the fragment manager attaches the returned view
	   * itself.
	   */
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate song titles radio buttons from xml
        View songTitleView = inflater.inflate(R.layout.guess_song_radio, container, false);
        constructView(songTitleView);

        return songTitleView;
	  }
	    
	  private void constructView(View songTitleView) {
        // typeface used for the song titles
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), TYPE_FACE);
        
        // look up the four song title views
        TextView songTitleOne = (TextView)songTitleView.findViewById(R.id.song_title_1);
        TextView songTitleTwo = (TextView)songTitleView.findViewById(R.id.song_title_2);
        TextView songTitleThree = (TextView)songTitleView.findViewById(R.id.song_title_3);
        TextView songTitleFour = (TextView)songTitleView.findViewById(R.id.song_title_4);

        // fill the song title views with the song guesses
        SingMeApplication.setSongGuesses(mTypeface, songTitleOne, songTitleTwo, songTitleThree, songTitleFour);      
	 }
}
