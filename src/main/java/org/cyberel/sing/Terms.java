package org.cyberel.sing;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the terms and conditions page of the game's web site, named in AboutUs.
 */
public class Terms extends BaseActivity {

	private static final String TERMS_PAGE = "http://www.karaoke-quiz.example/terms.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		WebView webView = (WebView) findViewById(R.id.ts_and_cs_webview);
		webView.loadUrl(getPage());
	}

	protected String getPage() {
		return TERMS_PAGE;
	}
}
