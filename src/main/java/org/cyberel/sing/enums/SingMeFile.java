/*
 * Links each constant to a fixed file-name string, read through getFileName. For example,
 * SING_ME_NUDGE_TIME maps to nudgetime.
 */
package org.cyberel.sing.enums;

public enum SingMeFile {

	SING_ME_FB("singmefb"),SING_ME_TOKEN("singmetoken"),APP_RATE_FILE("appratefile"),SING_ME_SOUND("singmesound"),SING_ME_NUDGE_TIME("nudgetime"),SING_ME_SOMETHING("cyberel");
		
	private final String fileName;
	
	private SingMeFile(String fileName) {
		
		this.fileName = fileName;
		
	}
	
	public String getFileName() {
		
		return fileName;
		
	}
	
}
