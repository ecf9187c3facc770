/*
 * A boolean value that can be read and written.
 */
package norterex;

public interface FlagModel {

	boolean getValue();

	void setValue( boolean value );
}
