/*
 * Collects every property of a JSON object into a name-sorted map of string arrays, so the keys
 * need not be known in advance.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.Map;
import java.util.TreeMap;

public class CoinJson {

    private Map<String, String[]> all = new TreeMap<String, String[]>();

    @JsonAnySetter
    public void set(String name, String[] value) {
        all.put(name, value);
    }

    public Map<String, String[]> getCoin() {
        return all;
    }

    /**
     * Swaps in a new map, and later set calls add to that map.
     */
    public void setCoin(Map<String, String[]> coin) {
        this.all = coin;
    }

}
