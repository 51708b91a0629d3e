/*
 * Binds the current state of a game. Creator-bound fields cover the players, status, a record, the
 * current song and two three-slot guess sets, one for artists and one for songs. Any further
 * property that deserializes as a SongJson lands in a name-sorted map. Jackson routes each
 * unmatched key to set, which skips nulls and logs the key at verbose level before storing it.
 * getAll returns the live map, and setAll replaces it, so later set calls write into the
 * replacement.
 */
package org.cyberel.sing.json;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.TreeMap;

public class CurrentGameJson  extends BaseJSON {

    /**
     * Log tag used for the any-setter trace.
     */
    private static final String TAG = "SING_ME_SOMETHING";

    /**
     * Sorted by key string, so "song10" iterates before "song2".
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
    private final SongJson song;
    private final GuessesArtistJson guesses_artist;
    private final GuessesSongJson guesses_song;


    /**
     * Nested objects (record, song, guesses_artist, guesses_song) are built as their own types.
     * Any key missing from the response arrives as null.
     */
    @JsonCreator
    public CurrentGameJson(@JsonProperty("game_id") String game_id,
                   @JsonProperty("user_id") String user_id,
                   @JsonProperty("user_name") String user_name,
                   @JsonProperty("opponent_image") String opponent_image,
                   @JsonProperty("status") String status,
                   @JsonProperty("nouser") String nouser,
                   @JsonProperty("already") String already,
                   @JsonProperty("tw_uname") String tw_uname,
                   @JsonProperty("record") RecordJson record,
                   @JsonProperty("song") SongJson song,
                   @JsonProperty("guesses_artist") GuessesArtistJson guesses_artist,
                   @JsonProperty("guesses_song") GuessesSongJson guesses_song) {
        this.game_id = game_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.opponent_image = opponent_image;
        this.status = status;
        this.nouser = nouser;
        this.already = already;
        this.tw_uname = tw_uname;
        this.record = record;
        this.song = song;
        this.guesses_artist = guesses_artist;
        this.guesses_song = guesses_song;
    }

    /**
     * Called once for each property the creator does not match. A repeated key overwrites the
     * earlier song.
     */
    @JsonAnySetter
    public void set(String name, SongJson value) {
        if(value != null) {
            // Only non-null values reach this line, so skipped keys leave no log entry.
            Log.v(TAG, "Any Setter Song " + name);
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

    public SongJson getSong() {
        return song;
    }

    public GuessesArtistJson getGuesses_artist() {
        return guesses_artist;
    }

    public GuessesSongJson getGuesses_song() {
        return guesses_song;
    }
}
