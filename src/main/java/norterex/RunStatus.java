/*
 * Run states of a transcript entry: running, completed or failed.
 */
package norterex;

/** State of a transcript entry's run. */
enum RunStatus
{
    IN_PROGRESS, COMPLETED, FAILED
}
