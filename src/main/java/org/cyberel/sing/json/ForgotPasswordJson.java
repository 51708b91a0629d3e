/*
 * Reads a response's "log" message and "error" string, each of which is null when its key is
 * absent.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ForgotPasswordJson {

    private final String log;
    private final String error;

    /**
     * The constructor is private, but Jackson can still call it as the creator.
     */
    @JsonCreator
    private ForgotPasswordJson(@JsonProperty("log") String log, @JsonProperty("error") String error) {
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
