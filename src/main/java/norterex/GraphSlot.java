/*
 * A mutable node of a tracking graph. The commit is fixed at construction; every other field is
 * public and filled in later.
 */
package norterex;

/**
 * One commit of a tracking graph.
 */
public final class GraphSlot {

	public final CommitId commit;
	public CommitLabel label;
	/**
	 * Starts empty, so a slot whose parents are never set reads as a root.
	 */
	public GraphSlot[] parents = new GraphSlot[0];
	public int childCount;
	public int index;
	public final KindSet kinds = new KindSet();
	public CommitState state = CommitState.unknown;
	public Layer layer = Layer.NONE;
	public final NodeModel model = new NodeModel();

	public GraphSlot( CommitId commit ) {
		this.commit = commit;
	}
}
