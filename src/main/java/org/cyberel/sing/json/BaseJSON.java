/*
 * Base for server responses that holds an optional error message, null when none is given.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BaseJSON {
    private final String error;

    /**
     * Subclass constructors with no explicit super call run this one, so they start error at null.
     */
    @JsonCreator
    public BaseJSON() {
        //No Error
        this.error = null;
    }

    @JsonCreator
    public BaseJSON(@JsonProperty("error") String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
