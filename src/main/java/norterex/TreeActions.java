/*
 * Sets the tree tooltip from the item under the pointer. install adds a MouseHover listener that
 * finds the item at the event point and shows describe's text for it, or clears the tip over empty
 * space. Items must hold TreeNodes that wrap DirectoryNodes, or the casts fail, and each call to
 * install adds another listener.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Actions on a tree of DirectoryNodes: the tool tip describes the item under the pointer.
 */
abstract class TreeActions {
    private final TreeComponent component;

    TreeActions(String actionGroupId, TreeComponent component) {
        this.component = component;
    }

    protected abstract String describe(DirectoryNode node);

    public void install() {
        Tree tree = component.getControl();
        tree.addListener(SWT.MouseHover, event -> {
            TreeItem item = tree.getItem(new Point(event.x, event.y));
            tree.setToolTipText(item == null ? null
                    : describe((DirectoryNode) ((TreeNode) item.getData()).getData()));
        });
    }
}
