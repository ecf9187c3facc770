/*
 * An empty marker interface with no methods to implement.
 */
package norterex;

public interface Decoration {
}
