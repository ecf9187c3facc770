/*
 * A test on a node's data object, which FilterAdapter applies to tree nodes.
 */
package norterex;

public interface ContributionFilter {
    /** Whether the node holding this data is shown. */
    boolean accept(Object data);
}
