/*
 * Wraps an EnumSet of RefKind, so kinds iterate and print in declaration order, for example [A,
 * B].
 */
package norterex;

import java.util.EnumSet;

/**
 * A mutable set of ref kinds.
 */
public final class KindSet {

	private final EnumSet<RefKind> kinds = EnumSet.noneOf( RefKind.class );

	/**
	 * Copies the set first, so the given set is left unchanged.
	 */
	public static KindSet combine( KindSet set, RefKind kind ) {
		final KindSet result = new KindSet();
		result.kinds.addAll( set.kinds );
		result.kinds.add( kind );
		return result;
	}

	public void add( RefKind kind ) {
		kinds.add( kind );
	}

	public boolean contains( RefKind kind ) {
		return kinds.contains( kind );
	}

	@Override
	public String toString() {
		return kinds.toString();
	}
}
