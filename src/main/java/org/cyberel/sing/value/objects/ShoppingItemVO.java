/*
 * Immutable shop entry that ties a shopping-list enum constant to a drawable resource id, a
 * description and integer code, cost and quantity.
 */
package org.cyberel.sing.value.objects;

import org.cyberel.sing.enums.SING_ME_SHOPPING_LIST;

public class ShoppingItemVO {

	private final SING_ME_SHOPPING_LIST singMeShoppingList;
	/**
	 * Holds an Android resource id, not the image itself.
	 */
	private final int drawable;
	private final String description;
	private final int code;
	private final int cost;
	private final int quantity;

	/**
	 * Stores the values as given with no range checks, so zero or negative cost and quantity pass
	 * through.
	 */
	public ShoppingItemVO(SING_ME_SHOPPING_LIST singMeShoppingList, int drawable, String description, int code, int cost, int quantity) {
		this.singMeShoppingList = singMeShoppingList;
		this.drawable = drawable;
		this.description = description;

		this.code = code;
		this.cost = cost;
		this.quantity = quantity;
	}

	public SING_ME_SHOPPING_LIST getSingMeShoppingList() {
		return singMeShoppingList;
	}

	public int getDrawable() {
		return drawable;
	}

	public String getDescription() {
		return description;
	}

	public int getCode() {
		return code;
	}

	public int getCost() {
		return cost;
	}

	public int getQuantity() {
		return quantity;
	}

}
