/*
 * Holds one game entry, with every field bound through a private creator. LoginJson's any-setter
 * builds these entries and parses user_turn as an int for its sort key. It then compares
 * user_status and game_status with "0" and "1" to split the games into its three lists. Numeric
 * values such as coin counts stay strings.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GameJson {

    private final String game_id;
    /**
     * Must hold a decimal integer, surrounding spaces allowed, because LoginJson trims and parses
     * it. Anything else makes that parse throw NumberFormatException.
     */
    private final String user_turn;
    /**
     * Compared as a string: "1" puts the game into LoginJson's guess or sing list, and "0" puts it
     * into the nudge list.
     */
    private final String user_status;
    /**
     * When user_status is "1", a value of "1" selects the guess list and "0" selects the sing
     * list.
     */
    private final String game_status;
    private final String[] user_turn_data;
    private final String user_coins;
    private final String opponent_coins;
    private final String opponent_name;
    private final String opponent_image;

    @JsonCreator
    private GameJson(@JsonProperty("game_id") String game_id,
                     @JsonProperty("user_turn") String user_turn,
                     @JsonProperty("user_status") String user_status,
                     @JsonProperty("game_status") String game_status,
                     @JsonProperty("user_turn_data") String[] user_turn_data,
                     @JsonProperty("user_coins") String user_coins,
                     @JsonProperty("opponent_coins") String opponent_coins,
                     @JsonProperty("opponent_name") String opponent_name,
                     @JsonProperty("opponent_image") String opponent_image) {
        this.game_id = game_id;
        this.user_turn = user_turn;
        this.user_status = user_status;
        this.game_status = game_status;
        this.user_turn_data = user_turn_data;
        this.user_coins = user_coins;
        this.opponent_coins = opponent_coins;
        this.opponent_name = opponent_name;
        this.opponent_image = opponent_image;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getUser_turn() {
        return user_turn;
    }

    public String getUser_status() {
        return user_status;
    }

    public String getGame_status() {
        return game_status;
    }

    public String[] getUser_turn_data() {
        return user_turn_data;
    }

    public String getUser_coins() {
        return user_coins;
    }

    public String getOpponent_coins() {
        return opponent_coins;
    }

    public String getOpponent_name() {
        return opponent_name;
    }

    public String getOpponent_image() {
        return opponent_image;
    }
}
