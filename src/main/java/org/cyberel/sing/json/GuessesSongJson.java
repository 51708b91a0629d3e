/*
 * Groups exactly three song-title options under the fixed keys guess1 to guess3, each parsed as a
 * GuessSongJson. Any other key is ignored.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"guess1":{"song_name":"Wide Awake"},"guess2":{"song_name":"Roar"},"guess3":{"song_name":"Raise Your Glass"}}
@JsonIgnoreProperties(ignoreUnknown=true)
public class GuessesSongJson extends BaseJSON {

    private final GuessSongJson guess1;
    private final GuessSongJson guess2;
    private final GuessSongJson guess3;

    /**
     * A slot missing from the response stays null, and there is no room for a fourth option.
     */
    @JsonCreator
    private GuessesSongJson(@JsonProperty("guess1") GuessSongJson guess1,
                            @JsonProperty("guess2") GuessSongJson guess2,
                            @JsonProperty("guess3") GuessSongJson guess3) {
        this.guess1 = guess1;
        this.guess2 = guess2;
        this.guess3 = guess3;
    }

    public GuessSongJson getGuess1() {
        return guess1;
    }

    public GuessSongJson getGuess2() {
        return guess2;
    }

    public GuessSongJson getGuess3() {
        return guess3;
    }
}
