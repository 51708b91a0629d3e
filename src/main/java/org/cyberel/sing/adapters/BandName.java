/*
 * Band name lowercased, trimmed and cut to at most 21 characters by BaseName.
 */
package org.cyberel.sing.adapters;

public class BandName extends BaseName {

    private static final int MAX_NAME_SIZE = 21;

    public BandName(final String name) {
        super(name, MAX_NAME_SIZE);
    }
}
