/*
 * Supplies rows for a list of shop items, each with an image, a description optionally prefixed by
 * a quantity, and a cost padded with leading spaces according to its digit count. All text in
 * every row uses one font loaded from assets in the constructor.
 */
package org.cyberel.sing.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.cyberel.sing.R;
import org.cyberel.sing.SoundManager;
import org.cyberel.sing.value.objects.ShoppingItemVO;

public class ShoppingListAdapter extends ArrayAdapter<ShoppingItemVO> {
	
	@SuppressWarnings("unused")
	private final SoundManager mSoundManager;
	private final Context mContext;
	/**
	 * Backing list shared with the superclass; every getter indexes into it by position.
	 */
	final List<ShoppingItemVO> shoppingList;
	@SuppressWarnings("unused")
	private final int mViewResourceId;
	
	private static final String NO_BLANKS = "";
	private static final String ONE_BLANK = "  ";
	private static final String TWO_BLANKS = "   ";
	private static final String THREE_BLANKS = "    ";
	
	private static final String TYPE_FACE = "fonts/LuckiestGuy.ttf";
	private Typeface mTypeface;
	
	private static final String TAG = "SING_ME_SOMETHING";
	
	public ShoppingListAdapter(final SoundManager soundManager, final Context context, final int textViewResourceId, final List<ShoppingItemVO> shoppingList) {
		super(context, textViewResourceId, shoppingList);
		mSoundManager = soundManager;
		mContext = context;
		mViewResourceId = textViewResourceId;
		this.shoppingList = shoppingList;
		// The font is loaded once here and applied to the description and cost of every row.
		mTypeface = Typeface.createFromAsset(context.getAssets(), TYPE_FACE);
	}

	@Override
	public int getCount() {
		return shoppingList.size();
	}

	@Override
	public ShoppingItemVO getItem(int position) {
		return shoppingList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShoppingItemVO shoppingItemVO = shoppingList.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemRow = inflater.inflate(R.layout.shops_list, parent, false);
		ImageView shoppingItemImage = (ImageView) itemRow.findViewById(R.id.shopping_item_image);
		// getDrawable on the item yields an int resource id, which is resolved through the
		// context's resources for each row.
		shoppingItemImage.setImageDrawable(mContext.getResources().getDrawable(shoppingItemVO.getDrawable()));
        TextView shoppingItemDescription = (TextView) itemRow.findViewById(R.id.shopping_item_description);
        // A quantity of 3 with the description "Hints" gives "3 Hints"; a quantity of 1 or less
        // gives the description alone.
        shoppingItemDescription.setText(getQuantity(shoppingItemVO) + shoppingItemVO.getDescription());
        shoppingItemDescription.setTypeface(mTypeface);
        TextView shoppingItemCost = (TextView) itemRow.findViewById(R.id.shopping_item_cost);
        // The padding depends on the integer cost, and the cost is then appended as digits with no
        // currency sign.
        shoppingItemCost.setText(getShoppingCostPadding(shoppingItemVO.getCost()) + String.valueOf(shoppingItemVO.getCost()));
        shoppingItemCost.setTypeface(mTypeface);
        shoppingItemImage.setTag(Integer.valueOf(position));
        shoppingItemDescription.setTag(Integer.valueOf(position));
        shoppingItemCost.setTag(Integer.valueOf(position));
        return itemRow;
	}
	
	/**
	 * Picks fewer leading spaces as the cost gains digits: 5 gets THREE_BLANKS, 42 gets
	 * TWO_BLANKS, 250 gets ONE_BLANK, and 1000 or more gets none. Any negative cost is below 10
	 * and so gets THREE_BLANKS.
	 */
	private String getShoppingCostPadding(final int cost) {
		String shoppingCostPadding = NO_BLANKS;
		if (cost < 10) {
			shoppingCostPadding = THREE_BLANKS;
		} else if (cost < 100) {
			shoppingCostPadding = TWO_BLANKS;
		} else if (cost < 1000) {
			shoppingCostPadding = ONE_BLANK;
		}
		return shoppingCostPadding;
	}
	
	/**
	 * Returns the quantity followed by one space only when it exceeds one, so single items show no
	 * count; zero and negative quantities also yield an empty string.
	 */
	private String getQuantity(final ShoppingItemVO shoppingItemVO) {
		String quantity = NO_BLANKS;
		if (shoppingItemVO.getQuantity() > 1) {
			quantity = shoppingItemVO.getQuantity() + " ";
		}
		return quantity;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
