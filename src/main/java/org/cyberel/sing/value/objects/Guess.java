/*
 * Base for guess value objects: stores whether a guess was correct and leaves ordering to each
 * subclass through Comparable.
 */
package org.cyberel.sing.value.objects;

import java.io.Serializable;

public abstract class Guess<T> implements Serializable, Comparable<T> {

	private static final long serialVersionUID = -2566117514468435863L;

	private final boolean correct;

	public Guess(boolean correct) {
		this.correct = correct;
	}

	public boolean isCorrect() {
		return correct;
	}
	
}
