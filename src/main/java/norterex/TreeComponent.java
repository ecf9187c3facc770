/*
 * Exposes the SWT Tree that a component draws into.
 */
package norterex;

import org.eclipse.swt.widgets.Tree;

public interface TreeComponent {
    /** The tree whose items hold TreeNodes. */
    Tree getControl();
}
