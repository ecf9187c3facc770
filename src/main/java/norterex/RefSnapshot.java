/*
 * Reads every ref and HEAD once through JGit's RefDatabase into a map sorted by ref name. resolve
 * and RefCollector then read that map without going back to the repository.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefDatabase;

/**
 * The refs of a repository as they were at load time.
 */
public final class RefSnapshot {
	/** Commit by full ref name, sorted by name. */
	final Map<String, CommitId> commits = new TreeMap<>();

	private RefSnapshot() {
	}

	/** Reads all refs and HEAD; with peel, annotated tags give their commit. */
	public static RefSnapshot load( RepositoryHandle repository, boolean peel ) throws GitException {
		final RefDatabase db = repository.getRepository().getRefDatabase();
		final RefSnapshot snapshot = new RefSnapshot();
		try {
			final List<Ref> refs = new ArrayList<>( db.getRefs() );
			// HEAD is fetched by its exact name and appended; if the list already holds it, the
			// map still keeps one entry per name.
			final Ref head = db.exactRef( Constants.HEAD );
			if (head != null) {
				refs.add( head );
			}
			for (Ref ref : refs) {
				ObjectId id = ref.getObjectId();
				if (peel) {
					// Refs that don't peel, such as branches, get a null peeled id and keep their
					// own id; without peel, an annotated tag maps to the tag object's id.
					final ObjectId peeled = db.peel( ref ).getPeeledObjectId();
					if (peeled != null) {
						id = peeled;
					}
				}
				// A ref without an object id is left out of the map.
				if (id != null) {
					snapshot.commits.put( ref.getName(), new CommitId( id.name() ) );
				}
			}
		} catch (IOException e) {
			throw new GitException( e );
		}
		return snapshot;
	}

	/** The ref's commit, or null; NONE gives HEAD's commit. */
	public CommitId resolve( GitRef ref ) {
		return commits.get( ref.getName() );
	}
}
