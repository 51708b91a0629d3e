/*
 * Records one song-title guess and whether it was correct; equality, hashing and ordering all
 * depend on the title alone.
 */
package org.cyberel.sing.value.objects;

public class SongGuessVO extends Guess<SongGuessVO> {

	private static final long serialVersionUID = -6575312417348241394L;

	private final String songTitle;

	public SongGuessVO(String songTitle, boolean correct) {
		super(correct);
		this.songTitle = songTitle;
	}

	public String getSongTitle() {
		return songTitle;
	}

	/**
	 * Two guesses with the same title but different correctness are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((songTitle == null) ? 0 : songTitle.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SongGuessVO))
			return false;
		SongGuessVO other = (SongGuessVO) obj;
		if (songTitle == null) {
			if (other.songTitle != null)
				return false;
		} else if (!songTitle.equals(other.songTitle))
			return false;
		return true;
	}

	/**
	 * Uses case-sensitive String.compareTo, so uppercase sorts first: "Zoo" comes before "apple".
	 * A null title on this side throws.
	 */
	@Override
	public int compareTo(SongGuessVO oth) {
		return this.songTitle.compareTo(oth.songTitle);
	}
}
