/*
 * Reads a "log" message and "remaining_coins" into immutable fields, keeping the coin count as the
 * string the server sends.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CompletedGameJson extends BaseJSON {
    //{"log":"...","remaining_coins":"2252"}
    private final String log;
    private final String remaingCoins;

    /**
     * The implicit super() call starts the inherited error at null.
     */
    @JsonCreator
    public CompletedGameJson(@JsonProperty("log") String log, @JsonProperty("remaining_coins") String remaingCoins) {
        this.log = log;
        this.remaingCoins = remaingCoins;
    }

    public String getLog() {
        return log;
    }

    public String getRemaingCoins() {
        return remaingCoins;
    }

}
