/*
 * Supplies a data object's children and the order to show them in.
 */
package norterex;

import java.util.List;

public interface ChildrenProvider {
    List<?> getChildren(Object data);

    int compare(Object first, Object second);
}
