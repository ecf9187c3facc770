/*
 * Base for tree entries; each entry holds the file it shows, which is fixed at construction.
 */
package norterex;

/**
 * A file shown in the tree.
 */
public abstract class TreeEntry {
    private final FilePath file;

    protected TreeEntry(FilePath file) {
        this.file = file;
    }

    public FilePath getFile() {
        return file;
    }
}
