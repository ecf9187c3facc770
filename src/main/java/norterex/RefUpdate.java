/*
 * Immutable record of a changed ref and its repository root; it carries the same pair as RefItem
 * but is a separate type.
 */
package norterex;

/**
 * A change to a ref of one repository root.
 */
public final class RefUpdate {
    private final GitRef ref;
    private final RepositoryHandle root;

    public RefUpdate(GitRef ref, RepositoryHandle root) {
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
