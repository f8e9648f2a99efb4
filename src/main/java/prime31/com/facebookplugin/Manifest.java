/*
 * Exposes one permission-name string constant through the nested permission class.
 */
package prime31.com.facebookplugin;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "gl.fx.galaxycontrol.permission.C2D_MESSAGE";
	}

}
