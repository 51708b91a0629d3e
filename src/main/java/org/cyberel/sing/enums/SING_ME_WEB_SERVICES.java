/*
 * Each constant names one HTTP endpoint and the ordered query fragments it expects. The public
 * processEnum sends a form-encoded POST there, trying up to three times. It delegates each try to
 * the private overload, which joins the fragments into a format string, fills it with the
 * URL-encoded caller values, writes the body and reads the reply into one trimmed string.
 * parseJSONString then turns such a reply into a typed object with Jackson. Callers must pass
 * values in the same order as the constant's fragments.
 */
package org.cyberel.sing.enums;

import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.cyberel.sing.WebServiceCallable;

public enum SING_ME_WEB_SERVICES implements WebServiceCallable {

	/**
	 * This constant has no fragments, so its format and request body are empty whatever values are
	 * passed.
	 */
	DYNAMIC_DATA("https://www.songquiz.example/SMS/dynamicdata.php"),
	/**
	 * Every fragment but the last ends in '&', so joining them gives a query such as
	 * access_token=%s&reg_id=%s&device_id=%s&android=%s.
	 */
	LOGIN_ACCESS_TOKEN("https://www.songquiz.example/SMS/login.php","access_token=%s&","reg_id=%s&","device_id=%s&","android=%s"),
	LOGIN_ACCESS_TOKEN_V3("https://www.songquiz.example/SMS/v3/login_v3.php","access_token=%s&","reg_id=%s&","device_id=%s&","android=%s"),
	LOGIN_ACCESS_TOKEN_ONLY("https://www.songquiz.example/SMS/v3/login_v3.php","access_token=%s"),
	LOGIN_KEY("https://www.songquiz.example/SMS/login.php","uname=%s&","key=%s"),
	LOGIN_U_NAME("https://www.songquiz.example/SMS/login.php","uname=%s&","key=%s&","reg_id=%s&","device_id=%s&","android=%s"),
	REGISTER("https://www.songquiz.example/SMS/register.php","uname=%s&","pass=%s"),
	REGISTER_EMAIL("https://www.songquiz.example/SMS/register.php","uname=%s&","pass=%s&","email=%s&","device_id=%s&","reg_id=%s&","coins=%s"),
	FB_LOGIN("https://www.songquiz.example/SMS/fblogin.php","fbid=%s&","fb_uname=%s&","reg_id=%s&","device_id=%s&","coins=%s&","android=%s"),
	CHANGE_PASSWORD("https://www.songquiz.example/SMS/changepassword.php","username=%s&","pwd=%s&","newpwd=%s&","conpwd=%s"),
	CREATE_GAME("https://www.songquiz.example/SMS/v3/create_game_v3.php","random=%s&","uname=%s&","access_token=%s"),
	CREATE_FB_GAME("https://www.songquiz.example/SMS/v3/create_game_v3.php","random=%s&","fbid=%s&","access_token=%s"),
	FB_FRIENDS("https://www.songquiz.example/SMS/fbfriends.php","fb_access_token=%s&","fbid=%s&","access_token=%s"),
	COINS_UPDATE("https://www.songquiz.example/SMS/coinsupdate.php","newcoins=%s&","access_token=%s"),
	FORGOT_PASSWORD("https://www.songquiz.example/SMS/forgotpassword.php","email=%s"),
	DELETE_GAME("https://www.songquiz.example/SMS/deletegame.php","game_id=%s&","access_token=%s"),
	CURRENT_GAME("https://www.songquiz.example/SMS/v3/current_game_v3.php","game=%s&","access_token=%s"),
	CURRENT_GAME_V4("https://www.songquiz.example/SMS/v4/current_game_v4.php","game=%s&","access_token=%s"),
	NUDGE("https://www.songquiz.example/SMS/nudge.php","game_id=%s&","access_token=%s"),
	HINTS("https://www.songquiz.example/SMS/hints.php","song_id=%s&","access_token=%s"),
	HINTS_UPDATE("https://www.songquiz.example/SMS/hintsupdate.php","hints=%s&","access_token=%s"),
	COMPLETE("https://www.songquiz.example/SMS/complete.php","game=%s&","access_token=%s&","coins=%s"),
	GOLDEN_PASS_UPDATE("https://www.songquiz.example/SMS/goldenpassupdate.php","golden_pass=%s&","access_token=%s"),
	PASS_UPDATE("https://www.songquiz.example/SMS/passupdate.php","newpass=%s&","access_token=%s"),
	BOMBS_UPDATE("https://www.songquiz.example/SMS/bombsupdate.php","newbombs=%s&","access_token=%s"),
	LYRICS("https://www.songquiz.example/SMS/lyrics.php","song_id=%s&","access_token=%s"),
	LYRICS_DEBUG("https://www.songquiz.example/SMS/lyrics_debug.php","song_id=%s&","access_token=%s"),
	SAVE_RECORD("https://www.songquiz.example/SMS/save_record.php","userfile=%s&","access_token=%s&","song=%s&","game=%s");

