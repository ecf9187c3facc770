/*
 * The flag is read from the system property once, when the class loads.
 */
package norterex;

/**
 * Debug mode, switched on with the system property norterex.debug=true.
 */
public final class Debug {

	public static boolean enabled = Boolean.getBoolean( "norterex.debug" );

	private Debug() {
	}
}
