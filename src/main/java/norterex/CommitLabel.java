/*
 * Holds what CommitCache records for one loaded commit.
 */
package norterex;

/**
 * A loaded commit: its commit time and parents.
 */
public final class CommitLabel {
	private final long timestamp;
	/**
	 * The array is stored as given, without a copy, and package code reads it directly.
	 */
	final CommitId[] parents;

	CommitLabel( long timestamp, CommitId[] parents ) {
		this.timestamp = timestamp;
		this.parents = parents;
	}

	/** Commit time in milliseconds. */
	public long getTimestamp() {
		return timestamp;
	}
}
