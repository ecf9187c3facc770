/*
 * A file-log node with its path and a raw list of entries.
 */
package norterex;

import java.util.List;

/**
 * A selected node of the file log.
 */
public interface PathNode {
    FilePath getPath();

    /** PathNodeEntry items. */
    List getEntries();
}
