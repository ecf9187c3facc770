package norterex;

/**
 * A ref together with its root, so an equal ref in two roots gives two keys.
 */
public record RootRefKey(RepositoryHandle root, GitRef ref) implements RefKey {
}
