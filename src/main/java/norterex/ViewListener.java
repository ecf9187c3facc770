/*
 * Callback that receives the reloaded model together with its display mode and filter flag.
 */
package norterex;

/**
 * Hears of each reload of a directory tree model.
 */
public interface ViewListener {
    void reloaded(DirectoryTreeModel model, DirectoryMode displayMode, boolean filterMode);
}
