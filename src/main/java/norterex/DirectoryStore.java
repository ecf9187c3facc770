package norterex;

/**
 * The settings of a directory tree.
 */
public interface DirectoryStore {
    /** Whether directories of this module type are shown. */
    boolean isShown(ModuleType type);
}
