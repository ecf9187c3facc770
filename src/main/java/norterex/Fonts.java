/*
 * Makes a monospace font lazily on the default display and keeps it in a static field. Every
 * supplier this returns shares that field, so the first get creates the font and later gets reuse
 * it.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/** Shared fonts, made on first use. */
final class Fonts
{
    private static Font monospace;

    private Fonts()
    {
    }

    /** A monospace font the size of the system font. */
    static Supplier<Font> monospace()
    {
        return () ->
        {
            if (monospace == null)
            {
                Display display = Display.getDefault();
                // The size comes from the first FontData of the system font.
                int height = display.getSystemFont().getFontData()[0].getHeight();
                monospace = new Font(display, "Monospace", height, SWT.NORMAL);
            }
            return monospace;
        };
    }
}
