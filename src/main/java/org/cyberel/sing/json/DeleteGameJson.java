/*
 * Reads the "log" message of a response and ignores any other key.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"log":"..."}
@JsonIgnoreProperties(ignoreUnknown=true)
public class DeleteGameJson extends BaseJSON {
    private final String log;

    /**
     * The implicit super() call starts the inherited error at null.
     */
    @JsonCreator
    public DeleteGameJson(@JsonProperty("log")  String log) {
        this.log = log;
    }

    public String getLog() {
        return log;
    }
}
