/*
 * Hands a Computation the caller's CommitGraph and returns its untyped result.
 */
package norterex;

/**
 * Runs a computation on the caller's commit graph.
 */
public interface GraphAccess {

	Object compute( Computation computation ) throws GitException;

	interface Computation {

		Object apply( CommitGraph graph ) throws GitException;
	}
}
