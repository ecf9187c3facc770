/*
 * Classifies a graph slot as good or bad; a slot stays unknown until it is set.
 */
package norterex;

/**
 * A slot's state from the graph's classification.
 */
public enum CommitState {
	unknown,
	good,
	bad
}
