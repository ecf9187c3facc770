/*
 * Pairs a directory entry, whose two paths go on to DirectoryEntry, with the ModuleInfo of the
 * module it belongs to.
 */
package norterex;

/**
 * A directory together with the module it belongs to (type NONE for the repository's own).
 */
public final class ModuleDirectory extends DirectoryEntry {
    private final ModuleInfo module;

    public ModuleDirectory(DirectoryPath path, DirectoryPath relativePath, ModuleInfo module) {
        super(path, relativePath);
        this.module = module;
    }

    public ModuleInfo getModule() {
        return module;
    }
}
