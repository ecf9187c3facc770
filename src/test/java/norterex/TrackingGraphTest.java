/*
 * Checks TrackingGraph against a small real repository that is rebuilt for each test. The
 * @BeforeEach method creates the commits and refs, and build() wires a RefSnapshot, a CommitCache
 * and a stub CommitGraph into TrackingGraph.create. Each test then checks commit order, ref kinds,
 * bisect status, selection, path finding or the depth budget.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackingGraphTest {
	@TempDir
	Path dir;
	TestRepos repo;
	/**
	 * The first argument to commit seems to set the commit time: f1, made with 3, is expected to
	 * have timestamp 3000.
	 */
	CommitId m1, m2, f1, f2, r1, f3;
	/**
	 * The stub's layer registry returns this layer for f1 alone, and assertSame checks that the
	 * graph hands the same instance back.
	 */
	final Layer side = new Layer();

	/** main: m1-m2; feature: m2-f1-f2-f3 with f3 merging the upstream r1 (m2-r1); HEAD is feature. */
	@BeforeEach
	void repository() throws Exception {
		repo = new TestRepos( dir );
		m1 = repo.commit( 1 );
		m2 = repo.commit( 2, m1 );
		f1 = repo.commit( 3, m2 );
		f2 = repo.commit( 5, f1 );
		r1 = repo.commit( 4, m2 );
		// f3 is a merge with f2 as first parent and r1 as second, so first-parent walks from f3
		// never reach r1.
		f3 = repo.commit( 6, f2, r1 );
		repo.ref( "refs/heads/main", m2 );
		repo.ref( "refs/heads/feature", f3 );
		repo.ref( "refs/remotes/origin/feature", r1 );
		// Linking HEAD to feature makes GitRef.NONE resolve to f3, which the keyFor check relies
		// on.
		repo.git.getRepository().updateRef( "HEAD" ).link( "refs/heads/feature" );
	}

	/**
	 * depth is the traversal budget, primaryRef varies per test and bisect may be null.
	 */
	TrackingGraph build( String primaryRef, int depth, BisectState bisect ) throws Exception {
		final RefSnapshot refs = RefSnapshot.load( repo.handle, true );
		final CommitCache cache = new CommitCache();
		// Key commits count only once the cache holds them.
		cache.ensureLoaded( Set.of( f3 ), () -> repo.handle, LoadMode.DEFAULT );
		// The stub fixes the base ref to main, the key commits to {m1} and the layer of f1 to
		// side.
		final CommitGraph graph = new CommitGraph() {
			public GitRef getBaseRef() {
				return new GitRef( "refs/heads/main" );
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
				return commit -> commit.equals( f1 ) ? side : Layer.NONE;
			}

			public void traverse( Set<CommitId> starts, CommitWalker.CommitVisitor visitor ) throws GitException {
				// The walk goes through the same snapshot and cache that create receives.
				CommitWalker.create( refs, starts, cache, () -> repo.handle ).walk( starts, visitor );
			}

			public Set<CommitId> getKeyCommits() {
				return Set.of( m1 );
			}
		};
		return TrackingGraph.create( new GitRef( primaryRef ), new GitRef( "refs/remotes/origin/feature" ), null,
				( primary, filter ) -> null, depth, refs, c -> c.apply( graph ), cache, null, bisect, cache,
				() -> repo.handle );
	}

	boolean has( TrackingGraph graph, CommitId commit, RefKind kind ) {
		return graph.slotFor( commit ).kinds.contains( kind );
	}

	@Test
	void createOrdersCommitsAndMarksKinds() throws Exception {
		// Debug is switched on only while the graph is created and is reset in finally, so later
		// tests are unaffected.
		Debug.enabled = true;
		final TrackingGraph graph;
		try {
			graph = build( "refs/heads/feature", 100, null );
		} finally {
			Debug.enabled = false;
		}
		final List<CommitId> order = List.of( f3, f2, r1, f1, m2, m1 );
		// Sorting the expected list by orderOf gives the list back only if the order indices rise
		// from f3 (0) to m1 (5).
		assertEquals( order, order.stream().sorted( Comparator.comparingInt( graph::orderOf ) ).toList() );
		assertEquals( List.of( 0, 5 ), List.of( graph.orderOf( f3 ), graph.orderOf( m1 ) ) );

		assertTrue( has( graph, f1, RefKind.PRIMARY ) && !has( graph, f1, RefKind.SECONDARY ) );
		// The upstream commit is a second parent of the merge: HEAD reaches it, PRIMARY does not.
		assertTrue( has( graph, r1, RefKind.SECONDARY ) && has( graph, r1, RefKind.HEAD ) );
		assertFalse( has( graph, r1, RefKind.PRIMARY ) );
		// m2 is reached from main directly, from feature by first parents and from the upstream
		// through r1.
		assertTrue( has( graph, m2, RefKind.PRIMARY ) && has( graph, m2, RefKind.SECONDARY ) && has( graph, m2, RefKind.BASE ) );
		assertTrue( has( graph, m1, RefKind.KEY ) && !has( graph, m2, RefKind.KEY ) );

		assertEquals( m2, graph.keyFor( new GitRef( "refs/heads/main" ) ) );
		assertEquals( f3, graph.keyFor( GitRef.NONE ) );
		assertTrue( graph.getKeys().contains( new GitRef( "refs/remotes/origin/feature" ) ) );
		assertEquals( 3000, graph.labelOf( f1 ).getTimestamp() );
		assertSame( side, graph.layerOf( f1 ) );
		assertEquals( CommitState.unknown, graph.statusOf( f1 ) );
	}

	@Test
	void statusFollowsTheBisectClassification() throws Exception {
		// m1 is listed good, f2 bad and f1 current, and the test expects f1 to stay unknown.
		final TrackingGraph graph = build( "refs/heads/feature", 100, new BisectState() {
			public Collection<CommitId> getGood() {
				return List.of( m1 );
			}

			public Collection<CommitId> getBad() {
				return List.of( f2 );
			}

			public CommitId getCurrent() {
				return f1;
			}

			public Object getStartRef() {
				return new GitRef( "refs/heads/feature" );
			}
		} );
		assertEquals( List.of( CommitState.good, CommitState.unknown, CommitState.bad ),
				List.of( graph.statusOf( m1 ), graph.statusOf( f1 ), graph.statusOf( f2 ) ) );
	}

	@Test
	void selectFollowsFirstParentsLessTheFiltered() throws Exception {
		final TrackingGraph graph = build( "refs/heads/feature", 100, null );
		// The filter drops f1 from the result but the walk still goes on to m2 and m1. From r1 the
		// secondary walk gives r1, m2, m1.
		assertEquals( List.of( f3, f2, m2, m1 ), graph.select( List.of( RefKind.PRIMARY ), s -> !s.commit.equals( f1 ) ) );
		assertEquals( List.of( r1, m2, m1 ), graph.select( List.of( RefKind.SECONDARY ), s -> true ) );
	}

	@Test
	void findPathTakesFewestSideSteps() throws Exception {
		final TrackingGraph graph = build( "refs/heads/feature", 100, null );
		// f3-r1-m2 would be one commit shorter, yet the expected path keeps to first parents.
		assertEquals( List.of( f3, f2, f1, m2 ), graph.findPath( f3, Set.of( m2 ) ) );
		assertEquals( List.of( f3, r1 ), graph.findPath( f3, Set.of( r1 ) ) );
		assertEquals( List.of( f3 ), graph.findPath( f3, Set.of( f3, m1 ) ) );
		// r1 has no route to f1, so null is expected.
		assertNull( graph.findPath( r1, Set.of( f1 ) ) );
	}

	@Test
	void depthBudgetAndMissingRefs() throws Exception {
		// Two visits: f3, then f2, whose parents are not gone into.
		assertEquals( List.of( f3, f2, f1 ), build( "refs/heads/feature", 2, null ).select( List.of( RefKind.PRIMARY ), s -> true ) );
		// A ref that does not exist selects nothing and marks no commit PRIMARY.
		final TrackingGraph missing = build( "refs/heads/missing", 100, null );
		assertEquals( List.of(), missing.select( List.of( RefKind.PRIMARY ), s -> true ) );
		assertFalse( has( missing, f1, RefKind.PRIMARY ) );
	}
}
