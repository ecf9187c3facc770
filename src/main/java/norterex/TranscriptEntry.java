package norterex;

/** One transcript entry; {@code durationMillis} holds the run's start time (0 for none). */
record TranscriptEntry(String id, EntryKind kind, RunStatus status, String title, String body, String detail,
                       long durationMillis, boolean hasBody)
{
}
