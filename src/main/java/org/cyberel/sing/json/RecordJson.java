/*
 * Immutable Jackson binding for a reply that carries a link; other keys are ignored, and a reply
 * without link leaves it null.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"link":"..."}
@JsonIgnoreProperties(ignoreUnknown=true)
public class RecordJson {

    private final String link;

    @JsonCreator
    public RecordJson(@JsonProperty("link") String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
