/*
 * Reads the "log" message of a response into an immutable field and inherits the error holder from
 * BaseJSON.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterJson extends BaseJSON {

    private final String log;

    @JsonCreator
    private RegisterJson(@JsonProperty("log") String log) {
        this.log = log;
    }


    public String getLog() {
        return log;
    }
}
