package org.cyberel.sing.adapters;

import java.util.Set;
import java.util.TreeSet;

/**
 * A Simple POJO used to hold a name.
 */
public class BaseName {

    private final String name;
    private final char[] nameCharacters;
    private final Set<Character> unqiueCharacters = new TreeSet<Character>();

    /**
     * Constructor
     *
     * @param name - the name, lower cased, trimmed and cut to nameLength
     * @param nameLength - the maximum length of the name
     */
    public BaseName(final String name, final int nameLength) {

        String tempName;
        if (name.toLowerCase().trim().length() <= nameLength) {
            tempName = name.toLowerCase().trim();
        }
        else {
            tempName = name.toLowerCase().trim().substring(0, nameLength);
        }
        this.name = tempName;
        nameCharacters = this.name.toCharArray();

        for (final char character : nameCharacters) {

            // nothing to do with a space
            if (character != ' ') {
                unqiueCharacters.add(character);
            }
        }
    }

    public String getName() {
        return name;
    }

    public char[] getNameCharacters() {
        return nameCharacters;
    }

    public Set<Character> getUnqiueCharacters() {
        return unqiueCharacters;
    }
}
