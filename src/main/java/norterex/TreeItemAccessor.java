/*
 * Reads the name, key and repository path of an untyped tree item.
 */
package norterex;

import java.nio.file.Path;

/**
 * Name, key and repository path of a tree item.
 */
public interface TreeItemAccessor {
    String getName(Object item);

    Object getKey(Object item);

    Path getPath(Object item);
}
