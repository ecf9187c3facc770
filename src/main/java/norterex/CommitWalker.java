/*
 * Orders loaded commits so that each one comes after all of its loaded children, and passes them
 * to a visitor that can prune the walk. create loads the roots into the shared CommitCache. walk
 * then gathers the loaded commits reachable from the starts, counts each one's children among
 * them, and releases a commit once all its children have been taken. Only commits reached from a
 * start through visits that returned true go to the visitor.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * Visits loaded commits children before parents; ties go to the newer commit, then the lower id.
 */
public final class CommitWalker {

	public interface CommitVisitor {
		/** Returns whether the walk goes on into the commit's parents. */
		boolean visit( CommitId commit, int index, Node node ) throws GitException;
	}

	public interface Node {
		void forEachParent( ParentVisitor visitor );
	}

	public interface ParentVisitor {
		/** Returns false to end the parent loop. */
		boolean visit( CommitId parent, int position, boolean loaded );
	}

	private final CommitCache cache;

	private CommitWalker( CommitCache cache ) {
		this.cache = cache;
	}

	public static CommitWalker create( RefSnapshot refs, Set<CommitId> roots, CommitCache cache,
	                                   Supplier<RepositoryHandle> repository ) throws GitException {
		cache.ensureLoaded( roots, repository, LoadMode.DEFAULT );
		return new CommitWalker( cache );
	}

	/** Visits each start and each parent of a visited commit whose visit returned true. */
	public void walk( Set<CommitId> starts, CommitVisitor visitor ) throws GitException {
		// The loaded commits reachable from the starts and their child counts among them
		final Map<CommitId, CommitLabel> labels = new HashMap<>();
		final Map<CommitId, Integer> children = new HashMap<>();
		final Deque<CommitId> todo = new ArrayDeque<>( starts );
		while (!todo.isEmpty()) {
			final CommitId commit = todo.pop();
			if (!labels.containsKey( commit )) {
				final CommitLabel label = cache.getLabel( commit );
				labels.put( commit, label );
				for (CommitId parent : label.parents) {
					// Parents that are missing from the cache stay out of the walk. The
					// ParentVisitor still sees them, with loaded set to false.
					if (cache.find( parent ) != null) {
						children.merge( parent, 1, Integer::sum );
						todo.push( parent );
					}
				}
			}
		}

		// Newest commits come first. Equal times fall back to the lower id string, so every run
		// gives the same order.
		final TreeSet<CommitId> ready = new TreeSet<>( ( a, b ) -> {
			final int cmp = Long.compare( labels.get( b ).getTimestamp(), labels.get( a ).getTimestamp() );
			return cmp != 0 ? cmp : a.getId().compareTo( b.getId() );
		} );
		for (CommitId commit : labels.keySet()) {
			// Commits without a gathered child start the walk.
			if (!children.containsKey( commit )) {
				ready.add( commit );
			}
		}

		final Set<CommitId> reached = new HashSet<>( starts );
		int index = 0;
		while (!ready.isEmpty()) {
			final CommitId commit = ready.pollFirst();
			final CommitId[] parents = labels.get( commit ).parents;
			// index counts visits only, so a skipped commit takes no number.
			final boolean into = reached.contains( commit ) && visitor.visit( commit, index++, parentVisitor -> {
				for (int i = 0; i < parents.length; i++) {
					if (!parentVisitor.visit( parents[i], i, labels.containsKey( parents[i] ) )) {
						break;
					}
				}
			} );
			// Child counts fall even when a visit was skipped or declined, so every gathered
			// commit is still released. For C to B to A starting at C, a false from C means B and
			// A are released but never visited.
			for (CommitId parent : parents) {
				if (into) {
					reached.add( parent );
				}
				if (labels.containsKey( parent ) && children.merge( parent, -1, Integer::sum ) == 0) {
					ready.add( parent );
				}
			}
		}
	}
}
