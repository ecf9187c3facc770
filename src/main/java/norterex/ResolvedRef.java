/*
 * A list entry that stands either for a resolved GitRef or, when built by ofName, for a bare name.
 * Name, display name and the remote flag come from the ref when one is present and otherwise fall
 * back to the stored name. getValue hands out the ref, so it is null for name-only entries.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResolvedRef extends ListEntry {
	/**
	 * The visible flag becomes the value that isVisible returns.
	 */
	public static ResolvedRef ofRef( @NotNull GitRef ref,
	                                 boolean visible,
	                                 boolean recursive ) {
		return new ResolvedRef( ref, null, visible, recursive );
	}

	/**
	 * Name-only entries are never visible or recursive; a null name is stored as an empty string,
	 * so getName never returns null.
	 */
	public static ResolvedRef ofName( @Nullable String name ) {
		return new ResolvedRef( null, name, false, false );
	}

	private final boolean visible;
	private final GitRef ref;
	private final String name;
	private final boolean recursive;

	private ResolvedRef( @Nullable GitRef ref,
	                     @Nullable String name,
	                     boolean visible,
	                     boolean recursive ) {
		this.ref = ref;
		this.name = name != null ? name : "";
		this.visible = visible;
		this.recursive = recursive;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean isRemote() {
		return ref != null && ref.isRemote();
	}

	@Nullable
	@Override
	public Decoration getDecoration() {
		return null;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	@NotNull
	public String getName() {
		return ref != null ? ref.getName() : name;
	}

	@Override
	@NotNull
	public String getDisplayName() {
		return ref != null ? ref.getDisplayName() : name;
	}

	/**
	 * Always false, so no filter matches these entries.
	 */
	@Override
	public boolean matches( @NotNull EntryFilter filter ) {
		return false;
	}

	@Nullable
	public GitRef getRef() {
		return ref;
	}

	@Nullable
	@Override
	public Tooltip getTooltip() {
		return null;
	}

	public boolean isRecursive() {
		return recursive;
	}

	@Nullable
	@Override
	public Object getValue() {
		return getRef();
	}

}
