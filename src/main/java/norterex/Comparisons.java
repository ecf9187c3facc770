/*
 * Static comparisons; the Comparable overload accepts null.
 */
package norterex;

public final class Comparisons {

	private Comparisons() {
	}

	public static int compare( long a, long b ) {
		return Long.compare( a, b );
	}

	/**
	 * Ascending, with null before any value.
	 */
	@SuppressWarnings( "unchecked" )
	public static int compare( Comparable a, Comparable b ) {
		if (a == null || b == null) {
			// Two nulls give 0, and a single null sorts first: compare(null, "a") is -1.
			return a == b ? 0 : a == null ? -1 : 1;
		}
		return a.compareTo( b );
	}
}
