/*
 * Immutable holder for one friend entry of a server reply, built by Jackson through the annotated
 * constructor; fb_id becomes id, username becomes name, and any other key, such as coins, is
 * ignored.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"username":"...","fb_id":"...","coins":100}
@JsonIgnoreProperties(ignoreUnknown=true)
public class FbFriendJson {

    private final String id;
    private final String name;

    @JsonCreator
    public FbFriendJson(@JsonProperty("fb_id") String id,
                        @JsonProperty("username") String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
