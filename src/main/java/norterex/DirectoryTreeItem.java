/*
 * A repository-named action whose validity depends on whether the current selection yields
 * directory content. validate calls populate, which loads a DirectoryTreeModel from whichever view
 * has focus: branches, log, file log, changed files or working tree. refresh reloads the model
 * with the current display and filter modes. createView runs the same population on a fresh model
 * and wraps it in a DirectoryView. It returns null when there is nothing to show.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DirectoryTreeItem extends StateAction {
    public static StateAction create(@NotNull Repository repository, @NotNull ViewOptions options,
            @NotNull ViewListener listener, @NotNull SelectionState state) {
        return new DirectoryTreeItem(repository, options, listener, state);
    }

    // One key per selected node: the keys of its entries followed by the key of its own path.
    @NotNull
    public static Set collectKeys(List pathNodes) {
        final Set keys = new HashSet();

        Iterator nodeIterator = pathNodes.iterator();
        List key;
        Iterator keyIterator;
        while (nodeIterator.hasNext()) {
            PathNode node = (PathNode) nodeIterator.next();
            FilePath path = node.getPath();
            // Nodes without a path add no key. Because keys is a set of lists, nodes with equal
            // entry keys and an equal path count once.
            if (path != null) {
                key = new ArrayList();
                keyIterator = node.getEntries().iterator();

                while (keyIterator.hasNext()) {
                    PathNodeEntry pathNodeEntry = (PathNodeEntry) keyIterator.next();
                    key.add(pathNodeEntry.getKey());
                }

                key.add(new FilePathKey(path));
                keys.add(key);
            }
        }

        return keys;
    }

    @Nullable
    public static DirectoryView createView(@NotNull Repository repository,
            @NotNull SelectionState state, @NotNull ViewListener listener,
            @NotNull ViewScope scope, @NotNull ViewHost host) {
        DirectoryTreeModel treeModel = new DirectoryTreeModel(repository);
        // A fresh model gains content only from this population.
        if (!populate(treeModel, state)) {
            return null;
        } else {
            return new DirectoryView("  " + repository.getName(), treeModel, listener,
                    scope, host);
        }
    }

    private DirectoryTreeItem(@NotNull Repository repository, ViewOptions options,
            ViewListener listener, @NotNull SelectionState state) {
        super(state);
        directoryModel = new DirectoryTreeModel(repository);
        this.options = options;
        this.listener = listener;
        setStyle(ActionStyle.off);
        setText(repository.getName());
        setIcon(repository.getIcon());
        update();
    }

    protected boolean validateState(@NotNull SelectionState state) {
        // Validation is not read-only: it loads the model from the state as a side effect.
        return populate(directoryModel, state);
    }

    protected void refreshState(@NotNull SelectionState state) {
        // Ignores the state argument and reloads from the model's current source with the present
        // options.
        directoryModel.reload(listener, options.getDisplayMode(),
                options.getFilterMode());
    }

    // Feeds the tree model from whichever view currently provides the selection.
    private static boolean populate(@NotNull DirectoryTreeModel treeModel,
            @NotNull SelectionState state) {
        BranchItem branch = state.getBranchSelection().getBranch();
        DirectoryEntry directory = state.getDirectorySelection().getDirectory();
        ChangeSelection changes = state.getChangeSelection();
        TreeFilter filter = state.getFilterSelection().getFilter();
        Project project = state.getProject();
        Path projectDirectory = project != null ? project.getDirectory() : null;
        String projectName = ProjectNames.getName(project);
        Collection changedFiles = changes.getFiles();

        // The branches are checked in order, and the first one that applies wins. If none applies,
        // the model keeps its previous source, and hasContent reports on that.
        if (state.isBranchesFocused()) {
            // The selected branch wins over a focused RefItem. Any other focused item gives a null
            // source.
            treeModel.setSource(branch != null ? branch
                            : state.getFocusedItem() instanceof RefItem focusedItem
                      ? focusedItem : null, filter,
                    Collections.emptyList(), null, null,
                    projectDirectory, projectName, itemAccessor);
        } else if (state.isLogFocused()) {
            List selectedCommits = state.getLogSelection().getSelectedCommits();
            int selected = selectedCommits.size();
            // One selected commit fills left only; two fill left and right; any other count leaves
            // both null.
            Revision left = selected == 1 || selected == 2
                    ? ((CommitItem) selectedCommits.getFirst()).getRevision()
                          : null;
            Revision right = selected == 2
                    ? ((CommitItem) selectedCommits.get(1)).getRevision()
                            : null;
            treeModel.setSource(null, filter, Collections.emptyList(), left, right,
                    projectDirectory, projectName, itemAccessor);
        } else if (state.isFileLogFocused()) {
            Set keys = collectKeys(state.getSelectedNodes(false, false, false, true));
            int size = keys.size();
            Iterator iterator = keys.iterator();
            // Each side takes the first element of a key list: the first entry key, or the
            // FilePathKey when a node has no entries. With two keys, left and right follow HashSet
            // iteration order, not the order of selection.
            PathKey left = (size == 1 || size == 2)
                    ? (PathKey) ((List) iterator.next()).getFirst()
                            : null;
            PathKey right = size == 2 ? (PathKey) ((List) iterator.next()).getFirst()
                            : null;
            treeModel.setSource(null, filter, Collections.emptyList(), left, right,
                    projectDirectory, projectName, itemAccessor);
        } else if (changedFiles.size() > 0) {
            treeModel.setSource(null, filter, changedFiles, null, null,
                    projectDirectory, projectName, itemAccessor);
        } else if (state.isWorkingTreeFocused()) {
            // In the working tree, a selected branch is preferred over the selected directory.
            treeModel.setSource(branch != null ? branch : directory,
                    filter, state.getWorkingTreeFiles(), null, null,
                    projectDirectory, projectName, itemAccessor);
        }

        return treeModel.hasContent();
    }

    private final DirectoryTreeModel directoryModel;
    private final ViewOptions options;
    private final ViewListener listener;

    @Override
    protected boolean validate(@NotNull ActionContext object) {
        return this.validateState((SelectionState) object);
    }

    @Override
    protected void refresh(@NotNull Object object) {
        this.refreshState((SelectionState) object);
    }

    /**
     * One shared accessor serves every model this class populates.
     */
    private static final TreeItemAccessor itemAccessor = new DirectoryItemAccessor();
}
