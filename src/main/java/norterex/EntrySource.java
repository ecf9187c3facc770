/*
 * Supplies the entries a menu is built from.
 */
package norterex;

import java.util.List;

public interface EntrySource {

	/**
	 * The entries in menu order.
	 */
	List<? extends MenuEntry> getEntries();
}
