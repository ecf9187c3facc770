/*
 * Immutable pair of a ref and the commit it pointed at, built only within the package, for example
 * by RefCollector.
 */
package norterex;

/**
 * One ref and its commit.
 */
public final class NameMapping {
	private final GitRef ref;
	private final CommitId commit;

	NameMapping( GitRef ref, CommitId commit ) {
		this.ref = ref;
		this.commit = commit;
	}

	public GitRef getRef() {
		return ref;
	}

	public CommitId getCommit() {
		return commit;
	}
}
