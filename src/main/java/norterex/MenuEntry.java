/*
 * Marker interface for things a menu can list; it declares no methods.
 */
package norterex;

public interface MenuEntry {
}
