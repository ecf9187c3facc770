/*
 * Holds shared key functions for tree updates such as TreeUpdater.
 */
package norterex;

import java.util.function.Function;

public final class NodeKeys {
    /** Keys a node by itself. */
    public static final Function<Object, Object> IDENTITY = node -> node;

    private NodeKeys() {
    }
}
