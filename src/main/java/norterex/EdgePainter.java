/*
 * Fills one-pixel-high rows in a given colour through the GC's background.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/** Draws the one-pixel edges of a block. */
final class EdgePainter
{
    private EdgePainter()
    {
    }

    static void drawTop(int x, int y, int width, Color color, GC gc)
    {
        // Changes the GC's background and leaves it changed for later drawing.
        gc.setBackground(color);
        gc.fillRectangle(x, y, width, 1);
    }

    static void drawBottom(int x, int y, int width, Color color, GC gc)
    {
        drawTop(x, y, width, color, gc);
    }
}
