/*
 * One accessor for the entries of a transcript.
 */
package norterex;

import java.util.List;

/** The entries a transcript shows, in order; handed in by the caller. */
interface EntryList
{
    List<TranscriptEntry> entries();
}
