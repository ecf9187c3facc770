/*
 * Opens a work tree with JGit's Git.open and keeps the path as it was given together with the
 * resulting Repository. open is the only way to create a handle.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;

/**
 * An open repository and its work tree.
 */
public final class RepositoryHandle {
	private final Path path;
	private final Repository repository;

	private RepositoryHandle( Path path, Repository repository ) {
		this.path = path;
		this.repository = repository;
	}

	public static RepositoryHandle open( Path workTree ) throws GitException {
		try {
			return new RepositoryHandle( workTree, Git.open( workTree.toFile() ).getRepository() );
		} catch (IOException e) {
			// Any IOException from JGit, including a missing repository, is rethrown as
			// GitException.
			throw new GitException( e );
		}
	}

	public Path getPath() {
		return path;
	}

	public Repository getRepository() {
		return repository;
	}
}
