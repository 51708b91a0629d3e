package org.cyberel.sing;

/**
 * Shows the privacy policy page of the game's web site, named in AboutUs.
 */
public class Policy extends Terms {

	private static final String POLICY_PAGE = "http://www.karaoke-quiz.example/policy.html";

	@Override
	protected String getPage() {
		return POLICY_PAGE;
	}
}
