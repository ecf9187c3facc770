/*
 * Creates a repository with JGit in a test directory and writes commits straight into its object
 * database, without a working tree or index, so tests control tree contents, parents and
 * timestamps exactly. A commit's tree is built from an in-memory DirCache; author and committer
 * are the same identity at the given second, and the result is returned as a CommitId. ref then
 * points any full ref name at such a commit. The RepositoryHandle opened on the same directory is
 * what the code under test reads from.
 */
package norterex;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;

/** A repository in a test's directory, built commit by commit with fixed commit times. */
final class TestRepos {
	final Git git;
	final RepositoryHandle handle;

	/** A new repository; HEAD is refs/heads/master. */
	TestRepos( Path dir ) throws Exception {
		// The initial branch is master, so HEAD names refs/heads/master.
		git = Git.init().setDirectory( dir.toFile() ).setInitialBranch( "master" ).call();
		handle = RepositoryHandle.open( dir );
	}

	/** A commit with an empty tree, made at the given second, on the given parents. */
	CommitId commit( int time, CommitId... parents ) throws Exception {
		return commit( time, Map.of(), parents );
	}

	/** A commit of the files (path to content); an empty content makes a submodule (gitlink). */
	CommitId commit( int time, Map<String, String> files, CommitId... parents ) throws Exception {
		// The try block closes the inserter once the commit is written.
		try (ObjectInserter in = git.getRepository().newObjectInserter()) {
			final DirCache tree = DirCache.newInCore();
			final DirCacheBuilder builder = tree.builder();
			for (Map.Entry<String, String> file : files.entrySet()) {
				final DirCacheEntry entry = new DirCacheEntry( file.getKey() );
				entry.setFileMode( file.getValue().isEmpty() ? FileMode.GITLINK : FileMode.REGULAR_FILE );
				// A blob is inserted for a gitlink too, and its id becomes the link's target.
				entry.setObjectId( in.insert( Constants.OBJ_BLOB, file.getValue().getBytes() ) );
				builder.add( entry );
			}
			builder.finish();
			final CommitBuilder commit = new CommitBuilder();
			// writeTree writes the nested trees, such as "a" holding x, through the same inserter.
			commit.setTreeId( tree.writeTree( in ) );
			for (CommitId parent : parents) {
				commit.addParentId( ObjectId.fromString( parent.getId() ) );
			}
			// The time is seconds since the epoch in UTC, so commit(10) is older than commit(20),
			// which the walk-order tests depend on.
			final PersonIdent who = new PersonIdent( "t", "t@t", Instant.ofEpochSecond( time ), ZoneOffset.UTC );
			commit.setAuthor( who );
			commit.setCommitter( who );
			final ObjectId id = in.insert( commit );
			// Flushing makes the new objects readable by other readers, such as the handle.
			in.flush();
			return new CommitId( id.name() );
		}
	}

	/** Points the ref (a full name) at the commit. */
	void ref( String name, CommitId commit ) throws Exception {
		final RefUpdate update = git.getRepository().updateRef( name );
		update.setNewObjectId( ObjectId.fromString( commit.getId() ) );
		// forceUpdate moves the ref whether or not the move is a fast-forward.
		update.forceUpdate();
	}
}
