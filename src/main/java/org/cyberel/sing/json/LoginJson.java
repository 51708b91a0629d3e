/*
 * Binds a login response. Fixed account fields pass through the creator, and set files every other
 * property as a GameJson under a composite sort key. That key decides the order of games in the
 * three list views, which filter the sorted map by user_status and game_status. Each list method
 * clears and refills one list owned by this object and returns that same list, so a later call
 * overwrites contents a caller still holds.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LoginJson  extends BaseJSON {

    private static final String ZERO = "0";
    /**
     * In the reverse-ordered map, every key that starts with "ZZZZ" sorts before every key that
     * starts with "AAAA".
     */
    private static final String PLAY = "ZZZZ";
    private static final String ONE = "1";
    private static final String NUDGE = "AAAA";
    /**
     * Reverse order puts larger keys first: "ZZZZ" keys before "AAAA" keys, then higher padded
     * user_turn values, then names in descending order.
     */
    private Map<String, GameJson> all = new TreeMap<String, GameJson>(
            Collections.reverseOrder());

    private final List<GameJson> guesses = new ArrayList<GameJson>();
    private final List<GameJson> singing = new ArrayList<GameJson>();
    private final List<GameJson> nudges = new ArrayList<GameJson>();


    private final int no_of_games;
    private final String access_token;
    private final String user_name;
    private final int coins;
    private final int bombs;
    private final int passes;
    private final int hints;
    private final int goldenpasses;
    private final String user_image;

    /**
     * The "no of games" key contains spaces, so it needs an explicit mapping. The int fields
     * default to 0 when their keys are absent.
     */
    @JsonCreator
    private LoginJson(@JsonProperty("no of games") int no_of_games,
                      @JsonProperty("access_token") String access_token,
                      @JsonProperty("user_name") String user_name,
                      @JsonProperty("coins") int coins,
                      @JsonProperty("bombs") int bombs,
                      @JsonProperty("passes") int passes,
                      @JsonProperty("hints") int hints,
                      @JsonProperty("goldenpasses")int goldenpasses,
                      @JsonProperty("user_image") String user_image) {
        this.no_of_games = no_of_games;
        this.access_token = access_token;
        this.user_name = user_name;
        this.coins = coins;
        this.bombs = bombs;
        this.passes = passes;
        this.hints = hints;
        this.goldenpasses = goldenpasses;
        this.user_image = user_image;
    }

    /**
     * Jackson sends here each property the creator does not bind. The value must be non-null and
     * have a numeric user_turn and a non-null user_status, or this method throws.
     */
    @JsonAnySetter
    public void set(String name, GameJson value) {
        // sort out last
        String compositeKey = String.format("%010d", Integer.parseInt(value.getUser_turn().trim())) + name;
        // For example, user_turn " 42 " with name "g7" gives the composite key "0000000042g7".
        // Padding to ten digits makes string order match numeric order for non-negative turns.
        // Appending the name keeps keys for different games distinct.
        String compositeKeyPlayOrNudge = NUDGE + compositeKey;
        // A user_status of "1" turns "AAAA0000000042g7" into "ZZZZ0000000042g7", which moves the
        // game ahead of every entry that keeps the "AAAA" prefix.
        if(value.getUser_status().equals(ONE)) {
            compositeKeyPlayOrNudge = PLAY + compositeKey;
        }
        all.put(compositeKeyPlayOrNudge, value);
    }

    public Map<String, GameJson> getAll() {
        return all;
    }

    /**
     * Follows map order, so games with a higher user_turn come first in this list.
     */
    public List<GameJson> getAllTakeTurnGuess() {
        guesses.clear();
        for(GameJson value: all.values()) {
            if(value.getUser_status().equals(ONE) &&
               value.getGame_status().equals(ONE)) {
                guesses.add(value);
            }
        }
        return guesses;
    }

    public List<GameJson> getAllTakeTurnSing() {
        singing.clear();
        for(GameJson value: all.values()) {
            if(value.getUser_status().equals(ONE) &&
                    value.getGame_status().equals(ZERO)) {
                singing.add(value);
            }
        }
        return singing;
    }


    /**
     * Selects by user_status "0" alone, whatever the game_status.
     */
    public List<GameJson> getAllNudges() {
        nudges.clear();
        for(GameJson value: all.values()) {
            if(value.getUser_status().equals(ZERO)) {
                nudges.add(value);
            }
        }
        return nudges;
    }

    /**
     * A map set here bypasses set, so the list views then filter whatever keys and order the new
     * map holds.
     */
    public void setAll(Map<String, GameJson> all) {
        this.all = all;
    }

    public int getNo_of_games() {
        return no_of_games;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getCoins() {
        return coins;
    }

    public int getBombs() {
        return bombs;
    }

    public int getPasses() {
        return passes;
    }

    public int getHints() {
        return hints;
    }

    public int getGoldenpasses() {
        return goldenpasses;
    }

    public String getUser_image() {
        return user_image;
    }
}
