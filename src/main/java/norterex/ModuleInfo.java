/*
 * Immutable description of a module that holds only its ModuleType.
 */
package norterex;

/**
 * A module of the repository.
 */
public final class ModuleInfo {
    private final ModuleType type;

    public ModuleInfo(ModuleType type) {
        this.type = type;
    }

    public ModuleType getType() {
        return type;
    }
}
