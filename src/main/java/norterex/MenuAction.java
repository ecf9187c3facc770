/*
 * A mutable menu action that holds its text, icon, enabled, checkable and selected state. A new
 * action has empty text and no icon, and it starts enabled, not checkable and not selected. The
 * default toggle does nothing, so a subclass overrides it to act when the item is chosen.
 */
package norterex;

/**
 * An action shown as a menu item; choosing the item calls toggle().
 */
public class MenuAction {

	private String text = "";
	private IconImage icon;
	private boolean enabled = true;
	private boolean checkable;
	private boolean selected;

	public MenuAction() {
	}

	public String getText() {
		return text;
	}

	public void setText( String text ) {
		this.text = text;
	}

	public IconImage getIcon() {
		return icon;
	}

	public void setIcon( IconImage icon ) {
		this.icon = icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable( boolean checkable ) {
		this.checkable = checkable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected( boolean selected ) {
		this.selected = selected;
	}

	/**
	 * Called when the action's item is chosen.
	 */
	protected void toggle() {
	}
}
