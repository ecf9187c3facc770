/*
 * An item that carries the revision it stands for.
 */
package norterex;

public interface CommitItem {
    Revision getRevision();
}
