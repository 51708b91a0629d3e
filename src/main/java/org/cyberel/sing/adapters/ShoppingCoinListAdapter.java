/*
 * Supplies rows for a list of coin packs, each showing the number of coins and a price in one
 * shared font. getView builds the description as the quantity plus " Coins", and builds the price
 * from leading spaces chosen by the cost string's length, then a dollar sign, then the cost.
 */
package org.cyberel.sing.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.cyberel.sing.R;
import org.cyberel.sing.SoundManager;
import org.cyberel.sing.value.objects.ShoppingCoinItemVO;

public class ShoppingCoinListAdapter extends ArrayAdapter<ShoppingCoinItemVO> {
	
	@SuppressWarnings("unused")
	private final SoundManager mSoundManager;
	private final Context mContext;
	/**
	 * The same list handed to the superclass; getCount, getItem and getView all index into it, so
	 * positions must stay valid for it.
	 */
	final List<ShoppingCoinItemVO> shoppingList;
	@SuppressWarnings("unused")
	private final int mViewResourceId;
	
	private static final String NO_BLANKS = "";
	private static final String ONE_BLANK = "  ";
	private static final String TWO_BLANKS = "   ";
	private static final String THREE_BLANKS = "    ";
	
	private static final String DOLLAR_SIGN = "$ ";
	private static final String COINS = " Coins";
	
	private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";
	private Typeface mTypeface;
	
	private static final String TAG = "SING_ME_SOMETHING";
	
	public ShoppingCoinListAdapter(final SoundManager soundManager, final Context context, final int textViewResourceId, final List<ShoppingCoinItemVO> shoppingList) {
		super(context, textViewResourceId, shoppingList);
		mSoundManager = soundManager;
		mContext = context;
		mViewResourceId = textViewResourceId;
		this.shoppingList = shoppingList;
		// The font is loaded from the app's assets once here and shared by both text views of
		// every row.
		mTypeface = Typeface.createFromAsset(context.getAssets(), TYPE_FACE);
	}

	@Override
	public int getCount() {
		return shoppingList.size();
	}

	@Override
	public ShoppingCoinItemVO getItem(int position) {
		return shoppingList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShoppingCoinItemVO shoppingCoinItemVO = shoppingList.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemRow = inflater.inflate(R.layout.shop_coins_list, parent, false);
        TextView shoppingItemDescription = (TextView) itemRow.findViewById(R.id.coin_item_description);
        // A quantity of 500 gives the text "500 Coins".
        shoppingItemDescription.setText(String.valueOf(shoppingCoinItemVO.getQuantity()) + COINS);
        shoppingItemDescription.setTypeface(mTypeface);
        TextView shoppingItemCost = (TextView) itemRow.findViewById(R.id.coin_item_cost);
        // The cost is a string shown after the padding and "$ " exactly as given; for "1.99" the
        // text is THREE_BLANKS followed by "$ 1.99".
        shoppingItemCost.setText(getShoppingCostPadding(shoppingCoinItemVO.getCost()) + DOLLAR_SIGN + shoppingCoinItemVO.getCost());
        shoppingItemCost.setTypeface(mTypeface);
        shoppingItemDescription.setTag(Integer.valueOf(position));
        shoppingItemCost.setTag(Integer.valueOf(position));
        return itemRow;
	}
	
	/**
	 * Chooses padding by character count only: a four-character cost such as "0.99" gets
	 * THREE_BLANKS, and any other length, such as "19.99" or an empty string, gets TWO_BLANKS. A
	 * null cost throws on length().
	 */
	private String getShoppingCostPadding(final String cost) {
		String shoppingCostPadding = NO_BLANKS;
		final int costSize = cost.length();
		if (costSize == 4) {
			shoppingCostPadding = THREE_BLANKS;
		} else {
			shoppingCostPadding = TWO_BLANKS;
		}
		return shoppingCostPadding;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
