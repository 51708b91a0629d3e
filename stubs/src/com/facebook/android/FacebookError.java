/*
 * Stand-in for the Facebook Android SDK (a sign-in service, not rebuilt): the error a request or
 * login reports.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;
	private final String mErrorType;

	public FacebookError(String message, String errorType, int errorCode) {
		super(message);
		mErrorType = errorType;
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorType() {
		return mErrorType;
	}
}
