/*
 * A ref-name value type. Two refs are equal only when their full names match, so "main" and
 * "refs/heads/main" differ.
 */
package norterex;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;

/**
 * A ref by its full name (refs/heads/main).
 */
public final class GitRef {
	/** HEAD itself. */
	public static final GitRef NONE = new GitRef( Constants.HEAD );

	private final String name;

	public GitRef( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The name without refs/heads/, refs/remotes/ or refs/tags/. */
	public String getDisplayName() {
		// refs/remotes/origin/main becomes origin/main.
		return Repository.shortenRefName( name );
	}

	/**
	 * A short name such as origin/main never counts as remote.
	 */
	public boolean isRemote() {
		return name.startsWith( Constants.R_REMOTES );
	}

	@Override
	public boolean equals( Object o ) {
		return o instanceof GitRef r && r.name.equals( name );
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
