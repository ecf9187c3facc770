package norterex;

import java.util.List;

public interface EntrySource {

	/**
	 * The entries, each a MenuEntry, in menu order.
	 */
	List<?> getEntries();
}
