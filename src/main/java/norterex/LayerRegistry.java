/*
 * Maps a commit to the Layer it sits on in the graph.
 */
package norterex;

public interface LayerRegistry {

	Layer getLayer( CommitId commit );
}
