/*
 * Two read-only settings for a directory tree: the display mode and the filter flag.
 */
package norterex;

/**
 * How a directory tree is shown.
 */
public interface ViewOptions {
    DirectoryMode getDisplayMode();

    /** Whether plain directories are shown. */
    boolean getFilterMode();
}
