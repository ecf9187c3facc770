/*
 * Throws NullPointerException on a null value and IllegalStateException on a false condition.
 */
package norterex;

/**
 * Assertions that hold whether or not the JVM runs with -ea.
 */
public final class Checks {

	private Checks() {
	}

	/**
	 * Returns its argument, so the check can wrap a value where it is assigned.
	 */
	public static <T> T notNull( T value ) {
		if (value == null) {
			throw new NullPointerException();
		}
		return value;
	}

	public static void check( boolean condition ) {
		if (!condition) {
			throw new IllegalStateException();
		}
	}
}
