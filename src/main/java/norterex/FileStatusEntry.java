/*
 * A tree entry that carries three separate change states for one file and returns each one as
 * given. The constructor checks nothing, so any combination, including null, is kept as passed.
 */
package norterex;

/**
 * A file with its state in HEAD, in the index and in the working tree.
 */
public final class FileStatusEntry extends TreeEntry {
    private final ChangeState headState;
    private final ChangeState indexState;
    private final ChangeState workingTreeState;

    public FileStatusEntry(FilePath file, ChangeState headState, ChangeState indexState,
            ChangeState workingTreeState) {
        super(file);
        this.headState = headState;
        this.indexState = indexState;
        this.workingTreeState = workingTreeState;
    }

    public ChangeState getHeadState() {
        return headState;
    }

    public ChangeState getIndexState() {
        return indexState;
    }

    public ChangeState getWorkingTreeState() {
        return workingTreeState;
    }
}
