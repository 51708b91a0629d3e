/*
 * Holds one artist option, mapping the snake_case keys song_artist and artist_image onto camelCase
 * fields through a private creator.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"song_artist":"Katy Perry","artist_image":""}
@JsonIgnoreProperties(ignoreUnknown=true)
public class GuessArtistJson extends BaseJSON {

    private final String songArtist;
    private final String artistImage;

    /**
     * The class annotation drops any other key. A missing song_artist or artist_image arrives as
     * null.
     */
    @JsonCreator
    private GuessArtistJson(@JsonProperty("song_artist")  String songArtist,
                            @JsonProperty("artist_image")  String artistImage) {
        this.songArtist = songArtist;
        this.artistImage = artistImage;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public String getArtistImage() {
        return artistImage;
    }
}
