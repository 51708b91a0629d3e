/*
 * Holds one song-title option, read from the "song_name" key. Any other key is ignored.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"song_name":"Wide Awake"}
@JsonIgnoreProperties(ignoreUnknown=true)
public class GuessSongJson extends BaseJSON {
    private final String songName;

    /**
     * A missing song_name arrives as null.
     */
    @JsonCreator
    private GuessSongJson(@JsonProperty("song_name") String songName) {
        this.songName = songName;
    }

    public String getSongName() {
        return songName;
    }
}
