/*
 * Receives a boolean flag to apply.
 */
package norterex;

public interface FlagTarget {

	void setFlag( boolean flag );
}
