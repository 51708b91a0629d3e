/*
 * Holds a song's lyrics response: the int song_id, the lyrics text, and the sample, sample_asin
 * and collection_url strings, all fixed at creation by a private creator.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"song_id":496,"lyrics":"...","sample":"...","sample_asin":"...","collection_url":"..."}
public class LyricsJson  extends BaseJSON {

    private static final String TAG = "SING_ME_SOMETHING";
    private final int song_id;
    private final String lyrics;
    private final String sample;
    private final String sample_asin;
    private final String collection_url;


    /**
     * song_id is an int, so an absent key gives 0, while an absent string key gives null. The
     * implicit super() call starts the inherited error at null.
     */
    @JsonCreator
    private LyricsJson(@JsonProperty("song_id") int song_id,
                       @JsonProperty("lyrics") String lyrics,
                       @JsonProperty("sample") String sample,
                       @JsonProperty("sample_asin") String sample_asin,
                       @JsonProperty("collection_url") String collection_url) {
        this.song_id = song_id;
        this.lyrics = lyrics;
        this.sample = sample;
        this.sample_asin = sample_asin;
        this.collection_url = collection_url;
    }

    public int getSong_id() {
        return song_id;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getSample() {
        return sample;
    }

    public String getSample_asin() {
        return sample_asin;
    }

    public String getCollection_url() {
        return collection_url;
    }
}
