/*
 * Identifies a commit by its id string. Equality and hashing use only that string, so two
 * instances for the same commit act as the same map key.
 */
package norterex;

/**
 * One commit, by its hex id.
 */
public final class CommitId {
	private final String id;

	public CommitId( String id ) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals( Object o ) {
		return o instanceof CommitId c && c.id.equals( id );
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
