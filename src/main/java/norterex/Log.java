/*
 * Wraps a java.util.logging Logger, and debug logs at FINE.
 */
package norterex;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger on java.util.logging.
 */
public final class Log {

	private final Logger logger;

	Log( Logger logger ) {
		this.logger = logger;
	}

	/**
	 * The supplier runs only when FINE is loggable, so a costly message is built only when it will
	 * be logged.
	 */
	public void debug( Supplier<String> message ) {
		logger.log( Level.FINE, message );
	}
}
