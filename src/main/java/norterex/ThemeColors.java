/*
 * Maps theme key names to packed 0xRRGGBB values and builds a new SWT Color on the given display
 * for each lookup. Map.ofEntries makes the table immutable and rejects duplicate keys when the
 * class loads. The key must be in the table, because unboxing the null that a missing key returns
 * throws NullPointerException.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/** The transcript's theme colours by key. */
final class ThemeColors
{
    private static final Map<String, Integer> COLORS = Map.ofEntries(
            Map.entry("agent.output.header.background", 0xF2F2F2),
            Map.entry("agent.output.header.foreground", 0x333333),
            Map.entry("agent.output.prompt.background", 0xE6EEF8),
            Map.entry("agent.output.prompt.foreground", 0x1A3C66),
            Map.entry("agent.output.result.background", 0xEAF5EA),
            Map.entry("agent.output.result.foreground", 0x1E5A1E),
            Map.entry("agent.output.failure.background", 0xFBE9E9),
            Map.entry("agent.output.failure.foreground", 0x8A1C1C),
            Map.entry("agent.output.status.running", 0x2F7FD8),
            Map.entry("agent.output.status.completed", 0x3A9A3A),
            Map.entry("agent.output.status.failed", 0xD03030),
            Map.entry("agent.output.skippedRuns.bar", 0xA0A0A0),
            Map.entry("agent.output.errorForeground", 0xC02020),
            Map.entry("markdown.background", 0xF6F4EE));

    private ThemeColors()
    {
    }

    static Color get(String key, Display display)
    {
        int rgb = COLORS.get(key);
        // The shifts split the packed value; for example, 0x123456 gives red 0x12, green 0x34 and
        // blue 0x56. Values stay within 24 bits, so the top shift needs no mask.
        return new Color(display, rgb >> 16, rgb >> 8 & 0xFF, rgb & 0xFF);
    }
}
