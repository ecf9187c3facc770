/*
 * Looks up the label of a commit; the lookup may fail with GitException.
 */
package norterex;

public interface LabelProvider {
	CommitLabel getLabel( CommitId commit ) throws GitException;
}
