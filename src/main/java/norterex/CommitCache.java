/*
 * Caches each commit's parents and commit time, read through JGit, for code that walks the commit
 * graph. ensureLoaded fills the map from a set of roots, getLabel and find read it, and runLocked
 * runs several such calls as one step. Every method synchronizes on the cache, so work done inside
 * runLocked sees no loads from other threads. The shown code adds labels and never removes them.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

/**
 * Parents and commit times of the commits loaded so far; each loaded commit has all its ancestors
 * loaded too.
 */
public class CommitCache implements LabelProvider {

	/** Runs while the cache is locked. */
	public interface Action {
		/**
		 * Runs while holding the cache's monitor. Java monitors are reentrant, so the action may
		 * call the cache's other methods.
		 */
		void run( CommitCache cache ) throws GitException;
	}

	private final Map<CommitId, CommitLabel> labels = new HashMap<>();

	/** Loads every commit reachable from the roots that is not loaded yet. */
	public synchronized void ensureLoaded( Collection<CommitId> roots, Supplier<RepositoryHandle> repository,
	                                       LoadMode mode ) throws GitException {
		final Deque<CommitId> todo = new ArrayDeque<>( roots );
		// Roots that are already loaded are dropped first. When none remain, the method returns
		// before it asks the supplier for a repository or opens a RevWalk.
		todo.removeIf( labels::containsKey );
		if (todo.isEmpty()) {
			return;
		}
		try (RevWalk walk = new RevWalk( repository.get().getRepository() )) {
			while (!todo.isEmpty()) {
				final CommitId id = todo.pop();
				// A commit can be pushed twice, for example through two children. This check
				// parses it only once, and it also stops the walk at commits loaded by earlier
				// calls, whose ancestors are already loaded.
				if (labels.containsKey( id )) {
					continue;
				}
				final RevCommit commit = walk.parseCommit( ObjectId.fromString( id.getId() ) );
				final CommitId[] parents = new CommitId[commit.getParentCount()];
				for (int i = 0; i < parents.length; i++) {
					todo.push( parents[i] = new CommitId( commit.getParent( i ).name() ) );
				}
				// JGit gives the commit time in seconds; multiplying by 1000 turns 5 seconds into
				// 5000 ms.
				labels.put( id, new CommitLabel( commit.getCommitTime() * 1000L, parents ) );
			}
		} catch (IOException e) {
			throw new GitException( e );
		}
	}

	public synchronized void runLocked( Action action ) throws GitException {
		action.run( this );
	}

	@Override
	public synchronized CommitLabel getLabel( CommitId commit ) throws GitException {
		final CommitLabel label = find( commit );
		if (label == null) {
			throw new GitException( "Commit not loaded: " + commit.getId() );
		}
		return label;
	}

	/** The commit's label, or null when it is not loaded. */
	synchronized CommitLabel find( CommitId commit ) {
		return labels.get( commit );
	}
}
