/*
 * Keys a file-log entry by the file it refers to.
 */
package norterex;

public interface PathKey {
    FilePath getFile();
}
