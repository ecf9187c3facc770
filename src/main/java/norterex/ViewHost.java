/*
 * Gives a directory view the composite to build in and the tree style to use.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

/**
 * Where a directory view is drawn and how.
 */
public interface ViewHost {
    Composite getParent();

    TreeStyle getStyle();
}
