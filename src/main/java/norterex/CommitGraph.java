/*
 * The read-only view of a repository's commit graph that a GraphAccess computation receives: the
 * head commit, the base ref, layers, key commits and a traversal from chosen starts.
 */
package norterex;

import java.util.Set;

/**
 * The caller's view of a repository's commits; traverse normally hands the visitor to
 * CommitWalker.walk.
 */
public interface CommitGraph {

	GitRef getBaseRef();

	CommitId getHeadCommit();

	GraphMapping getMapping();

	Layer getLayer( CommitId commit );

	LayerRegistry getLayerRegistry();

	void traverse( Set<CommitId> starts, CommitWalker.CommitVisitor visitor ) throws GitException;

	Set<CommitId> getKeyCommits();
}
