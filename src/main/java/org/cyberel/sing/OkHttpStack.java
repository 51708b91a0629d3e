/*
 * Keeps Volley's HurlStack request and response handling, but every HttpURLConnection it opens
 * comes from one OkHttp client through OkUrlFactory.
 */
package org.cyberel.sing;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A Volley HttpStack whose connections are made by OkHttp.
 */
public class OkHttpStack extends HurlStack {

	private final OkUrlFactory mOkUrlFactory = new OkUrlFactory(new OkHttpClient());

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		return mOkUrlFactory.open(url);
	}
}
