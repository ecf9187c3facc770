/*
 * Pairs a directory's repository path with its path inside its own module. DirectoryTreeModel sets
 * both to the same value for plain directories and gives a submodule ROOT as its relative path.
 */
package norterex;

/**
 * A directory of the tree.
 */
public class DirectoryEntry {
    private final DirectoryPath path;
    private final DirectoryPath relativePath;

    /** The relative path is the path below the root of the directory's module. */
    public DirectoryEntry(DirectoryPath path, DirectoryPath relativePath) {
        this.path = path;
        this.relativePath = relativePath;
    }

    public DirectoryPath getPath() {
        return path;
    }

    public DirectoryPath getRelativePath() {
        return relativePath;
    }
}
