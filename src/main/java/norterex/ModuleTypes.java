/*
 * Decides whether directories of a module type are shown: NONE takes the caller's plain flag, and
 * any other type asks the DirectoryStore.
 */
package norterex;

public final class ModuleTypes {
    private ModuleTypes() {
    }

    /** Whether the store shows directories of a module type; plain answers for NONE. */
    public static boolean isVisible(ModuleType type, DirectoryStore store, boolean plain) {
        return type == ModuleType.NONE ? plain : store.isShown(type);
    }
}
