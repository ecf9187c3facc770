/*
 * A mutable step record whose slot is null and distance zero until set.
 */
package norterex;

/**
 * The step into a slot on the best path found so far.
 */
final class PathStep {

	GraphSlot previous;
	int distance;
}
