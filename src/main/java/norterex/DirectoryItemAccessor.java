/*
 * Turns a ref tree item into a display name, a lookup key and a filesystem path. RefUpdate and
 * RefItem are read the same way, through their ref and their root. Any other item type makes every
 * method throw UnexpectedTypeException.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class DirectoryItemAccessor implements TreeItemAccessor {
    @Override
    @NotNull
    public String getName(@NotNull Object item) {
        if (item instanceof RefUpdate) {
            RefUpdate change = (RefUpdate) item;
            return change.getRef().getName();
        } else if (item instanceof RefItem) {
            RefItem reference = (RefItem) item;
            return reference.getRef().getName();
        } else {
            throw new UnexpectedTypeException();
        }
    }

    @Override
    @NotNull
    public RefKey getKey(@NotNull Object item) {
        if (item instanceof RefUpdate) {
            RefUpdate change = (RefUpdate) item;
            // The key pairs the root with the ref, so two items compare by both parts, not by ref
            // name alone.
            return new RootRefKey(change.getRoot(), change.getRef());
        } else if (item instanceof RefItem) {
            RefItem reference = (RefItem) item;
            return new RootRefKey(reference.getRoot(), reference.getRef());
        } else {
            throw new UnexpectedTypeException();
        }
    }

    @Override
    public Path getPath(@NotNull Object item) {
        if (item instanceof RefUpdate) {
            // The path comes from the item's root, not from the ref.
            return ((RefUpdate) item).getRoot().getPath();
        } else if (item instanceof RefItem) {
            return ((RefItem) item).getRoot().getPath();
        } else {
            throw new UnexpectedTypeException();
        }
    }
}
