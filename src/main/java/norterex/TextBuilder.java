/*
 * Accumulates plain text and records a run of offset, length and theme keys for each non-empty
 * piece appended while a colour is set. Colours are current state: setForeground and setBackground
 * apply to every later append until they are changed again. styleRanges turns the runs into SWT
 * StyleRanges, resolving the keys through ThemeColors, for a StyledText that shows toText.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/** Builds text and records its styled runs as theme keys. */
final class TextBuilder
{
    private record Run(int offset, int length, ThemeKey foreground, ThemeKey background)
    {
    }

    private final StringBuilder text = new StringBuilder();
    private final List<Run> runs = new ArrayList<>();
    private ThemeKey foreground;
    private ThemeKey background;

    void append(String value)
    {
        append(value, foreground);
    }

    void append(String value, ThemeKey foreground)
    {
        if (!value.isEmpty() && (foreground != null || background != null))
        {
            // The offset is the length before appending, so runs index straight into toText;
            // unstyled or empty text records no run.
            runs.add(new Run(text.length(), value.length(), foreground, background));
        }
        text.append(value);
    }

    /** Adds newlines until the text ends in {@code count} of them; adds none to empty text. */
    void appendBreak(int count)
    {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n')
        {
            end--;
        }
        // i starts at the number of newlines already at the end. Example: "ab\n" with count 2 gets
        // one more newline, while text made only of newlines gets none.
        for (int i = text.length() - end; end > 0 && i < count; i++)
        {
            append("\n");
        }
    }

    /** Starts a new line unless the text is empty or already at one, then appends. */
    void appendBreak(String value)
    {
        // Newlines go through append, so they pick up the current colours like any other text.
        if (!text.isEmpty() && text.charAt(text.length() - 1) != '\n')
        {
            append("\n");
        }
        append(value);
    }

    void setBackground(ThemeKey key)
    {
        background = key;
    }

    void setForeground(ThemeKey key)
    {
        foreground = key;
    }

    int length()
    {
        return text.length();
    }

    String toText()
    {
        return text.toString();
    }

    /** The styled runs as ranges for a StyledText showing {@link #toText()}. */
    StyleRange[] styleRanges(Display display)
    {
        return runs.stream()
                .map(run -> new StyleRange(run.offset, run.length, color(run.foreground, display),
                        color(run.background, display)))
                .toArray(StyleRange[]::new);
    }

    private static Color color(ThemeKey key, Display display)
    {
        return key == null ? null : ThemeColors.get(key.name(), display);
    }
}
