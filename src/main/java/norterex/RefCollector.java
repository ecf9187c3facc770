/*
 * Splits the refs of a RefSnapshot by name prefix into lists of branches, remote branches and
 * tags, and wraps each ref in a NameMapping.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.lib.Constants;

/**
 * Sorts the refs of a snapshot into branches, remote branches and tags.
 */
public final class RefCollector {

	private RefCollector() {
	}

	/** Adds a NameMapping per ref to the list of its kind; a non-null filter keeps only the refs it accepts. */
	public static void collect( RefSnapshot refs, List<NameMapping> branches, List<NameMapping> remotes,
	                            List<NameMapping> tags, RefFilter filter ) {
		// The snapshot's map is sorted, so each list receives its refs in name order after any
		// entries it already held.
		refs.commits.forEach( ( name, commit ) -> {
			// Names outside refs/heads/, refs/remotes/ and refs/tags/, such as HEAD, match no list
			// and are dropped without asking the filter.
			final List<NameMapping> list = name.startsWith( Constants.R_HEADS ) ? branches
					: name.startsWith( Constants.R_REMOTES ) ? remotes
					: name.startsWith( Constants.R_TAGS ) ? tags : null;
			final GitRef ref = new GitRef( name );
			if (list != null && (filter == null || filter.accept( ref ))) {
				list.add( new NameMapping( ref, commit ) );
			}
		} );
	}
}
