/*
 * Supplies the tree updater with each DirectoryNode's children and their order. The Object
 * overloads cast to DirectoryNode and delegate to the typed methods, so any other element type
 * fails with ClassCastException.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class DirectoryChildrenProvider implements ChildrenProvider {
    DirectoryChildrenProvider(DirectoryTreeControl directoryTreeControl) {
    }

    public List getChildren(@NotNull DirectoryNode node) {
        // Returns the node's own live list, the same one buildTree edits and sorts.
        return node.children;
    }

    public int compareNodes(DirectoryNode child1, DirectoryNode child2) {
        return DirectoryTreeControl.NAME_COMPARATOR.compare(child1, child2);
    }

    @Override
    public List getChildren(@NotNull Object object) {
        return this.getChildren((DirectoryNode) object);
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareNodes((DirectoryNode) first, (DirectoryNode) second);
    }

}
