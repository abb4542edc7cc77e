/*
 * Holds the custom permission name as a string constant.
 */
package draderel.AndroidClient;

public final class Manifest {
	public static final class permission {
		public static final String impos = "hengbao.impos";
	}
}
