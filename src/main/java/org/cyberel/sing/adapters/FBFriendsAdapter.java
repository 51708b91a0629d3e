/*
 * List adapter over a friend list in sections, where items with no friend JSON are headings and
 * the rest are friends. At construction it opens the database, reads one string of already
 * selected names and closes it again. That snapshot decides which friend rows are disabled and
 * which show a tick, so later database changes appear only in a new adapter. getView picks the
 * heading or friend layout for each item.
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
import org.cyberel.sing.SingMeDatabaseHelper;
import org.cyberel.sing.SoundManager;
import org.cyberel.sing.value.objects.SeperatedListItemVO;

public class FBFriendsAdapter extends ArrayAdapter<SeperatedListItemVO> {

    private static final String TAG = "SING_ME_SOMETHING";
    private final Context mContext;
    private final int mViewResourceId;
    private final List<SeperatedListItemVO> friendList;
    private final SingMeDatabaseHelper mSingMeDatabaseHelper;
    private final String allNamesAlreadySelected;
    private final SoundManager mSoundManager;

    public FBFriendsAdapter(
        final SoundManager soundManager,
        final Context context,
        final int textViewResourceId,
        final List<SeperatedListItemVO> friends) {

        super(context, textViewResourceId, friends);

        mSoundManager = soundManager;
        mContext = context;
        mViewResourceId = textViewResourceId;
        friendList = friends;
        // read the already selected names from the database
        mSingMeDatabaseHelper = new SingMeDatabaseHelper(mContext);
        mSingMeDatabaseHelper.open();
        // The checks below search this string for a substring made of two spaces, the trimmed
        // friend name and "#@".
        allNamesAlreadySelected = mSingMeDatabaseHelper.getdata();
        mSingMeDatabaseHelper.close();
    }

    /**
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    public boolean areAllItemsEnabled() {
        // Returns false so the list asks isEnabled for each row, since headings and already
        // selected friends cannot be clicked.
        return false;
    }

    /**
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    public boolean isEnabled(final int position) {
        // headers are null
        return friendList.get(position).getFbFriendJson() != null
            && !allNamesAlreadySelected.contains("  " + friendList.get(position).getFbFriendJson().getName().trim() + "#@");
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    // return the object that the listitem view displays.
    public SeperatedListItemVO getItem(final int position) {
        return friendList.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final SeperatedListItemVO seperatedListItemVO = friendList.get(position);
        final LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        final View fbFriendRow = layoutInflater.inflate(
            R.layout.find_fb_friends_list,
            parent,
            false);
        final View fbFriendHeaderRow = layoutInflater.inflate(
            R.layout.find_fb_friends_header_list,
            parent,
            false);
        // The item alone decides the layout: a null friend JSON selects the heading layout. Both
        // layouts are inflated first, and convertView is not reused, so fresh rows are built on
        // every call.
        return seperatedListItemVO.getFbFriendJson() == null
            ? processHeaderRow(seperatedListItemVO, fbFriendHeaderRow, position)
            : processFriendRow(seperatedListItemVO, fbFriendRow, position);
    }

    private View processFriendRow(
        final SeperatedListItemVO seperatedListItemVO,
        final View fbFriendRow,
        final int position) {

        final TextView fbFriendName = (TextView)fbFriendRow.findViewById(R.id.fb_friends_name);
        fbFriendName.setText(friendList.get(position).getFbFriendJson().getName());

        final ImageView tick = (ImageView)fbFriendRow.findViewById(R.id.fb_friends_tick);
        // Same test as isEnabled, so a row with a tick is always a disabled row; for example, a
        // friend named " Ann " matches only if the stored string contains "  Ann#@".
        if (allNamesAlreadySelected.contains("  " + friendList.get(position).getFbFriendJson().getName().trim() + "#@")) {
            tick.setVisibility(View.VISIBLE);
        }
        else {
            tick.setVisibility(View.INVISIBLE);
        }

        // keep the row position as the tag
        fbFriendName.setTag(position);
        return fbFriendRow;
    }

    private View processHeaderRow(
        final SeperatedListItemVO seperatedListItemVO,
        final View fbFriendHeaderRow,
        final int position) {

        final TextView fbFriendHeader = (TextView)fbFriendHeaderRow.findViewById(R.id.fb_friends_header);
        // The heading text comes from the entry at this position, which is the same entry that was
        // passed in.
        fbFriendHeader.setText(friendList.get(position).getHeading());

        return fbFriendHeaderRow;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
