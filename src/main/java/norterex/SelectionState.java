/*
 * Serves as an ActionContext that tells what the views feeding a directory tree have selected and
 * which view has focus. Each kind of selection is reached through a small nested interface.
 * Several methods return raw collections, whose element types are given only in their comments.
 */
package norterex;

import java.util.Collection;
import java.util.List;

/**
 * The selection and focus of the views that feed a directory tree.
 */
public interface SelectionState extends ActionContext {
    BranchSelection getBranchSelection();

    DirectorySelection getDirectorySelection();

    ChangeSelection getChangeSelection();

    FilterSelection getFilterSelection();

    Project getProject();

    boolean isBranchesFocused();

    Object getFocusedItem();

    boolean isLogFocused();

    LogSelection getLogSelection();

    boolean isFileLogFocused();

    /** The selected PathNodes of the file log. */
    List getSelectedNodes(boolean first, boolean second, boolean third, boolean fourth);

    boolean isWorkingTreeFocused();

    /** TreeEntry items. */
    Collection getWorkingTreeFiles();

    interface BranchSelection {
        BranchItem getBranch();
    }

    interface DirectorySelection {
        DirectoryEntry getDirectory();
    }

    interface FilterSelection {
        TreeFilter getFilter();
    }

    interface LogSelection {
        /** CommitItems. */
        List getSelectedCommits();
    }
}
