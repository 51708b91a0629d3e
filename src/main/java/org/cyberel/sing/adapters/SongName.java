/*
 * Builds a BaseName from the given name and the fixed value 28.
 */
package org.cyberel.sing.adapters;

public class SongName extends BaseName {
	
	public SongName(final String name) {
		super(name, 28);
	}
}
