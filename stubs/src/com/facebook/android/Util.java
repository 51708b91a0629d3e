/*
 * Stand-in for the Facebook Android SDK (a sign-in service, not rebuilt): parses a response.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/** Parses a response; one that carries an "error" object throws it as a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"), error.optString("type"), error.optInt("code"));
		}
		return json;
	}
}
