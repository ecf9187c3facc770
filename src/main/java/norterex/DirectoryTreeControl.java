/*
 * Shows the project's directories as a tree widget, built from a list of file entries and a map
 * from directory path to DirectoryEntry. createControl must run first, because it creates the
 * widget that every other method uses. dispose clears that widget again. setContents calls
 * buildTree to rebuild the DirectoryNode tree in place, reusing the previous tree kept as data on
 * the widget's hidden root. It then updates the widget, re-expands the given paths and restores
 * the selection, or else selects the first node.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DirectoryTreeControl {
    public DirectoryTreeControl(@NotNull
    DirectoryStore directoryStore, @NotNull TreeStyle treeStyle) {
        this.directoryStore = directoryStore;
        this.treeStyle = treeStyle;
    }

    @NotNull
    public Control createControl(Composite parent) {
        DirectoryLabelProvider labelProvider = new DirectoryLabelProvider(this);
        TreePanel box = TreePanel.create(parent);
        // The same label provider draws rows and, through DirectoryTreeView, describes nodes, so
        // descriptions match what is drawn.
        treeViewer = TreeWidget.create(box.getBody(), true, new Point(10, 10), new LabelRenderer(labelProvider, treeStyle));
        Composite tree = box.getComposite();
        // The hidden root's data holds the current DirectoryNode tree. setContents reads it back
        // as the previous tree.
        treeViewer.setRoot(new TreeNode(null));
        treeViewer.setRootVisible(false);
        DirectoryTreeView view = new DirectoryTreeView(this, "directories", treeViewer, labelProvider);
        view.install();
        // Returns the panel's composite, which is not the same object as getControl's result.
        return tree;
    }

    @Nullable
    public DirectoryEntry getSelection() {
        TreeNode selection = treeViewer.getSelectedNode();
        DirectoryEntry moduleReference;
        if (selection != null) {
            // The result may still be null if the selected node has no entry.
            DirectoryNode node = (DirectoryNode) selection.getElement();
            moduleReference = node.entry;
        } else {
            moduleReference = null;
        }

        return moduleReference;
    }

    public void setContents(@NotNull List files, @NotNull Map moduleReferences, @Nullable DirectoryPath selectedPath, @NotNull Set expandedPaths, boolean showDirectories, @Nullable DirectoryMode displayMode) {
        DirectoryNode root;
        // Passing the previous root lets unchanged paths keep their DirectoryNode objects.
        root = buildTree(files, showDirectories, moduleReferences, displayMode, directoryStore, (DirectoryNode) treeViewer.getRoot().getData());

        TreeNode node = treeViewer.getRoot();
        node.setData(root);
        treeViewer.setRootVisible(root != null);
        ChildrenAdapter provider = new ChildrenAdapter(new DirectoryChildrenProvider(this));
        // When the hidden root is expanded, items are matched through their data; otherwise
        // NodeKeys.IDENTITY is used.
        if (treeViewer.isExpanded(treeViewer.getRoot())) {
            TreeUpdater.update(treeViewer, provider, item -> ((TreeNode) item).getData());
        } else {
            TreeUpdater.update(treeViewer, provider, NodeKeys.IDENTITY);
        }
        // With no files, root is null: the widget is emptied and there is nothing to expand or
        // select.
        if (root == null) {
            return;
        }

        Iterator iterator = expandedPaths.iterator();
        while (iterator.hasNext()) {
            DirectoryPath expandedPath = (DirectoryPath) iterator.next();
            // Paths no longer in the tree return null and are skipped.
            TreeNode expandedNode = findNode(node, expandedPath);
            if (expandedNode != null) {
                treeViewer.setExpanded(expandedNode, true);
            }
        }

        if (selectedPath != null) {
            TreeNode selectedNode = findNode(node, selectedPath);
            if (selectedNode != null) {
                treeViewer.select(selectedNode);
            }
        }

        // Also covers a requested path that was not found, as long as no earlier selection
        // survived the update.
        if (treeViewer.getSelectedNode() == null) {
            treeViewer.select(treeViewer.getFirstNode());
        }
    }

    public void addUpdateListener(@NotNull Runnable listener) {
        treeViewer.addUpdateListener(listener);
    }

    public void removeUpdateListener(@NotNull Runnable listener) {
        treeViewer.removeUpdateListener(listener);
    }

    public Control getControl() {
        return treeViewer.getControl();
    }

    public Control getViewerControl() {
        return treeViewer.getViewerControl();
    }

    public void setFilter(ContributionFilter contributionFilter) {
        treeViewer.setFilter(new FilterAdapter(contributionFilter));
    }

    public boolean hasFocus() {
        return treeViewer.getControl().isFocusControl();
    }

    public boolean isEmpty() {
        return treeViewer.isEmpty();
    }

    public void setEnabled(boolean enabled) {
        treeViewer.setEnabled(enabled);
    }

    /**
     * Each checked node must carry an entry, or Checks.notNull fails. Equal entries collapse into
     * one element of the set.
     */
    public Set getCheckedElements() {
        Set checkedElements = new HashSet<>();
        Iterator iterator = treeViewer.getCheckedNodes().iterator();

        while (iterator.hasNext()) {
            TreeNode node = (TreeNode) iterator.next();
            DirectoryNode directoryNode = (DirectoryNode) node.getElement();
            DirectoryEntry moduleReferenceOrDirectory = Checks
                    .notNull(directoryNode.entry);
            checkedElements.add(moduleReferenceOrDirectory);
        }

        return checkedElements;
    }

    public void dispose() {
        // From here on, every method that uses treeViewer fails with NullPointerException until a
        // new control is created.
        treeViewer = null;
    }

    public void addItems(Collection items) {
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            // Each item must be a MenuAction, or the cast throws.
            MenuAction item = (MenuAction) iterator.next();
            treeViewer.addAction(item);
        }
    }

    // Reuses the nodes of the previous tree, drops nodes without an entry and re-sorts changed child lists.
    @Nullable
    private static DirectoryNode buildTree(List files, boolean showDirectories, Map moduleReferences, @Nullable DirectoryMode displayMode, @NotNull DirectoryStore directoryStore, @Nullable DirectoryNode previousRoot) {
        // Returns null for an empty file list, even when moduleReferences has entries.
        if (files.isEmpty()) {
            return null;
        } else {
            Map pathMap = new HashMap();
            Set modifiedParents = new HashSet();
            List children = flatten(previousRoot);

            Iterator iterator;
            DirectoryNode node;
            // Indexes every previous node by path and resets it: the entry is cleared, and the
            // update clause clears modified after each body. Only nodes claimed again below keep
            // an entry.
            for (iterator = children.iterator(); iterator.hasNext(); node.modified = false) {
                node = (DirectoryNode) iterator.next();
                pathMap.put(node.key, node);
                node.entry = null;
            }

            iterator = files.iterator();
            while (iterator.hasNext()) {
                TreeEntry fileOrDirectory = (TreeEntry) iterator.next();
                // The entry of each file's directory claims that node and, through
                // getOrCreateNode, all its ancestors. moduleReferences must hold an entry for the
                // directory and for every ancestor path.
                DirectoryNode directoryNode = getOrCreateNode((DirectoryEntry) moduleReferences.get(fileOrDirectory.getFile().getDirectory()), moduleReferences, pathMap, modifiedParents);
                if (fileOrDirectory instanceof FileStatusEntry) {
                    FileStatusEntry fileStatus = (FileStatusEntry) fileOrDirectory;
                    boolean modified = StatusChecks.isModified(fileStatus.getHeadState(), fileStatus.getIndexState());
                    boolean added = StatusChecks.isAdded(fileStatus.getWorkingTreeState());
                    // Files mark changes only in FULL mode, when they differ between head and
                    // index or are added in the working tree. Reference entries mark changes in
                    // every mode when their state is not UNCHANGED.
                    if (displayMode == DirectoryMode.FULL && (modified || added)) {
                        markModified(directoryNode);
                    }
                } else if (fileOrDirectory instanceof ReferenceEntry) {
                    ReferenceEntry fileReference = (ReferenceEntry) fileOrDirectory;
                    if (fileReference.getChangeState() != ChangeState.UNCHANGED) {
                        markModified(directoryNode);
                    }
                }
            }

            // In FULL mode, module directories whose type is visible get nodes even without files,
            // but only when showDirectories is false.
            if (displayMode == DirectoryMode.FULL) {
                iterator = moduleReferences.keySet().iterator();
                while (iterator.hasNext()) {
                    DirectoryPath directoryPath = (DirectoryPath) iterator.next();
                    if (!(moduleReferences.get(directoryPath) instanceof ModuleDirectory moduleDirectory)) {
                        continue; // a plain directory is no module
                    }
                    ModuleType type = moduleDirectory.getModule().getType();
                    if (!showDirectories && ModuleTypes.isVisible(type, directoryStore, false)) {
                        getOrCreateNode(moduleDirectory, moduleReferences, pathMap, modifiedParents);
                    }
                }
            }

            // Reverse breadth-first order visits deeper nodes before their ancestors. A claimed
            // node always has claimed ancestors, so an unclaimed node's whole subtree is unclaimed
            // and is dropped along with it. Nodes created in this pass are not in this list, and
            // they always have entries.
            iterator = CollectionUtil.reversed(flatten(previousRoot)).iterator();

            while (iterator.hasNext()) {
                DirectoryNode directoryNode = (DirectoryNode) iterator.next();
                if (directoryNode.entry == null) {
                    DirectoryNode parent = Checks
                            .notNull(directoryNode.parent);
                    parent.children.remove(directoryNode);
                    pathMap.remove(directoryNode.key);

                    // Losing a child marks the parent for re-sorting.
                    modifiedParents.add(parent);
                }
            }

            // The tree must be rooted at DirectoryPath.ROOT; otherwise Checks.notNull fails.
            DirectoryNode root = Checks
                    .notNull((DirectoryNode) pathMap.get(DirectoryPath.ROOT));
            iterator = flatten(root).iterator();

            while (iterator.hasNext()) {
                DirectoryNode directoryNode = (DirectoryNode) iterator.next();
                // Only child lists that gained or lost a node are sorted, because new children
                // were appended at the end.
                if (modifiedParents.contains(directoryNode)) {
                    directoryNode.children.sort(NAME_COMPARATOR);
                }
            }

            return root;
        }
    }

    // Breadth-first list of the node and all its descendants.
    @NotNull
    private static List flatten(@Nullable DirectoryNode treeItem) {
        List list;
        LinkedList queue;
        if (treeItem == null) {
            // For a null root the result is an empty, immutable list.
            return Collections.emptyList();
        } else {
            list = new ArrayList();
            queue = new LinkedList();
            queue.add(treeItem);

            while (queue.size() > 0) {
                DirectoryNode node = (DirectoryNode) queue.removeFirst();
                list.add(node);
                queue.addAll(node.children);
            }

            return list;
        }
    }

    /**
     * Claims the node for an entry and returns it. A node already claimed is returned as is.
     * Otherwise the parent path is claimed first, recursing up to the path with no parent. For
     * example, claiming a/b on an empty map creates the parentless node, then a, then a/b.
     */
    private static DirectoryNode getOrCreateNode(@NotNull DirectoryEntry moduleReferenceOrDirectory, @NotNull Map moduleReferences, @NotNull Map pathMap, @NotNull Set modifiedParents) {
        DirectoryPath directoryPath = moduleReferenceOrDirectory.getPath();
        DirectoryNode node = (DirectoryNode) pathMap.get(directoryPath);
        // Ancestors are claimed before a node's own entry is set, so a claimed node has
        // claimed ancestors. The same path must map to the same entry object.
        if (node != null && node.entry != null) {
            Checks.check(node.entry == moduleReferenceOrDirectory);
            return node;
        } else {
            DirectoryPath parentPath = directoryPath.getParent();
            DirectoryNode parent;
            if (parentPath != null) {
                parent = getOrCreateNode(Checks
                        .notNull((DirectoryEntry) moduleReferences.get(parentPath)), moduleReferences, pathMap, modifiedParents);
            } else {
                parent = null;
            }

            // A reused node that lost its entry is still in its parent's children, because
            // unlinking happens later in buildTree. Only brand-new nodes are appended here.
            if (node == null) {
                node = new DirectoryNode(directoryPath, parent);
                pathMap.put(directoryPath, node);
                if (parent != null) {
                    parent.children.add(node);

                    modifiedParents.add(parent);
                }
            }

            node.entry = moduleReferenceOrDirectory;
            return node;
        }
    }

    private static void markModified(DirectoryNode node) {
        // Stopping at a node that is already marked is enough. Marking always walks to the top, so
        // that node's ancestors are marked too.
        if (node.modified) {
            return;
        }

        node.modified = true;
        if (node.parent != null) {
            markModified(node.parent);
        }
    }

    @Nullable
    private static TreeNode findNode(@NotNull TreeNode treeItem, @NotNull DirectoryPath directoryPath) {
        DirectoryNode node = (DirectoryNode) treeItem.getElement();
        if (node.key.equals(directoryPath)) {
            return treeItem;
        } else {
            Iterator iterator = treeItem.getChildren().iterator();

            while (iterator.hasNext()) {
                TreeNode childItem = (TreeNode) iterator.next();
                node = (DirectoryNode) childItem.getElement();
                if (node.key.isPrefixOf(directoryPath)) {
                    return findNode(childItem, directoryPath);
                }
            }

            return null;
        }
    }

    /**
     * Orders siblings by their path keys. DirectoryChildrenProvider uses this same order.
     */
    static final Comparator<DirectoryNode> NAME_COMPARATOR = (first, second) -> DirectoryPath.compare(first.key, second.key, true);
    @NotNull
    private final DirectoryStore directoryStore;
    @NotNull
    private final TreeStyle treeStyle;
    /**
     * Null before createControl and after dispose.
     */
    private TreeWidget treeViewer;
}
