/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package norterex;

public interface TreeStyle {
}
