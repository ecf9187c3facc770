/*
 * Exposes a bisect session: its good and bad commits, the commit under test and where it began.
 */
package norterex;

import java.util.Collection;

public interface BisectState {
	Collection<CommitId> getGood();

	Collection<CommitId> getBad();

	CommitId getCurrent();

	/** A GitRef, or something else when the bisect started detached. */
	Object getStartRef();
}
