/*
 * Splits a friend list into two arrays of FbFriendJson, one for friends who are registered and one
 * for friends who are not.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

// {"registered":[{"username":"...","fb_id":"...","coins":100}],"not registered":[{"username":"...","fb_id":"..."}]}
public class FbFriendsJson {

    private final FbFriendJson[] registered;
    private final FbFriendJson[] notRegistered;

    /**
     * The second key, "not registered", contains a space, so no Java name can match it and it
     * needs this explicit mapping. An absent list arrives as null, not as an empty array.
     */
    @JsonCreator
    public FbFriendsJson(@JsonProperty("registered") FbFriendJson[] registered,
                         @JsonProperty("not registered") FbFriendJson[] notRegistered) {
        this.registered = registered;
        this.notRegistered = notRegistered;
    }

    public FbFriendJson[] getRegistered() {
        return registered;
    }

    public FbFriendJson[] getNotRegistered() {
        return notRegistered;
    }

}
