/*
 * Coin pack entry that keeps quantity, description and cost as text.
 */
package org.cyberel.sing.value.objects;

public class ShoppingCoinItemVO {
	
	
	private final String quantity;
	private final String description;
	private final String cost;
	
	/**
	 * Each argument is trimmed, so all three must be non-null or trim throws NullPointerException.
	 */
	public ShoppingCoinItemVO(String quantity, String description,
			String cost) {
		this.quantity = quantity.trim();
		this.description = description.trim();
		this.cost = cost.trim();
	}

	public String getQuantity() {
		return quantity;
	}

	public String getDescription() {
		return description;
	}

	public String getCost() {
		return cost;
	}
	
	
}
