/*
 * Hands out a Log that wraps the java.util.logging logger of the given name.
 */
package norterex;

import java.util.logging.Logger;

public final class Logs {

	private Logs() {
	}

	public static Log get( String name ) {
		return new Log( Logger.getLogger( name ) );
	}
}
