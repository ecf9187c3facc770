/*
 * Accepts or rejects a single tracking-graph slot.
 */
package norterex;

public interface Filter {

	boolean accept( GraphSlot slot );
}
