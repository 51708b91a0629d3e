package org.cyberel.sing;

public final class BuildConfig { 
	public final static boolean DEBUG = true; 
}
