/*
 * Creates a DirectoryTreeControl under the host's parent and fills it from the model straight
 * away. The reload listener first gives the model's entries and directories to the control, then
 * passes the same call on to the caller's listener.
 */
package norterex;

import java.util.Set;

/**
 * A titled directory tree, filled from its model when created.
 */
public final class DirectoryView {
    private final String title;
    private final DirectoryTreeControl control;

    public DirectoryView(String title, DirectoryTreeModel model, ViewListener listener, ViewScope scope,
            ViewHost host) {
        this.title = title;
        control = new DirectoryTreeControl(scope.getStore(), host.getStyle());
        control.createControl(host.getParent());
        // The control has to exist first, because reload calls this listener before it returns. A
        // failed read throws out of the constructor.
        model.reload((source, displayMode, filterMode) -> {
            control.setContents(source.getEntries(), source.getDirectories(), null, Set.of(), filterMode,
                    displayMode);
            listener.reloaded(source, displayMode, filterMode);
        }, scope.getDisplayMode(), scope.getFilterMode());
    }

    public String getTitle() {
        return title;
    }

    public DirectoryTreeControl getControl() {
        return control;
    }
}
