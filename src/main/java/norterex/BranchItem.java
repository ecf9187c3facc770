/*
 * A tree item for a branch that adds nothing to RefItem.
 */
package norterex;

public class BranchItem extends RefItem {
    public BranchItem(GitRef ref, RepositoryHandle root) {
        super(ref, root);
    }
}
