/*
 * Builds an outer composite and an inner body, each with FillLayout, so a single control placed in
 * the body fills the outer composite. create is the only way to make a panel, and callers lay out
 * the panel through getComposite.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The outer composite of a tree and the body that holds it.
 */
public final class TreePanel {
    private final Composite composite;
    private final Composite body;

    private TreePanel(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FillLayout());
        body = new Composite(composite, SWT.NONE);
        body.setLayout(new FillLayout());
    }

    public static TreePanel create(Composite parent) {
        return new TreePanel(parent);
    }

    public Composite getBody() {
        return body;
    }

    public Composite getComposite() {
        return composite;
    }
}
