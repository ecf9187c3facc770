/*
 * Rounds a monitor's zoom to a whole scale of at least 1: 150 gives 2 and 125 gives 1.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

/** The whole-number scale of the display a control is on. */
final class DisplayScale
{
    private DisplayScale()
    {
    }

    static int scale(Control control)
    {
        return Math.max(1, Math.round(control.getMonitor().getZoom() / 100f));
    }
}
