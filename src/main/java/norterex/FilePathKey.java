/*
 * A PathKey that names a single file.
 */
package norterex;

public record FilePathKey(FilePath file) implements PathKey {
    @Override
    public FilePath getFile() {
        return file;
    }
}
