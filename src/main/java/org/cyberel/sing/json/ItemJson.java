/*
 * Collects every property of a JSON object into a name-sorted map of Integer arrays.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.Map;
import java.util.TreeMap;

public class ItemJson {

    private Map<String, Integer[]> all = new TreeMap<String, Integer[]>();

    /**
     * Elements are boxed Integer, so a JSON null element stays null rather than becoming 0. A
     * repeated key overwrites the earlier array.
     */
    @JsonAnySetter
    public void set(String name, Integer[] value) {
        all.put(name, value);
    }

    public Map<String, Integer[]> getItem() {
        return all;
    }

    public void setItem(Map<String, Integer[]> item) {
        this.all = item;
    }
}