	private static final String TAG = "SING_ME_SOMETHING";
	private final ObjectMapper mMapper = new ObjectMapper();

	private final String url;
	private final String[] parameter;

	private SING_ME_WEB_SERVICES(String url,String... parameter) {

		this.url = url.trim();
		this.parameter = parameter;

	}

	public String getUrl() {

		return url;

	}

	/**
	 * This returns the constant's own array. Writing into it would change the format of every
	 * later request for that constant.
	 */
	public String[] getParameters() {

		return parameter;

	}

	private static final String ACCEPT_CHARSET = "Accept-Charset";
	private static final String APPLICATION_SLASH_X = "application/x-www-form-urlencoded;charset=UTF-8";
	private static final String CHARSET = "UTF-8";
	private static final String CONTENT_TYPE = "Content-Type";

	/**
	 * Whitespace is trimmed before parsing. The method returns null if json is null or Jackson
	 * cannot parse or map it; errors are only logged.
	 */
	public <T> T parseJSONString(String json,Class<T> jsonObjectClass) {

		T hydratedObject = null;
		if(json != null) {

			ObjectMapper mapper = new ObjectMapper();
			// Both Jackson exceptions extend IOException, so their catches must stay above the
			// general IOException catch.
			try {

				hydratedObject = mapper.readValue(json.trim(),jsonObjectClass);

			} catch (JsonParseException jsonParseException) {

				Log.e(TAG, "parseJSONString() JsonParseException = " + jsonParseException.getMessage(), jsonParseException);
				jsonParseException.printStackTrace();

			} catch (JsonMappingException jsonMappingException) {

				Log.e(TAG, "parseJSONString() JsonMappingException = " + jsonMappingException.getMessage(), jsonMappingException);
				jsonMappingException.printStackTrace();

			} catch (IOException ioException) {

				Log.e(TAG, "parseJSONString() IOException = " + ioException.getMessage(), ioException);

			}
		}
		return hydratedObject;
	}

	/**
	 * Returns the trimmed reply, or null if the URL was malformed or all three attempts threw
	 * IOException.
	 */
	@Override
	public String processEnum(String... value) {

		String response = null;
		int retryCount = 0;
		// Example: two IOExceptions followed by a success run three passes and log Flurry events
		// for retries 1 and 2. Three IOExceptions log the same two events and leave response null.
		while(retryCount < 3) {

			if(retryCount > 0) {

				FlurryAgent.logEvent("SMS server failed = " + retryCount);

			}
			try {
				response = processEnum(10000, value);
				retryCount = 3;
			} catch (MalformedURLException malformedURLException) {

				Log.e(TAG,"MalformedURLException = " + malformedURLException.getMessage(),malformedURLException);
				malformedURLException.printStackTrace();
				// A malformed URL won't change between attempts, so the loop stops at once.
				retryCount = 3;
			} catch (IOException ioException) {

				retryCount++;
				Log.e(TAG,"retry = " + retryCount + " : IOException = " + ioException.getMessage(),ioException);
				ioException.printStackTrace();
			}
		}
		return response;	
	}

