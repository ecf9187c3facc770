/*
 * Predicate that decides whether a directory tree keeps a file entry.
 */
package norterex;

/**
 * Decides which files a directory tree keeps.
 */
public interface TreeFilter {
    boolean accept(TreeEntry file);
}
