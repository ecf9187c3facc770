/*
 * Immutable header data of one transcript entry, ready for painting.
 */
package norterex;

/** The header of one entry as the renderer paints it; {@code accent} is a theme colour key. */
record TranscriptBlock(String id, String label, String detail, String badge, RunStatus status,
                       boolean isAgentOutput, boolean isPrompt, boolean hasBody, boolean isBulletFilled,
                       boolean isInline, String accent)
{
    /** The header line as the editor holds it: the label, then two spaces and the detail when there is one. */
    String body()
    {
        // Example: label "Read" with detail "a.txt" gives "Read  a.txt", while a blank detail,
        // even one of spaces, leaves just "Read".
        return detail.isBlank() ? label : label + "  " + detail;
    }
}
