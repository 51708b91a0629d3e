/*
 * Immutable Jackson binding for one song offer, holding its id, title, artist, coin value and
 * artist picture address, read through the annotated constructor with artist_image mapped to
 * artistImage. Unknown keys are ignored; under Jackson's default settings a missing key gives null
 * for the strings and 0 for the two int fields.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"id":496,"name":"Wide Awake","artist":"Katy Perry","coins":100,"artist_image":"..."}
@JsonIgnoreProperties(ignoreUnknown=true)
public class SongJson {

    private final int id;
    private final String name;
    private final String artist;
    private final int coins;
    /**
     * The picture address exactly as the server sent it; nothing here fetches it.
     */
    private final String artistImage;

    @JsonCreator
    public SongJson(@JsonProperty("id") int id,
                    @JsonProperty("name") String name,
                    @JsonProperty("artist") String artist,
                    @JsonProperty("coins") int coins,
                    @JsonProperty("artist_image") String artistImage) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.coins = coins;
        this.artistImage = artistImage;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getCoins() {
        return coins;
    }

    public String getArtistImage() {
        return artistImage;
    }
}
