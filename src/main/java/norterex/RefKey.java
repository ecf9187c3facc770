/*
 * Marker interface for ref keys such as RootRefKey; it declares no methods.
 */
package norterex;

public interface RefKey {
}
