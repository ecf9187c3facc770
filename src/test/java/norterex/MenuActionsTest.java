/*
 * Tests menu actions: a FlagToggleAction placed in the directory tree's context menu,
 * AbstractMenuFiller turning entries into menu items, the answers ResolvedRef gives when built
 * from a ref or from a name, and StateAction enabling itself and refreshing as its validity
 * changes.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;

class MenuActionsTest {
	@Test
	void flagToggleFollowsTheModelInTheTreeMenu() {
		Shell shell = new Shell( Display.getDefault() );
		// flag[0] holds the model's value; flag[1] records the value passed to the callback.
		boolean[] flag = { false, false };
		FlagModel model = new FlagModel() {
			public boolean getValue() {
				return flag[0];
			}

			public void setValue( boolean value ) {
				flag[0] = value;
			}
		};
		DirectoryTreeControl control = new DirectoryTreeControl( type -> true, new TreeStyle() {} );
		control.createControl( shell );
		control.addItems( List.of( new FlagToggleAction( model, value -> flag[1] = value ) ) );
		Menu menu = control.getControl().getMenu();
		MenuItem item = menu.getItem( 0 );
		// Opening the menu sets the item from the action, so it starts unselected.
		menu.notifyListeners( SWT.Show, new Event() );
		assertFalse( item.getSelection() );
		// Sets the selection first, the way SWT flips a check item before its Selection event.
		item.setSelection( true );
		item.notifyListeners( SWT.Selection, new Event() );
		// Cleared by hand; the next Show sets the selection back from the model, which proves the
		// menu follows the model and not the widget.
		item.setSelection( false );
		menu.notifyListeners( SWT.Show, new Event() );
		assertTrue( flag[0] && flag[1] && item.getSelection() );
		shell.dispose();
	}

	@Test
	void fillerAddsEnabledItemsInOrder() {
		List<MenuAction> items = new ArrayList<>();
		List<ResolvedRef> entries = List.of( ResolvedRef.ofName( "a" ), ResolvedRef.ofName( "b" ),
				ResolvedRef.ofName( "c" ), ResolvedRef.ofName( "d" ) );
		new AbstractMenuFiller( new ActionContext() {}, () -> entries ) {
			protected MenuAction toItem( MenuEntry entry ) {
				String name = ((ResolvedRef) entry).getName();
				MenuAction action = new MenuAction();
				action.setText( name );
				action.setEnabled( !name.equals( "c" ) );
				// "b" yields no item and "c" is disabled, so after the blank first item only "a"
				// and "d" are added, giving "", "a", "d".
				return name.equals( "b" ) ? null : action;
			}

			protected void populate( MenuBuilder menu ) {
				menu.getItems().add( new MenuAction() );
				addEnabledItems( menu );
			}
		}.fillMenu( () -> items );
		assertEquals( List.of( "", "a", "d" ), items.stream().map( MenuAction::getText ).toList() );
	}

	@Test
	void resolvedRefsAnswerFromRefOrName() {
		GitRef ref = new GitRef( "refs/remotes/origin/x" );
		ResolvedRef remote = ResolvedRef.ofRef( ref, true, true );
		// For a remote ref the display name drops the "refs/remotes/" prefix.
		assertEquals( List.of( "refs/remotes/origin/x", "origin/x", true, true, true, ref ), List.of( remote.getName(),
				remote.getDisplayName(), remote.isVisible(), remote.isRemote(), remote.isRecursive(), remote.getValue() ) );
		assertFalse( ResolvedRef.ofRef( new GitRef( "refs/heads/x" ), false, false ).isRemote() );
		ResolvedRef named = ResolvedRef.ofName( "n" );
		assertEquals( List.of( "n", "n", false, false, false ), List.of( named.getName(), named.getDisplayName(),
				named.isVisible(), named.isRemote(), named.isRecursive() ) );
		assertNull( named.getValue() );
		ResolvedRef unnamed = ResolvedRef.ofName( null );
		// A null name gives empty strings for both names.
		assertEquals( List.of( "", "" ), List.of( unnamed.getName(), unnamed.getDisplayName() ) );
	}

	@Test
	void stateActionEnablesAndRefreshesOnlyWhenValid() {
		ActionContext context = new ActionContext() {};
		List<Object> refreshed = new ArrayList<>();
		boolean[] valid = { true };
		StateAction action = new StateAction( context ) {
			protected boolean validate( ActionContext checked ) {
				return checked == context && valid[0];
			}

			protected void refresh( Object object ) {
				refreshed.add( object );
			}
		};
		action.update();
		// A valid context enables the action, and refresh receives the context.
		assertTrue( action.isEnabled() );
		valid[0] = false;
		action.update();
		assertFalse( action.isEnabled() );
		// The invalid update disables the action without a second refresh, so the context appears
		// once.
		assertEquals( List.of( context ), refreshed );
	}
}
