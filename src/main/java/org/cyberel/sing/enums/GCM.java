package org.cyberel.sing.enums;

public enum GCM {

	SERVER_URL("http://192.168.0.11:8080/gcm-demo"),

	/**
	 * Google API project id registered to use GCM.
	 */
	SENDER_ID("YOUR_GCM_SENDER_ID"),

	/**
	 * Intent used to display a message in the screen.
	 */
	DISPLAY_MESSAGE_ACTION("org.cyberel.sing.DISPLAY_MESSAGE"),

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	EXTRA_MESSAGE("message"),
	
	GCM_REGISTER("com.google.android.c2dm.intent.REGISTER"),
	APP("app"),
	SENDER("sender");
	
	private final String value;
	
	private GCM(String value) {
		
		this.value = value;
		
	}
	
	public String getValue() {
		
		return value;
		
	}
	
}
