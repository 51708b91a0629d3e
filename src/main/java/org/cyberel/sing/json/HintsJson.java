/*
 * Holds the string array from the "hints" key.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

//{"hints":["R","Li","ay (feat. Ca"]}
public class HintsJson {
    private final String[] hints;

    /**
     * The varargs form only changes syntax. Jackson still passes the JSON array in as one
     * String[].
     */
    @JsonCreator
    public HintsJson(@JsonProperty("hints") String... hints) {
        this.hints = hints;
    }

    public String[] getHints() {
        return hints;
    }

    /**
     * An index outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
     */
    public CharSequence getHint(int hintsIndex) {
            return hints[hintsIndex];
    }
}
