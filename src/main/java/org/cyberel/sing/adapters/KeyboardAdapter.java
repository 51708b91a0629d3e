/*
 * Feeds a grid of keyboard letters, where the '#' character marks an empty cell that is drawn
 * invisible and cannot be selected.
 */
package org.cyberel.sing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.cyberel.sing.R;

public class KeyboardAdapter extends ArrayAdapter<Character> {
	
	private final Context mContext;
	private final List<Character> keyboardLetters;
	private final int mViewResourceId;	// TODO not used?
	
	/**
	 * Placeholder letter for a gap in the keyboard grid; it is never shown as text.
	 */
	private static final char BLANK = '#';

    public KeyboardAdapter(final Context context, final int textViewResourceId, final List<Character> keyboardLetters) {
        super(context, textViewResourceId, keyboardLetters);
        mContext = context;
    	mViewResourceId = textViewResourceId;
        this.keyboardLetters = keyboardLetters;
    }
    
	@Override
	public boolean areAllItemsEnabled() {
		// Returns false because any position may hold the blank marker, so the list must ask
		// isEnabled for each position.
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		// For letters ['A', '#', 'B'], position 1 returns false while positions 0 and 2 return
		// true.
		return keyboardLetters.get(position).charValue() != BLANK;
	}
    
    @Override
    public int getCount() {
    	return keyboardLetters.size();
    }
  
    @Override
    public Character getItem(final int position) {
    	return keyboardLetters.get(position);
    }
  
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View keyboardRow = inflater.inflate(R.layout.letter_grid, parent, false);
        TextView letter =  (TextView) keyboardRow.findViewById(R.id.letter_grid);
        final char nameLetter = keyboardLetters.get(position).charValue();
        if(nameLetter == BLANK) {
      		// The cell is still inflated and returned, so it keeps its place in the grid while
      		// showing nothing.
      		letter.setVisibility(View.INVISIBLE);
      	} else {
      		letter.setText(String.valueOf(nameLetter));
      		letter.setVisibility(View.VISIBLE);
      	}
        return keyboardRow;
    }
  
    @Override
    public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
    }
}
