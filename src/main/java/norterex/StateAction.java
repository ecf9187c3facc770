/*
 * A MenuAction bound to one context at construction. update asks validate, sets the enabled state
 * from its answer and calls refresh only when the context is valid, so refresh may assume that
 * validation passed.
 */
package norterex;

/**
 * An action whose enabled state follows its context.
 */
public abstract class StateAction extends MenuAction {

	private final ActionContext context;
	private ActionStyle style;

	protected StateAction( ActionContext context ) {
		this.context = context;
	}

	public void setStyle( ActionStyle style ) {
		this.style = style;
	}

	/**
	 * Enables the action and refreshes it when the context validates; disables it otherwise.
	 */
	public void update() {
		boolean valid = validate( context );
		setEnabled( valid );
		if (valid) {
			refresh( context );
		}
	}

	protected abstract boolean validate( ActionContext context );

	protected abstract void refresh( Object context );
}
