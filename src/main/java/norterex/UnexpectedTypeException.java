/*
 * An unchecked exception without a message; the accessor tests expect it for objects of a type the
 * accessor cannot handle.
 */
package norterex;

public class UnexpectedTypeException extends RuntimeException {
    public UnexpectedTypeException() {
    }
}
