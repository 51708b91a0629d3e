/*
 * CORRECT and WRONG are sticky: reset and setGuessing return them unchanged, and return INITIAL or
 * GUESSING for any other status.
 */
package org.cyberel.sing.enums;

import java.util.EnumSet;

public enum NAME_STATUS {

	INITIAL, GUESSING, CORRECT,
	// NB: FINISHED checks relies on the following ordering:
	WRONG;

	/**
	 * The range is by ordinal, so any constant added between CORRECT and WRONG also counts as
	 * finished.
	 */
	public static final EnumSet<NAME_STATUS> FINISHED = EnumSet.range(NAME_STATUS.CORRECT,NAME_STATUS.WRONG);

	public final boolean isComplete() {

		return FINISHED.contains(this);

	}

	public final NAME_STATUS reset() {

		return isComplete() ? this : INITIAL;

	}

	public final NAME_STATUS setGuessing() {

		return isComplete() ? this : GUESSING;

	}

}
