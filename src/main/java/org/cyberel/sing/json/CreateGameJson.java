/*
 * Binds the response to game creation. Named fields pass through the creator, and every other
 * property that deserializes as a SongJson goes into a name-sorted map. Jackson hands each
 * unmatched key to set, which skips null values. getAll returns the live map. setAll replaces that
 * map, and later set calls then write into the replacement.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.TreeMap;

public class CreateGameJson  extends BaseJSON {

    private static final String TAG = "SING_ME_SOMETHING";

    /**
     * A TreeMap keeps song keys in ascending string order, so iteration goes by name, e.g. "song1"
     * before "song2", but "song10" before "song2".
     */
    private Map<String, SongJson> all = new TreeMap<String, SongJson>();


    private final String game_id;
    private final String user_id;
    private final String user_name;
    private final String opponent_image;
    private final String status;
    private final String nouser;
    private final String already;
    private final String tw_uname;
    private final RecordJson record;


    /**
     * Every field is a string except record, which Jackson deserializes as a RecordJson. Any key
     * missing from the response arrives as null.
     */
    @JsonCreator
    public CreateGameJson(@JsonProperty("game_id") String game_id,
                      @JsonProperty("user_id") String user_id,
                      @JsonProperty("user_name") String user_name,
                      @JsonProperty("opponent_image") String opponent_image,
                      @JsonProperty("status") String status,
                      @JsonProperty("nouser") String nouser,
                      @JsonProperty("already") String already,
                      @JsonProperty("tw_uname") String tw_uname,
                      @JsonProperty("record") RecordJson record
    ) {
        this.game_id = game_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.opponent_image = opponent_image;
        this.status = status;
        this.nouser = nouser;
        this.already = already;
        this.tw_uname = tw_uname;
        this.record = record;
    }

    /**
     * Receives each property the creator does not name. If a key appears twice, the later song
     * overwrites the earlier one.
     */
    @JsonAnySetter
    public void set(String name, SongJson value) {
        if(value != null) {
            // the response mixes plain attributes with nested song objects
            all.put(name, value);
        }
    }

    public Map<String, SongJson> getAll() {
        return all;
    }

    public void setAll(Map<String, SongJson> all) {
        this.all = all;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getOpponent_image() {
        return opponent_image;
    }

    public String getStatus() {
        return status;
    }

    public String getNouser() {
        return nouser;
    }

    public String getAlready() {
        return already;
    }

    public String getTw_uname() {
        return tw_uname;
    }

    public RecordJson getRecord() {
        return record;
    }
}
