/*
 * Accepts or rejects a ref, for example while RefCollector sorts refs.
 */
package norterex;

public interface RefFilter {
	boolean accept( GitRef ref );
}
