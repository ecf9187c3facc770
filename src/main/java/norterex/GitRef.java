package norterex;

/**
 * Placeholder for the Git layer's ref type, just what ResolvedRef calls: a ref by full name.
 */
public final class GitRef {

	private final String name;

	public GitRef( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name.replaceFirst( "^refs/(heads|remotes|tags)/", "" );
	}

	public boolean isRemote() {
		return name.startsWith( "refs/remotes/" );
	}
}
