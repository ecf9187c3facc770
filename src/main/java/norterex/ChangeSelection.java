/*
 * Exposes the files a change touches, as an untyped collection.
 */
package norterex;

import java.util.Collection;

public interface ChangeSelection {
    /** The changed files, as TreeEntry items. */
    Collection getFiles();
}
