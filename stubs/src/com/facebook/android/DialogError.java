/*
 * Stand-in for the Facebook Android SDK (a sign-in service, not rebuilt): the error a login
 * dialog reports.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
