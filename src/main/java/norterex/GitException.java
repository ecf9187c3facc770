/*
 * A checked exception that carries either a message or a wrapped cause.
 */
package norterex;

/**
 * Reading the repository failed.
 */
public class GitException extends Exception {

	public GitException( String message ) {
		super( message );
	}

	public GitException( Throwable cause ) {
		super( cause );
	}
}
