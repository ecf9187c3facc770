/*
 * Immutable pair of a ref and the repository root it belongs to, so the same ref name can appear
 * once for each root.
 */
package norterex;

/**
 * A ref of one repository root.
 */
public class RefItem {
    private final GitRef ref;
    private final RepositoryHandle root;

    public RefItem(GitRef ref, RepositoryHandle root) {
        this.ref = ref;
        this.root = root;
    }

    public GitRef getRef() {
        return ref;
    }

    public RepositoryHandle getRoot() {
        return root;
    }
}
