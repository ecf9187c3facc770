/*
 * Wraps a ChildrenProvider so that each call returns a fresh list of a node's children in the
 * provider's compare order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * The children of a data object, sorted with the provider.
 */
public final class ChildrenAdapter {
    private final ChildrenProvider provider;

    public ChildrenAdapter(ChildrenProvider provider) {
        this.provider = provider;
    }

    /** A sorted copy; none for null. */
    List<Object> getChildren(Object data) {
        // Sorting this new list leaves the provider's own list untouched, and null data gives an
        // empty, mutable list. List.sort is stable, so children the provider compares as equal
        // keep their given order.
        List<Object> children = new ArrayList<>();
        if (data != null) {
            children.addAll(provider.getChildren(data));
            children.sort(provider::compare);
        }
        return children;
    }
}
