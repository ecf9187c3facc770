/*
 * Wraps an SWT Tree that mirrors a tree of TreeNodes. refresh throws away every item and rebuilds
 * them recursively from the root, skipping subtrees the filter rejects, and applyState then copies
 * each node's expanded, checked and selected flags onto its item. SWT events carry user changes
 * back into those node flags, so they survive the next rebuild. Each item reaches its node through
 * setData, read back by node(). setExpanded and select push state at once, while setRoot and
 * setRootVisible only show after the next refresh, which setFilter or updated() triggers;
 * updated() then also runs the update listeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * An SWT tree showing a tree of TreeNodes. Its items are rebuilt from the nodes on each refresh;
 * expansion, selection and checks live on the nodes.
 */
public final class TreeWidget implements TreeComponent {
    private final Tree tree;
    private final LabelRenderer renderer;
    private final List<Runnable> listeners = new ArrayList<>();
    /**
     * Null until setRoot; refresh then leaves the tree with no items.
     */
    private TreeNode root;
    private boolean rootVisible = true;
    /**
     * Null means every node is shown.
     */
    private FilterAdapter filter;

    private TreeWidget(Tree tree, LabelRenderer renderer) {
        this.tree = tree;
        this.renderer = renderer;
        // Expansion is recorded on the node, so a rebuild can reopen the same items.
        tree.addListener(SWT.Expand, event -> node(event.item).expanded = true);
        tree.addListener(SWT.Collapse, event -> node(event.item).expanded = false);
        tree.addListener(SWT.Selection, event -> {
            // A CHECK detail marks a check-box toggle, not a selection, so only the node's checked
            // flag follows the item.
            if (event.detail == SWT.CHECK) {
                node(event.item).checked = ((TreeItem) event.item).getChecked();
            } else {
                // Marks the clicked item's node as selected and clears the flag on every other
                // shown node, so a later rebuild keeps exactly one selection.
                each(item -> node(item).selected = item == event.item);
            }
        });
    }

    /** The size is left to the parent's layout. */
    public static TreeWidget create(Composite parent, boolean checkable, Point size, LabelRenderer renderer) {
        // SWT.SINGLE keeps the selection to at most one item, which getSelectedNode relies on;
        // check boxes appear only when checkable is true.
        return new TreeWidget(new Tree(parent, SWT.SINGLE | (checkable ? SWT.CHECK : 0)), renderer);
    }

    public void setRoot(TreeNode root) {
        // The items are not rebuilt here; the new root appears at the next refresh.
        this.root = root;
    }

    public TreeNode getRoot() {
        return root;
    }

    /** Without a visible root, its children are the top-level items. */
    public void setRootVisible(boolean visible) {
        rootVisible = visible;
    }

    public TreeNode getSelectedNode() {
        TreeItem[] items = tree.getSelection();
        // Reads only the first item, since the tree allows one selection; null when nothing is
        // selected.
        return items.length == 0 ? null : node(items[0]);
    }

    public boolean isExpanded(TreeNode node) {
        return node.expanded;
    }

    public void setExpanded(TreeNode node, boolean expanded) {
        node.expanded = expanded;
        // applyState rewrites every item, but only nodes that currently have an item change on
        // screen; for the rest only the flag is stored.
        applyState();
    }

    public void select(TreeNode node) {
        // Only nodes with an item lose their flag; a node hidden by the filter keeps selected
        // until it is shown again. Passing null just clears the selection.
        each(item -> node(item).selected = false);
        if (node != null) {
            node.selected = true;
        }
        applyState();
    }

    public TreeNode getFirstNode() {
        // The root when it is visible, otherwise the root's first child the filter kept.
        return tree.getItemCount() == 0 ? null : node(tree.getItem(0));
    }

    public void addUpdateListener(Runnable listener) {
        // Duplicates are allowed, and each removal drops one occurrence.
        listeners.add(listener);
    }

    public void removeUpdateListener(Runnable listener) {
        listeners.remove(listener);
    }

    @Override
    public Tree getControl() {
        return tree;
    }

    public Tree getViewerControl() {
        return tree;
    }

    public void setFilter(FilterAdapter filter) {
        this.filter = filter;
        // The new filter takes effect at once, because the items are rebuilt.
        refresh();
    }

    public boolean isEmpty() {
        // Counts items, not nodes, so the result is also true before the first refresh or when the
        // filter rejects every top-level node.
        return tree.getItemCount() == 0;
    }

    public void setEnabled(boolean enabled) {
        tree.setEnabled(enabled);
    }

    public List<TreeNode> getCheckedNodes() {
        // Uses each item's own check state rather than node.checked, and only nodes that have an
        // item can be returned.
        List<TreeNode> nodes = new ArrayList<>();
        each(item -> {
            if (item.getChecked()) {
                nodes.add(node(item));
            }
        });
        return nodes;
    }

    /** Adds an item for the action to the tree's context menu; choosing it toggles the action. */
    public void addAction(MenuAction action) {
        // One context menu is created on first use and shared by all later actions.
        Menu menu = tree.getMenu();
        if (menu == null) {
            tree.setMenu(menu = new Menu(tree));
        }
        MenuItem item = new MenuItem(menu, action.isCheckable() ? SWT.CHECK : SWT.PUSH);
        // Text, enabled state and selection are read from the action each time the menu opens,
        // because the action can change between showings.
        menu.addListener(SWT.Show, event -> {
            item.setText(action.getText());
            item.setEnabled(action.isEnabled());
            item.setSelection(action.isSelected());
        });
        item.addListener(SWT.Selection, event -> {
            // SWT has already flipped a check item by the time this runs, so the selection is set
            // back from the action's own state after toggling.
            action.toggle();
            item.setSelection(action.isSelected());
        });
    }

    /** After TreeUpdater rebuilt the nodes. */
    void updated() {
        refresh();
        // Iterates over a copy, so a listener may add or remove listeners while they run.
        List.copyOf(listeners).forEach(Runnable::run);
    }

    private void refresh() {
        tree.removeAll();
        if (root != null) {
            // With the root hidden, addItems passes a null parent for its children, so they become
            // top-level items.
            addItems(null, root, rootVisible);
        }
        applyState();
    }

    private void addItems(TreeItem parent, TreeNode node, boolean show) {
        // When the node is not shown, its children attach to the same parent.
        TreeItem item = parent;
        if (show) {
            // Rejected nodes drop their whole subtree; the hidden root is never filtered, since
            // the check runs only for shown nodes.
            if (filter != null && !filter.accept(node)) {
                return;
            }
            item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
            item.setData(node);
            renderer.render(item, node.getData());
        }
        for (TreeNode child : node.getChildren()) {
            addItems(item, child, true);
        }
    }

    // Parents come before their children, since an item expands only inside an expanded parent.
    private void applyState() {
        // Clears the old selection first, so that only nodes flagged selected end up selected.
        tree.deselectAll();
        each(item -> {
            TreeNode node = node(item);
            item.setExpanded(node.expanded);
            item.setChecked(node.checked);
            if (node.selected) {
                tree.setSelection(item);
            }
        });
    }

    /**
     * Visits every item depth-first, each parent before its children, which the expansion order
     * needs.
     */
    private void each(Consumer<TreeItem> action) {
        each(tree.getItems(), action);
    }

    private static void each(TreeItem[] items, Consumer<TreeItem> action) {
        for (TreeItem item : items) {
            action.accept(item);
            each(item.getItems(), action);
        }
    }

    /**
     * Every item gets a TreeNode as data in addItems, so the cast holds for items this class
     * created.
     */
    private static TreeNode node(Widget item) {
        return (TreeNode) item.getData();
    }
}
