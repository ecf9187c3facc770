/*
 * Bundles the rendered transcript text with its TextBuilder and its header blocks keyed by start
 * line; empty returns one shared instance.
 */
package norterex;

import java.util.Map;

/** Rendered text, its styled runs and the blocks keyed by the line where each header starts. */
record TranscriptLayout(String text, TextBuilder builder, Map<Integer, TranscriptBlock> entries)
{
    private static final TranscriptLayout EMPTY = new TranscriptLayout("", new TextBuilder(), Map.of());

    static TranscriptLayout empty()
    {
        return EMPTY;
    }

    /** The block whose start line is the greatest one at or before {@code line}, or null. */
    TranscriptBlock block(int line)
    {
        int best = -1;
        TranscriptBlock found = null;
        for (Map.Entry<Integer, TranscriptBlock> entry : entries.entrySet())
        {
            if (entry.getKey() <= line && entry.getKey() > best)
            {
                best = entry.getKey();
                found = entry.getValue();
            }
        }
        return found;
    }
}
