/*
 * Maps each error code that push registration can report to a message for the user. Each
 * constant's code string equals its own name, so valueOf on a code returns the matching constant.
 */
package org.cyberel.sing.enums;

public enum C2DM_ERROR {

	/**
	 * Only SERVICE_NOT_AVAILABLE's message says a retry will happen. The others ask the user to
	 * act or report a failure that lasts.
	 */
	SERVICE_NOT_AVAILABLE("SERVICE_NOT_AVAILABLE","Sing Me Something notification failed it will be retried later."),
	ACCOUNT_MISSING("ACCOUNT_MISSING","Sing Me Something notification failed, There is no Google account on the phone. Please open the account manager and add a Google account."),
	AUTHENTICATION_FAILED("AUTHENTICATION_FAILED","Sing Me Something notification failed, Bad password for Google account.Please enter a valid Google account password, and retry."),
	TOO_MANY_REGISTRATIONS("TOO_MANY_REGISTRATIONS","Sing Me Something notification failed, you have too many applications registered."),
	INVALID_SENDER("INVALID_SENDER","Sing Me Something notification failed, your Google account is not recognized."),
	PHONE_REGISTRATION_ERROR("PHONE_REGISTRATION_ERROR","Sing Me Something notification failed, Incorrect phone registration with Google. This phone doesn't currently support notifications.");
	
	private final String errorCode;
	private final String errorMessage;
	
	private C2DM_ERROR(String errorCode,String errorMessage) {
		
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		
	}
	
	public String getErrorCode() {
		
		return errorCode;
		
	}
	
	public String getErrorMessage() {
		
		return errorMessage;
		
	}

}