	private String processEnum(int timeOut,String... value) throws MalformedURLException,IOException {

		// System properties are process-wide, so this affects every later URL connection, not only
		// this one.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {

			// Disable connection reuse on API levels below 8
			System.setProperty("http.keepAlive", "false"); 

		}
		// Example: for COMPLETE the format is game=%s&access_token=%s&coins=%s, and values x, t, 5
		// give game=x&access_token=t&coins=5. Fewer values than %s slots makes String.format throw
		// MissingFormatArgumentException, which is not an IOException and so is not retried.
		final String format = buildFormat(getParameters());
		final String query = String.format(format,buildEncodedValues(value));
		final URLConnection baseConnection = new URL(getUrl()).openConnection();
		// With HttpURLConnection, enabling output turns the request into a POST.
		baseConnection.setDoOutput(true);
		baseConnection.setRequestProperty(ACCEPT_CHARSET,CHARSET);
		baseConnection.setRequestProperty(CONTENT_TYPE,APPLICATION_SLASH_X);
		baseConnection.setConnectTimeout(timeOut);
		baseConnection.setReadTimeout(timeOut);
		final HttpURLConnection connection = (HttpURLConnection) baseConnection;
		OutputStream output = null;
		try {

			output = connection.getOutputStream();
			output.write(query.getBytes(CHARSET));

		} finally {

			// A failure to close the stream is only logged, so it neither masks the write's own
			// exception nor stops the read below.
			if(output != null) {

				try {

					output.close();

				} 
				catch(IOException logOrIgnore) { 

					Log.i(TAG, "processEnum() IOException (logOrIgnore) = " + logOrIgnore.getMessage(),logOrIgnore); 

				}
			}
		}

		Log.d(TAG,"HttpURLConnection response code = " + connection.getResponseCode());
		final InputStream response;
		try {
			// getInputStream throws for HTTP error statuses. The connection is released before the
			// exception returns to the retry loop.
			response = connection.getInputStream();
		} catch (IOException ioException) {
			connection.disconnect();
			throw ioException;
		}
		final InputStreamReader inputStreamReader = new InputStreamReader(response);
		final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String bufferedStrChunk = null;
		final StringBuilder stringBuilder = new StringBuilder();
		try {

			// readLine drops line breaks, so a reply with several lines is joined without
			// separators.
			while((bufferedStrChunk = bufferedReader.readLine()) != null ) {

				stringBuilder.append(bufferedStrChunk);

			}
		} 
		finally {

			bufferedReader.close();
			connection.disconnect();

		}
		return stringBuilder.toString().trim();

	}

	/**
	 * Returns null for a null or empty array. That suits a format with no %s, but String.format
	 * throws otherwise. Null entries become empty strings. Other values are UTF-8 URL-encoded: for
	 * example, "a b&c" becomes a+b%26c.
	 */
	private static Object[] buildEncodedValues(String[] values) {

		if((values != null) && (values.length != 0)) {

			final String[] encodedValue = new String[values.length];
			int index = 0;
			for(String value : values) {

				if(value == null) {

					encodedValue[index++] = "";

				} else {

					try {

						// index++ is evaluated before encode runs. If encode fails, the slot stays
						// null and later values stay aligned with their fragments.
						encodedValue[index++] = URLEncoder.encode(value, CHARSET);

					} catch (UnsupportedEncodingException encodingException) {

						Log.e(TAG,"UnsupportedEncodingException = " + encodingException.getMessage(),encodingException);

					}
				}
			}
			return encodedValue;

		}
		return null;
	}

	/**
	 * Concatenates the trimmed fragments in declaration order.
	 */
	private static String buildFormat(String[] parameters) {

		final StringBuffer stringBuffer = new StringBuffer();
		for(String parameter : parameters) {

			stringBuffer.append(parameter.trim());

		}
		return stringBuffer.toString().trim();

	}

}
