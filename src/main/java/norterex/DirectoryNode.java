package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Key and parent are fixed at creation. A null entry marks a node that no entry claimed, and
 * toString prefixes such nodes with "!".
 */
final class DirectoryNode {
    DirectoryNode(@NotNull DirectoryPath key, @Nullable DirectoryNode parent) {
        this.children = new ArrayList();
        this.key = key;
        this.parent = parent;
    }

    @NotNull
    final DirectoryPath key;
    @Nullable
    final DirectoryNode parent;
    final List children;
    @Nullable
    DirectoryEntry entry;
    boolean modified;

    @Override
    public String toString() {
        return (this.entry == null ? "!" : "") + this.key;
    }

}
