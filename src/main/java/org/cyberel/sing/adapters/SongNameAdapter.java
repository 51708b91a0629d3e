/*
 * Shows the letters of a song name as a grid in which spaces stay hidden and each letter appears
 * only after it has been guessed. Guesses come in through addGuessedCharacter; currentGuessCorrect
 * checks the latest one, and nameGuessed checks whether every letter is known.
 */
package org.cyberel.sing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.cyberel.sing.R;

public class SongNameAdapter extends ArrayAdapter<Character> {

	private final Context mContext;
	private final int mViewResourceId; // TODO not used?
	private final List<Character> nameList;
	private final Set<Character> guessedLetters = new TreeSet<Character>();
	/**
	 * Seeded with a space in the constructor, so spaces in the name never have to be guessed.
	 */
	private final Set<Character> guessedLettersAndSpace = new TreeSet<Character>();

	/**
	 * Holds the latest guess and starts as a space, so before any guess currentGuessCorrect
	 * reports whether the name contains a space.
	 */
	private volatile char currentGuess = ' ';
	
	private static final char SPACE = ' ';

	public SongNameAdapter(final Context context, final int textViewResourceId, final List<Character> letters) {
		super(context, textViewResourceId, letters);
		mContext = context;
		mViewResourceId = textViewResourceId;
		nameList = letters;
		guessedLettersAndSpace.add(' ');
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(final int position) {
		return true;
	}

	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public Character getItem(final int position) {
		return nameList.get(position);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View letterRow = inflater.inflate(R.layout.letter_grid, parent, false);
		TextView letter = (TextView) letterRow.findViewById(R.id.letter_grid);
		final char nameLetter = nameList.get(position).charValue();
		if (nameLetter == SPACE) {
			letter.setVisibility(View.INVISIBLE);
		}
		else {
			// A letter is shown only if it equals a guessed character exactly, so 'a' does not
			// reveal 'A'; unguessed letters keep the layout's default text and visibility.
			for (char guessedLetter : guessedLetters) {
				if (nameLetter == guessedLetter){
					letter.setText(String.valueOf(nameLetter));
					letter.setVisibility(View.VISIBLE);
				}
			}
		}
		return letterRow;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// TODO should be synchronized?
	public void addGuessedCharacter(char guess) {
		currentGuess = guess;
		// A repeated guess leaves the set unchanged but still becomes the current guess.
		guessedLetters.add(guess);
	}

	public boolean currentGuessCorrect() {
		return nameList.contains(currentGuess);
	}

	public boolean nameGuessed() {
		// Guessed letters are merged into the space-seeded set, which only grows; for the name "AB
		// C", after guesses A, B and C the set holds space, A, B and C, and the result is true.
		guessedLettersAndSpace.addAll(guessedLetters);
		return guessedLettersAndSpace.containsAll(nameList);
	}
}
