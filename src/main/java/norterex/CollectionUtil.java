/*
 * Static helpers that build new collections and leave their inputs unchanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtil {

	private CollectionUtil() {
	}

	/**
	 * A new set holding the elements of all collections.
	 */
	@SafeVarargs
	public static <T> Set<T> union( Collection<? extends T>... collections ) {
		// A HashSet drops duplicates and keeps no order. With no arguments the result is empty.
		final Set<T> result = new HashSet<>();
		for (Collection<? extends T> collection : collections) {
			result.addAll( collection );
		}
		return result;
	}

	/**
	 * A new list with the elements in reverse order.
	 */
	public static <T> List<T> reversed( List<T> list ) {
		// Copying first leaves the caller's list as it was; [1, 2, 3] gives [3, 2, 1].
		final List<T> result = new ArrayList<>( list );
		Collections.reverse( result );
		return result;
	}
}
