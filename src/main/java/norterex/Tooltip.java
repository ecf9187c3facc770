/*
 * Marker interface for tooltips; it declares no methods.
 */
package norterex;

public interface Tooltip {
}
