/*
 * Turns a source's entries into menu actions: fillMenu wraps the target and the context in a
 * MenuBuilder and hands it to the subclass's populate, which may call addEnabledItems to append
 * the converted entries.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMenuFiller
		implements MenuFiller {

	private final ActionContext context;
	private final EntrySource source;

	protected AbstractMenuFiller( @NotNull ActionContext context,
	                              @NotNull EntrySource source ) {
		this.context = context;
		this.source = source;
	}

	@Nullable
	protected abstract MenuAction toItem( @NotNull MenuEntry item );

	protected abstract void populate( @NotNull MenuBuilder menu );

	@Override
	public void fillMenu( @NotNull MenuTarget menu ) {
		populate( new MenuBuilder( menu, context ) );
	}

	/**
	 * Keeps source order; entries that toItem maps to null or to a disabled action are left out.
	 */
	protected final void addEnabledItems( @NotNull MenuBuilder menu ) {
		for (MenuEntry item : source.getEntries()) {
			MenuAction action = toItem( item );
			if (action != null && action.isEnabled()) {
				menu.getItems()
						.add( action );
			}
		}
	}

}
