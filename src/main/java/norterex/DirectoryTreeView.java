/*
 * Tree actions for the directory tree, under the given group id. Nodes are described through the
 * same label provider that draws them.
 */
package norterex;

class DirectoryTreeView extends TreeActions {

    @Override
    protected String describe(DirectoryNode node) {
        return labelProvider.describe(node);
    }

    DirectoryTreeView(DirectoryTreeControl directoryTreeControl,
            String actionGroupId, TreeComponent treeViewer, ItemLabelProvider labelProvider) {
        super(actionGroupId, treeViewer);
        this.labelProvider = labelProvider;
    }

    final ItemLabelProvider labelProvider;

}
