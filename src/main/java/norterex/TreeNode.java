/*
 * A mutable node that holds its data, a live child list and three view flags that default to
 * false. Reusing the same node object across rebuilds is what keeps those flags, and getElement
 * and getData return the same value.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a TreeWidget; it keeps its expansion, selection and check across rebuilds.
 */
public final class TreeNode {
    private final List<TreeNode> children = new ArrayList<>();
    private Object data;
    boolean expanded;
    boolean selected;
    boolean checked;

    public TreeNode(Object data) {
        this.data = data;
    }

    public Object getElement() {
        return data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
