/*
 * Adds its actions to the menu target it is given.
 */
package norterex;

public interface MenuFiller {

	void fillMenu( MenuTarget menu );
}
