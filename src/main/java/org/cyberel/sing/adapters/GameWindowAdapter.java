/*
 * Supplies a list view with one row per song, showing artist, title and a coin image matching the
 * song's coin value. The song list given to the constructor is read directly by getCount, getItem
 * and getView, so rows follow whatever that list holds when the view asks for them.
 */
package org.cyberel.sing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.cyberel.sing.R;
import org.cyberel.sing.SoundManager;
import org.cyberel.sing.value.objects.SongVO;

public class GameWindowAdapter extends ArrayAdapter<SongVO> {
	
	@SuppressWarnings("unused")
	private final SoundManager mSoundManager;
	private final Context mContext;
	private final List<SongVO> songList;
	@SuppressWarnings("unused")
	private final int mViewResourceId;
	
	private static final String NEWLINE = System.getProperty("line.separator");
	private static final String TURN = "Turn";
	/**
	 * Coin values that pick a coin image; getView compares a song's coins against each one for
	 * exact equality.
	 */
	private static final int TWO_HUNDRED = 200;
	private static final int FOUR_HUNDRED = 400;
	private static final int SIX_HUNDRED = 600;
	private static final String TAG = "SING_ME_SOMETHING";
	
	public GameWindowAdapter(final SoundManager soundManager, final Context context, final int textViewResourceId, final List<SongVO> songs) {
		super(context, textViewResourceId, songs);
		mSoundManager = soundManager;
		mContext = context;
		mViewResourceId = textViewResourceId;
		songList = songs;
	}

	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public SongVO getItem(int position) {
		return songList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SongVO songVO = songList.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call rather than reusing convertView, so each row starts
		// from the layout's defaults.
		View songRow = inflater.inflate(R.layout.game_window_list, parent, false);
        TextView artistName = (TextView) songRow.findViewById(R.id.artist_name);
        TextView songTitle = (TextView) songRow.findViewById(R.id.song_title);
        ImageView coinsImage = (ImageView) songRow.findViewById(R.id.coins_image);
        artistName.setText(songVO.getArtist());
        songTitle.setText(songVO.getSongTitle());
        // Only 200, 400 and 600 set an image; any other value, such as 300, leaves the coin image
        // as the layout defines it.
        if (songVO.getCoins() == TWO_HUNDRED) {
        	coinsImage.setImageResource(R.drawable.coin2);
        } else if (songVO.getCoins() == FOUR_HUNDRED) {
        	coinsImage.setImageResource(R.drawable.coin4);
        } else if (songVO.getCoins() == SIX_HUNDRED) {
        	coinsImage.setImageResource(R.drawable.coin6);
        }
        // Each child view is tagged with its row position as an Integer, so code that receives one
        // of these views can find its song through getItem.
        artistName.setTag(Integer.valueOf(position));
        songTitle.setTag(Integer.valueOf(position));
        coinsImage.setTag(Integer.valueOf(position));
        return songRow;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
