/*
 * Grid adapter that shows one cell for each character of a name and records the letters guessed. A
 * caller adds a guess with addGuessedCharacter, can then ask currentGuessCorrect about that guess
 * and nameGuessed about the whole name, and calls notifyDataSetChanged to redraw the grid so newly
 * guessed letters appear.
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

public class
    BandNameAdapter extends ArrayAdapter<Character>
{
    private final Context mContext;
    private final int mViewResourceId;
    private final List<Character> nameList;
    private static final char SPACE = ' ';

    private final Set<Character> guessedLetters = new TreeSet<Character>();
    /**
     * Seeded with a space in the constructor so that spaces in the name count as solved;
     * nameGuessed merges the guesses into it.
     */
    private final Set<Character> guessedLettersAndSpace = new TreeSet<Character>();
    /**
     * Last guess passed to addGuessedCharacter; it starts out as a space.
     */
    private volatile char currentGuess = SPACE;

    public BandNameAdapter(final Context context, final int textViewResourceId, final List<Character> letters) {

        super(context, textViewResourceId, letters);
        mContext = context;
        mViewResourceId = textViewResourceId;
        nameList = letters;
        guessedLettersAndSpace.add(SPACE);
    }

    /**
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    public boolean isEnabled(final int position) {
        return true;
    }

    @Override
    public int getCount() {
        return nameList.size();
    }

    public Character getItem(final int position) {
        return nameList.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final LayoutInflater layoutInflater;
        final View letterRow;

        // convertView is ignored, so a new cell is inflated on every call.
        layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        letterRow = layoutInflater.inflate(R.layout.letter_grid, parent, false);
        final TextView letter = (TextView)letterRow.findViewById(R.id.letter_grid);

        final char nameLetter = nameList.get(position);
        // A space becomes an invisible cell that still takes its slot in the grid. A letter gets
        // its text and becomes visible only once guessed; until then it keeps what the letter_grid
        // layout gives it.
        if (nameLetter == SPACE) {
            letter.setVisibility(View.INVISIBLE);
        }
        else {
            if (guessedLetters.contains(nameLetter)) {

                letter.setText(String.valueOf(nameLetter));
                letter.setVisibility(View.VISIBLE);
            }
        }

        return letterRow;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Add a guess to the list of guessed characters, this also
     * sets the currentGuess variable.
     */
    public void addGuessedCharacter(final char guess) {

        currentGuess = guess;
        guessedLetters.add(guess);
    }

    /**
     * Checks if the current guess character is in the main
     * band name list.
     */
    public boolean currentGuessCorrect() {

        return nameList.contains(currentGuess);
    }

    /**
     * Checks if the user guessed the band name.
     */
    public boolean nameGuessed() {

        // add all the guessed letters to the guessed letters and space
        guessedLettersAndSpace.addAll(guessedLetters);
        // Example: the name list [a, ' ', b] with guesses {a, b} gives the set {' ', a, b}, which
        // contains every entry, so the result is true; with guesses {a} the b is missing, so it is
        // false.
        return guessedLettersAndSpace.containsAll(nameList);
    }
}
