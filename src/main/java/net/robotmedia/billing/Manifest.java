/*
 * Holds one permission name string, read as Manifest.permission.C2D_MESSAGE.
 */
package net.robotmedia.billing;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "org.cyberel.sing.permission.C2D_MESSAGE";
	}

}
