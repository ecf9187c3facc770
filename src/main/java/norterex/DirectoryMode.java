/*
 * The display modes of a directory tree; FULL is the only one.
 */
package norterex;

public enum DirectoryMode {
    FULL
}
