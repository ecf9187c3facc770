/*
 * A tree file entry that also carries the ChangeState that file has in a ref or commit.
 */
package norterex;

/**
 * A file of a ref or commit with its change.
 */
public final class ReferenceEntry extends TreeEntry {
    private final ChangeState changeState;

    public ReferenceEntry(FilePath file, ChangeState changeState) {
        super(file);
        this.changeState = changeState;
    }

    public ChangeState getChangeState() {
        return changeState;
    }
}
