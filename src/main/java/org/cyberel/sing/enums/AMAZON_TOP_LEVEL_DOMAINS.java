/*
 * Pairs a set of country locales with the domain suffix used for each, and offers a separate
 * fallback suffix through a static getter.
 */
package org.cyberel.sing.enums;

import java.util.Locale;

public enum AMAZON_TOP_LEVEL_DOMAINS {

	/**
	 * Each constant holds a JDK Locale and a suffix. JAPAN, KOREA and UK use two-level suffixes
	 * such as co.jp.
	 */
	CANADA(Locale.CANADA,"ca"), CHINA(Locale.CHINA,"cn"), FRANCE(Locale.FRANCE,"fr"), GERMANY(Locale.GERMANY,"de"), ITALY(Locale.ITALY,"it"), JAPAN(Locale.JAPAN, "co.jp"), KOREA(Locale.KOREA,"co.kr"), TAIWAN(Locale.TAIWAN,"de"), UK(Locale.UK,"co.uk");

	private final Locale locale;
	private final String topLevelDomain;
	
	private AMAZON_TOP_LEVEL_DOMAINS(Locale locale, String topLevelDomain) {
		
		this.locale = locale;
		this.topLevelDomain = topLevelDomain;
		
	}
	
	public Locale getLocale() {
		
		return locale;
		
	}
	
	public String getTopLevelDomain() {
		
		return topLevelDomain;
		
	}

	public static String getDefaultTopLevelDomain() {
		
		return DEFAULT_TOP_LEVEL_DOMAIN;
		
	}
	
	/**
	 * A static String constant like this one can be read from the static getter above even though
	 * it is declared later.
	 */
	private static final String DEFAULT_TOP_LEVEL_DOMAIN = "com";
	
}
