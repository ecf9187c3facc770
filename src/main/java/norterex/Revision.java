package norterex;

/**
 * The commit that a log item names.
 */
public record Revision(CommitId commit) {
}
