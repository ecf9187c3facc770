/*
 * Load modes for the graph; DEFAULT is the only value.
 */
package norterex;

public enum LoadMode {
	DEFAULT
}
