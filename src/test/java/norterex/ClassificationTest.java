/*
 * Checks Classification.compute on small repositories built with TestRepos. verdicts runs compute
 * with the given good, bad and current commits, then turns each commit's verdict into one
 * character in list order: the first character of the verdict's name, or "-" when there is none.
 * This lets one string assertion cover the whole history. verdicts also checks that the empty
 * classification has no verdict for any commit.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassificationTest {

	/** The verdicts of the commits as g, b or -. */
	static String verdicts( TestRepos repo, Collection<CommitId> good, Collection<CommitId> bad, CommitId current,
	                        List<CommitId> commits ) throws GitException {
		// A fixed BisectState built from the arguments; the start ref is always null.
		final Classification c = Classification.compute( new BisectState() {
			public Collection<CommitId> getGood() { return good; }
			public Collection<CommitId> getBad() { return bad; }
			public CommitId getCurrent() { return current; }
			public Object getStartRef() { return null; }
		}, new CommitCache(), repo.handle );
		String s = "";
		for (CommitId commit : commits) {
			assertNull( Classification.empty().verdictOf( commit ) );
			s += c.verdictOf( commit ) == null ? "-" : c.verdictOf( commit ).name().charAt( 0 );
		}
		return s;
	}

	@Test
	void linearHistory( @TempDir Path dir ) throws Exception {
		final TestRepos repo = new TestRepos( dir );
		final List<CommitId> c = new ArrayList<>( List.of( repo.commit( 1 ) ) );
		for (int i = 2; i <= 7; i++) {
			// Every commit's only parent is the one before it, at times 1 to 7, which makes a
			// straight line c0..c6.
			c.add( repo.commit( i, c.getLast() ) );
		}
		// With good c0 and c2, bad c4 and c6, and current c3, the commits up to c2 come out good,
		// c3 has no verdict and c4 onward come out bad: "ggg-bbb".
		assertEquals( "ggg-bbb", verdicts( repo, List.of( c.get( 0 ), c.get( 2 ) ), List.of( c.get( 4 ), c.get( 6 ) ),
				c.get( 3 ), c ) );
	}

	/** The side branch is older than its fork point: only a topological walk gets it right. */
	@Test
	void mergeHistory( @TempDir Path dir ) throws Exception {
		final TestRepos repo = new TestRepos( dir );
		final CommitId c1 = repo.commit( 10 ), c2 = repo.commit( 20, c1 ), c3 = repo.commit( 30, c2 );
		// s1 and s2 branch off c1 at times 1 and 2, earlier than c1 at 10, and m merges c3 with
		// s2.
		final CommitId s1 = repo.commit( 1, c1 ), s2 = repo.commit( 2, s1 ), m = repo.commit( 50, c3, s2 );
		final CommitId c6 = repo.commit( 60, m ), c7 = repo.commit( 70, c6 );
		// Because m is good, all of its ancestors are good, including the older side branch; c7 is
		// bad, and c6 sits between them with no verdict.
		assertEquals( "gggggg-b", verdicts( repo, List.of( c1, m ), List.of( c7 ), c6,
				List.of( c1, c2, c3, s1, s2, m, c6, c7 ) ) );
	}
}
