/*
 * A command-line program that opens the repository at the first argument or the working directory.
 * It builds a TrackingGraph for the current branch and its upstream, then prints each commit it
 * saw with its ref kinds. TrackingGraph receives a minimal CommitGraph whose traverse runs a
 * CommitWalker over a shared CommitCache. That traverse records each visited commit and its
 * parents before passing the visit on.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;

/**
 * Prints the tracking graph of a repository's current branch against its upstream:
 * each commit in the graph's order with its ref kinds.
 */
public final class Example {

	public static void main( String[] args ) throws Exception {
		final RepositoryHandle handle = RepositoryHandle.open( Path.of( args.length > 0 ? args[0] : "." ) );
		final Repository repository = handle.getRepository();
		final RefSnapshot refs = RefSnapshot.load( handle, true );
		final CommitCache cache = new CommitCache();

		final String branch = repository.getFullBranch();
		// Only a branch under refs/heads/ counts. On a detached HEAD, getFullBranch returns a
		// commit id, so there is no primary ref and no upstream.
		final GitRef primaryRef = branch != null && branch.startsWith( Constants.R_HEADS ) ? new GitRef( branch ) : null;
		final String upstream = primaryRef == null ? null
				: new BranchConfig( repository.getConfig(), Repository.shortenRefName( branch ) ).getRemoteTrackingBranch();
		final GitRef secondaryRef = upstream != null ? new GitRef( upstream ) : null;

		final List<CommitId> commits = new ArrayList<>();
		final CommitGraph graph = new CommitGraph() {
			public GitRef getBaseRef() {
				return null;
			}

			public CommitId getHeadCommit() {
				return refs.resolve( GitRef.NONE );
			}

			public GraphMapping getMapping() {
				return new GraphMapping() {
				};
			}

			public Layer getLayer( CommitId commit ) {
				return Layer.NONE;
			}

			public LayerRegistry getLayerRegistry() {
				return commit -> Layer.NONE;
			}

			public void traverse( Set<CommitId> starts, CommitWalker.CommitVisitor visitor ) throws GitException {
				CommitWalker.create( refs, starts, cache, () -> handle ).walk( starts, ( commit, index, node ) -> {
					commits.add( commit );
					// Both branches return true, because List.add does, so every parent is
					// recorded and the parent loop never stops early.
					node.forEachParent( ( parent, position, loaded ) -> commits.contains( parent ) || commits.add( parent ) );
					return visitor.visit( commit, index, node );
				} );
			}

			public Set<CommitId> getKeyCommits() {
				return Set.of();
			}
		};

		final TrackingGraph tracking = TrackingGraph.create( primaryRef, secondaryRef, null, ( primary, filter ) -> null, 100, refs,
				computation -> computation.apply( graph ), cache, null, null, cache, () -> handle );
		if (tracking == null) {
			System.out.println( "No commits." );
			return;
		}
		System.out.println( "Branch " + (primaryRef != null ? primaryRef.getDisplayName() : "HEAD")
				+ (secondaryRef != null ? " tracking " + secondaryRef.getDisplayName() : ", no upstream") );
		// A commit can be added twice, once as a parent and once when visited, so distinct removes
		// repeats before sorting by tracking order.
		commits.stream().distinct().sorted( Comparator.comparingInt( tracking::orderOf ) ).forEach( commit ->
				System.out.println( commit.getId() + " " + tracking.slotFor( commit ).kinds ) );
	}
}
