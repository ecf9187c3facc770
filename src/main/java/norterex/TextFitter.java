/*
 * Measures text with the given GC and, if it is too wide, drops chars from the end one at a time
 * until the remaining text plus "…" fits. If nothing fits, the result is just "…".
 */
package norterex;

import org.eclipse.swt.graphics.GC;

/** Shortens text with "…" to fit a width in pixels. */
enum TextFitter
{
    DEFAULT;

    String fit(String text, int width, GC gc)
    {
        if (gc.stringExtent(text).x <= width)
        {
            return text;
        }
        int end = text.length();
        while (end > 0 && gc.stringExtent(text.substring(0, end) + "…").x > width)
        {
            end--;
        }
        return text.substring(0, end) + "…";
    }
}
