/*
 * A value type for directory paths, with parent, name, prefix and ordering operations that work on
 * the raw string. of maps "" to the shared ROOT.
 */
package norterex;

/**
 * A slash-separated directory path inside the repository; ROOT is "".
 */
public final class DirectoryPath {
    public static final DirectoryPath ROOT = new DirectoryPath("");

    private final String path;

    private DirectoryPath(String path) {
        this.path = path;
    }

    /** The path of a string such as "src/main"; "" gives ROOT. */
    public static DirectoryPath of(String path) {
        return path.isEmpty() ? ROOT : new DirectoryPath(path);
    }

    /** Null for ROOT. */
    public DirectoryPath getParent() {
        // "src/main" is cut at its last slash, giving "src". "src" has no slash, so Math.max turns
        // -1 into 0 and the parent is ROOT.
        return isRoot() ? null : of(path.substring(0, Math.max(path.lastIndexOf('/'), 0)));
    }

    /** The last segment; "" for ROOT. */
    public String getName() {
        // "src/main" gives "main". A path without a slash has lastIndexOf -1, so the whole string
        // is kept.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean isRoot() {
        return path.isEmpty();
    }

    public String getPathString() {
        return path;
    }

    /** True for this path itself and every path below it. */
    public boolean isPrefixOf(DirectoryPath other) {
        // The added slash stops "src" from matching "srcx". ROOT is a prefix of every path.
        return isRoot() || other.path.equals(path) || other.path.startsWith(path + "/");
    }

    /** Compares segment by segment, so a directory comes before the paths below it. */
    public static int compare(DirectoryPath first, DirectoryPath second, boolean ignoreCase) {
        // Each slash becomes \0, the lowest char, so "a/b" sorts before "a.b" and a directory's
        // subtree stays together. With '/' kept, "a.b" would come first.
        String a = first.path.replace('/', '\0');
        String b = second.path.replace('/', '\0');
        return ignoreCase ? String.CASE_INSENSITIVE_ORDER.compare(a, b) : a.compareTo(b);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof DirectoryPath other && other.path.equals(path);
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
