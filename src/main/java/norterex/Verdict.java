package norterex;

/**
 * Good/bad classification output.
 */
public enum Verdict {
	/**
	 * A commit without a verdict has no entry at all rather than a third value.
	 */
	good,
	bad
}
