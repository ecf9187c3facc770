package norterex;

/**
 * Per-slot object kept for a graph view.
 */
public final class NodeModel {
}
