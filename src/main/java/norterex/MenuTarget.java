package norterex;

import java.util.List;

/**
 * A menu being filled.
 */
public interface MenuTarget {

	/**
	 * The actions the menu shows, in order.
	 */
	List<MenuAction> getItems();
}
