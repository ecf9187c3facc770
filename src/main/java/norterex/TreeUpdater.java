/*
 * Rebuilds a TreeWidget's nodes depth first from a ChildrenAdapter and reuses old node objects so
 * that their flags survive. When the rebuild is done, it tells the widget it was updated.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class TreeUpdater {
    private TreeUpdater() {
    }

    /**
     * Rebuilds the nodes below the widget's root from its data, keeping each old node whose key
     * equals a new child's data, then refreshes the widget.
     */
    public static void update(TreeWidget widget, ChildrenAdapter adapter, Function<Object, ?> key) {
        update(widget.getRoot(), adapter, key);
        widget.updated();
    }

    private static void update(TreeNode node, ChildrenAdapter adapter, Function<Object, ?> key) {
        List<TreeNode> children = node.getChildren();
        Map<Object, TreeNode> old = new HashMap<>();
        for (TreeNode child : children) {
            // Old children are indexed by the key applied to each child node; when two keys are
            // equal, the later node wins.
            old.put(key.apply(child), child);
        }
        children.clear();
        for (Object data : adapter.getChildren(node.getData())) {
            // remove lets each old node be reused only once, so a repeated datum gets a fresh
            // node, and old nodes that match nothing are dropped.
            TreeNode child = old.remove(data);
            if (child == null) {
                child = new TreeNode(data);
            }
            // A reused node takes the new data, and its subtree is then rebuilt the same way.
            child.setData(data);
            children.add(child);
            update(child, adapter, key);
        }
    }
}
