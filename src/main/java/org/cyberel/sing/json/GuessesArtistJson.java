/*
 * Groups exactly three artist options under the fixed keys guess1 to guess3, each parsed as a
 * GuessArtistJson. Keys beyond these three are ignored.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"guess1":{"song_artist":"Katy Perry","artist_image":""},"guess2":{"song_artist":"Kelly Clarkson","artist_image":""},"guess3":{"song_artist":"Nicole Scherzinger","artist_image":""}}
@JsonIgnoreProperties(ignoreUnknown=true)
public class GuessesArtistJson extends BaseJSON {
    private final GuessArtistJson guess1;
    private final GuessArtistJson guess2;
    private final GuessArtistJson guess3;

    /**
     * A slot missing from the response stays null, so callers must handle a null guess. A fourth
     * key such as guess4 is dropped, not stored.
     */
    @JsonCreator
    private GuessesArtistJson(@JsonProperty("guess1") GuessArtistJson guess1,
                      @JsonProperty("guess2") GuessArtistJson guess2,
                      @JsonProperty("guess3") GuessArtistJson guess3) {
        this.guess1 = guess1;
        this.guess2 = guess2;
        this.guess3 = guess3;
    }

    public GuessArtistJson getGuess1() {
        return guess1;
    }

    public GuessArtistJson getGuess2() {
        return guess2;
    }

    public GuessArtistJson getGuess3() {
        return guess3;
    }
}
