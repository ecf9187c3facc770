/*
 * Applies a ContributionFilter to tree nodes by testing each node's data object.
 */
package norterex;

/**
 * Tells a TreeWidget which nodes to show.
 */
public final class FilterAdapter {
    private final ContributionFilter filter;

    public FilterAdapter(ContributionFilter filter) {
        this.filter = filter;
    }

    boolean accept(TreeNode node) {
        return filter.accept(node.getData());
    }
}
