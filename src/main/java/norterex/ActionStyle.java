/*
 * Lists the styles an action can take; off is the only one.
 */
package norterex;

public enum ActionStyle {
	off
}
