/*
 * Immutable song entry that pairs a numeric id with a title, an artist and a coin amount.
 */
package org.cyberel.sing.value.objects;

public class SongVO {

	private final int id;
	private final String songTitle;
	private final String artist;
	/**
	 * Coin amount is stored as given, with no validation.
	 */
	private final int coins;

	public SongVO(int id, String songTitle, String artist, int coins) {
		this.id = id;
		this.songTitle = songTitle;
		this.artist = artist;
		this.coins = coins;
	}

	public int getId() {
		return id;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public String getArtist() {
		return artist;
	}

	public int getCoins() {
		return coins;
	}

}
