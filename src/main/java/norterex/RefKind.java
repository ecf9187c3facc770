/*
 * Reasons a commit is in the graph. ALL is an immutable list of them in declaration order, and
 * allParents is fixed for each kind.
 */
package norterex;

import java.util.List;

/**
 * Why a commit is in the graph. HEAD and KEY follow all parents, the others the first parent only.
 */
public enum RefKind {
	PRIMARY( false ),
	SECONDARY( false ),
	BASE( false ),
	AUXILIARY( false ),
	KEY( true ),
	HEAD( true );

	public static final List<RefKind> ALL = List.of( values() );

	public final boolean allParents;

	RefKind( boolean allParents ) {
		this.allParents = allParents;
	}
}
