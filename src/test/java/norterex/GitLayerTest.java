/*
 * Tests commit walking, the commit cache and ref loading on repositories built with TestRepos.
 * walkOrder builds a small graph with a merge. It checks the order in which CommitWalker visits
 * commits, the index passed to each visit, and that a visit returning false keeps the walk out of
 * that commit's parents. refs loads a RefSnapshot, checks how it resolves refs, and checks how
 * RefCollector sorts refs into branch, remote and tag lists, with and without a filter.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitLayerTest {

	/** Children before parents, then newer first, then lower id; a false visit keeps the walk out of the parents. */
	@Test
	void walkOrder( @TempDir Path dir ) throws Exception {
		final TestRepos repo = new TestRepos( dir );
		// a is the root at 10; b at 20 and x at 5 are children of a.
		final CommitId a = repo.commit( 10 ), b = repo.commit( 20, a ), x = repo.commit( 5, a );
		// m merges b with x; t is another child of a, and both tips have time 30.
		final CommitId m = repo.commit( 30, b, x ), t = repo.commit( 30, a );
		// With equal times, the tips' order depends on which id compares lower.
		final boolean mt = m.getId().compareTo( t.getId() ) < 0;
		final CommitCache cache = new CommitCache();
		final CommitWalker walker = CommitWalker.create( null, Set.of( m, t ), cache, () -> repo.handle );
		// The first pass walks everything; the second stops at m.
		for (CommitId stop : new CommitId[] { null, m }) {
			final Map<CommitId, List<CommitId>> parents = new HashMap<>();
			final List<CommitId> seen = new ArrayList<>();
			walker.walk( Set.of( m, t ), ( commit, index, node ) -> {
				assertEquals( seen.size(), index );
				seen.add( commit );
				// the first parent only
				node.forEachParent( ( p, i, loaded ) -> !parents.computeIfAbsent( commit, k -> new ArrayList<>() ).add( p ) );
				return !commit.equals( stop );
			} );
			// A full walk visits b at 20 before x at 5 and reaches a last; stopping at m keeps b
			// and x out, while a is still reached through t.
			assertEquals( stop == null ? List.of( b, x, a ) : List.of( a ), seen.subList( 2, seen.size() ) );
			assertEquals( mt ? List.of( m, t ) : List.of( t, m ), seen.subList( 0, 2 ) );
			assertEquals( List.of( b ), parents.get( m ) );
		}
		assertThrows( GitException.class, () -> cache.getLabel( new CommitId( "0".repeat( 40 ) ) ) );
	}

	@Test
	void refs( @TempDir Path dir ) throws Exception {
		final TestRepos repo = new TestRepos( dir );
		final CommitId c1 = repo.commit( 10 ), c2 = repo.commit( 20, c1 );
		for (String name : List.of( "refs/heads/master", "refs/heads/dev", "refs/remotes/origin/master", "refs/tags/v1" )) {
			repo.ref( name, name.endsWith( "dev" ) ? c1 : c2 );
		}
		final RefSnapshot refs = RefSnapshot.load( repo.handle, false );
		assertEquals( c2, refs.resolve( GitRef.NONE ) );
		assertNull( refs.resolve( new GitRef( "refs/heads/none" ) ) );

		final List<NameMapping> branches = new ArrayList<>(), remotes = new ArrayList<>(), tags = new ArrayList<>();
		// A null filter collects every ref; branches come out ordered by name, so dev on c1 is
		// first.
		RefCollector.collect( refs, branches, remotes, tags, null );
		assertEquals( c1, branches.get( 0 ).getCommit() );
		// All three lists are the same tags list, so the non-remote refs are appended after v1
		// from the first call, giving "v1 dev master v1".
		RefCollector.collect( refs, tags, tags, tags, ref -> !ref.isRemote() );
		assertEquals( "dev master|origin/master|v1 dev master v1",
				names( branches ) + "|" + names( remotes ) + "|" + names( tags ) );
	}

	static String names( List<NameMapping> list ) {
		return String.join( " ", list.stream().map( n -> n.getRef().getDisplayName() ).toList() );
	}
}
