/*
 * Says how a file stands in a comparison: unchanged, added, modified or deleted.
 */
package norterex;

public enum ChangeState {
    UNCHANGED, ADDED, MODIFIED, DELETED
}
