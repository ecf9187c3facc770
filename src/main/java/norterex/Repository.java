/*
 * A repository context that also has a display name and an icon.
 */
package norterex;

/**
 * A repository as the toolbar shows it.
 */
public interface Repository extends RepositoryContext {
    String getName();

    IconImage getIcon();
}
