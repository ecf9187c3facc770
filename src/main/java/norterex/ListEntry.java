/*
 * Abstract base whose subclasses decide how an entry of a ref list is shown, how it is matched
 * against an EntryFilter, and how it is offered as a menu entry.
 */
package norterex;

/**
 * One entry of a ref list, usable as a menu entry.
 */
public abstract class ListEntry implements MenuEntry {

	public abstract boolean isVisible();

	public abstract boolean isRemote();

	public abstract Decoration getDecoration();

	public abstract boolean isSelectable();

	public abstract String getName();

	public abstract String getDisplayName();

	public abstract boolean matches( EntryFilter filter );

	public abstract Tooltip getTooltip();

	public abstract Object getValue();
}
