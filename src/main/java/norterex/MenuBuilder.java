/*
 * Holds only the menu target and forwards getItems to it, so callers edit whatever list the target
 * returns.
 */
package norterex;

import java.util.List;

/**
 * Adds actions to a menu target; its context is the one the actions were made for.
 */
public final class MenuBuilder {

	private final MenuTarget target;

	public MenuBuilder( MenuTarget target, ActionContext context ) {
		this.target = target;
	}

	/**
	 * The target's own list: items added here land in the menu.
	 */
	public List<MenuAction> getItems() {
		return target.getItems();
	}
}
