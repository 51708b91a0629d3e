/*
 * Holds server-set values: two pass deductions bound through the creator, plus coin and item
 * tables that Jackson fills afterwards through setCoins and setItems.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"golden_pass_deduction":1,"normal_pass_deduction":1}
public class DynamicDataJson {

    private final int golden_pass_deduction;
    private final int normal_pass_deduction;
    /**
     * Stays null unless the response has a "coins" key.
     */
    private CoinJson coins;
    private ItemJson items;


    /**
     * Only the deductions go through the creator. Because they are ints, an absent deduction
     * arrives as 0, never null.
     */
    @JsonCreator
    public DynamicDataJson(@JsonProperty("golden_pass_deduction") int golden_pass_deduction,
                           @JsonProperty("normal_pass_deduction") int normal_pass_deduction) {
        this.golden_pass_deduction = golden_pass_deduction;
        this.normal_pass_deduction = normal_pass_deduction;
    }


    public int getGolden_pass_deduction() {
        return golden_pass_deduction;
    }

    public int getNormal_pass_deduction() {
        return normal_pass_deduction;
    }

    public ItemJson getItems() {
        return items;
    }

    public void setItems(ItemJson items) {
        this.items = items;
    }

    public CoinJson getCoins() {
        return coins;
    }

    public void setCoins(CoinJson coins) {
        this.coins = coins;
    }
}
