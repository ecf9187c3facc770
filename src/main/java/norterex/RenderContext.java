/*
 * Carries the SWT Display that label providers render against.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

public final class RenderContext {
    private final Display display;

    public RenderContext(Display display) {
        this.display = display;
    }

    public Display getDisplay() {
        return display;
    }
}
