/*
 * A value type for file paths, kept exactly as given and equal only by their exact string.
 */
package norterex;

/**
 * A slash-separated file path inside the repository.
 */
public final class FilePath {
    private final String path;

    private FilePath(String path) {
        this.path = path;
    }

    /** The path of a string such as "src/Main.java". */
    public static FilePath of(String path) {
        return new FilePath(path);
    }

    public DirectoryPath getDirectory() {
        // "src/Main.java" gives src. A top-level "Main.java" gives ROOT.
        return DirectoryPath.of(path).getParent();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof FilePath other && other.path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
