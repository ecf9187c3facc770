/*
 * Classifies transcript entries by kind or title and shortens strings for display.
 */
package norterex;

/** Entry kinds and text rules the transcript renderer shares. */
final class TranscriptSupport
{
    private TranscriptSupport()
    {
    }

    static boolean isToolRun(TranscriptEntry entry)
    {
        return entry.kind() == EntryKind.TOOL_USE || entry.kind() == EntryKind.BASH
                || entry.kind() == EntryKind.MCP_TOOL;
    }

    static boolean isLauncher(TranscriptEntry entry)
    {
        return entry.kind() == EntryKind.LAUNCHER;
    }

    static boolean isSkippedRuns(TranscriptEntry entry)
    {
        return isSkippedRunsLine(entry.title());
    }

    /** A line such as "3 runs skipped". */
    static boolean isSkippedRunsLine(String line)
    {
        // matches needs the whole line to fit the pattern: "1 run skipped" and "12 runs skipped"
        // pass, but "3 runs skipped." does not.
        return line.matches("\\d+ runs? skipped");
    }

    /** True when the line starts with a "• " bullet. */
    static boolean hasBullet(String line)
    {
        return line.startsWith("• ");
    }

    /** The first {@code max} chars. */
    static String clip(String value, int max)
    {
        // Example: clip("abcdef", 4) gives "abcd", while shorten spends one char on the ellipsis
        // and gives "abc…" for the same input.
        return value.length() <= max ? value : value.substring(0, max);
    }

    /** The value cut to {@code max} chars, ending in "…" when cut. */
    static String shorten(String value, int max)
    {
        return value.length() <= max ? value : value.substring(0, max - 1) + "…";
    }
}
