/*
 * Immutable snapshot of one game against an opponent; status, turn and coin values stay raw
 * strings, and the opponent's picture is held as both a URL and a bitmap.
 */
package org.cyberel.sing.value.objects;

import android.graphics.Bitmap;

public class GameVO {

	private final String gameId;
	private final String userTurn;
	private final String userStatus;
	private final String gameStatus;
	/**
	 * Kept and returned as the very array the caller passed, so later changes to that array show
	 * through getUserTurnData.
	 */
	private final String[] userTurnData;

	private final String userCoins;
	private final String opponentCoins;
	private final String opponentName;
	private final String opponentImageUrl;
	/**
	 * Held by reference only; this class never loads it from opponentImageUrl and never checks it
	 * against that URL.
	 */
	private final Bitmap opponentImage;

	/**
	 * All ten values are positional and most are Strings, so swapped string arguments compile
	 * without error; the call order must match exactly.
	 */
	public GameVO(String gameId, String userTurn, String userStatus, String gameStatus, String[] userTurnData, String userCoins, String opponentCoins,
			String opponentName, String opponentImageUrl, Bitmap opponentImage) {
		this.gameId = gameId;
		this.userTurn = userTurn;
		this.userStatus = userStatus;
		this.gameStatus = gameStatus;
		this.userTurnData = userTurnData;
		this.userCoins = userCoins;
		this.opponentCoins = opponentCoins;
		this.opponentName = opponentName;
		this.opponentImageUrl = opponentImageUrl;
		this.opponentImage = opponentImage;
	}

	public String getGameId() {
		return gameId;
	}

	public String getUserTurn() {
		return userTurn;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public String getGameStatus() {
		return gameStatus;
	}

	public String[] getUserTurnData() {
		return userTurnData;
	}

	public String getUserCoins() {
		return userCoins;
	}

	public String getOpponentCoins() {
		return opponentCoins;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public String getOpponentImageUrl() {
		return opponentImageUrl;
	}

	public Bitmap getOpponentImage() {
		return opponentImage;
	}

}
