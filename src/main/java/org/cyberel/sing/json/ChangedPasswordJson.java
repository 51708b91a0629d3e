/*
 * Reads a response's "log" and "error" keys into two immutable strings; whichever key is absent
 * stays null.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ChangedPasswordJson {
    private final String log;
    private final String error;

    @JsonCreator
    public ChangedPasswordJson() {
        this.log = null;
        this.error = null;
    }


    /**
     * Jackson builds the object from the "log" and "error" keys and passes null for a key the
     * response lacks.
     */
    @JsonCreator
    public ChangedPasswordJson(@JsonProperty("log") String log, @JsonProperty("error") String error) {
        this.log = log;
        this.error = error;
    }

    public String getLog() {
        return log;
    }

    public String getError() {
        return error;
    }
}
