/*
 * Records one artist guess as an image URL and an artist name, with the correct flag kept by
 * Guess.
 */
package org.cyberel.sing.value.objects;

public class ArtistGuessVO extends Guess<ArtistGuessVO> {

	private static final long serialVersionUID = -4364543337231464447L;

	private final String imageUrl;
	private final String artistName;

	public ArtistGuessVO(String imageUrl, String artistName, boolean correct) {
		super(correct);
		this.imageUrl = imageUrl;
		this.artistName = artistName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getArtistName() {
		return artistName;
	}

	/**
	 * Hashes imageUrl only, to match equals, so guesses that share an image but differ in name or
	 * correctness are treated as the same entry.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof also accepts subclasses, so this check is not strict type equality.
		if (!(obj instanceof ArtistGuessVO))
			return false;
		ArtistGuessVO other = (ArtistGuessVO) obj;
		if (imageUrl == null) {
			if (other.imageUrl != null)
				return false;
		} else if (!imageUrl.equals(other.imageUrl))
			return false;
		return true;
	}

	/**
	 * Orders by imageUrl alone; a null imageUrl on this side throws NullPointerException, although
	 * equals accepts null.
	 */
	@Override
	public int compareTo(ArtistGuessVO oth) {
		return imageUrl.compareTo(oth.getImageUrl());
	}

}
