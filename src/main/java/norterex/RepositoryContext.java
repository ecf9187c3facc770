/*
 * Supplies the RepositoryHandle that a graph is built from.
 */
package norterex;

/**
 * Gives the repository that a graph is built on.
 */
public interface RepositoryContext {

	RepositoryHandle getRepository();
}
