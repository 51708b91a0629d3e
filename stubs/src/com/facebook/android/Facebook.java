/*
 * Stand-in for the Facebook Android SDK. Facebook is a sign-in service and is not rebuilt: this
 * plain replacement, with only the members the app calls, signs in one local user at once (no
 * dialog, no network), answers "me" with that user's id and name, and accepts posts to a wall
 * ("me/feed") or a friend's wall (the REST method stream.publish), answering each with a new
 * post id. Every request needs a valid session.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	/** The one local user this stand-in signs in. */
	public static final String LOCAL_USER_ID = "100001";
	public static final String LOCAL_USER_FIRST_NAME = "Sam";
	public static final String LOCAL_USER_LAST_NAME = "Singer";

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;
	private static final AtomicInteger POSTS = new AtomicInteger();

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
		void onComplete(Bundle values);
	}

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mAccessToken = mAppId + "-" + UUID.randomUUID();
		mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Sign-in completes inside authorize(); there is no dialog result to take.
	}

	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
		return false;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/** A REST call: the "method" parameter names it. */
	public String request(Bundle parameters) throws MalformedURLException, IOException {
		String method = parameters.getString("method");
		if (!"stream.publish".equals(method)) {
			throw new FileNotFoundException("unknown method " + method);
		}
		checkSession();
		return JSONObject.quote(newPostId(parameters.getString("target_id")));
	}

	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws MalformedURLException, IOException {
		checkSession();
		try {
			JSONObject answer = new JSONObject();
			if ("me".equals(graphPath)) {
				answer.put("id", LOCAL_USER_ID);
				answer.put("first_name", LOCAL_USER_FIRST_NAME);
				answer.put("last_name", LOCAL_USER_LAST_NAME);
				answer.put("name", LOCAL_USER_FIRST_NAME + " " + LOCAL_USER_LAST_NAME);
			} else if ("me/feed".equals(graphPath) && "POST".equals(httpMethod) && parameters.getString("message") != null) {
				answer.put("id", newPostId(LOCAL_USER_ID));
			} else {
				throw new FileNotFoundException("unknown request " + httpMethod + " " + graphPath);
			}
			return answer.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void checkSession() {
		if (!isSessionValid()) {
			throw new FacebookError("no valid session", "OAuthException", 190);
		}
	}

	private static String newPostId(String wallId) {
		return wallId + "_" + POSTS.incrementAndGet();
	}
}
