/*
 * Writes a directory's icon into a LabelBuilder.
 */
package norterex;

public final class DirectoryIconWriter {
    private DirectoryIconWriter() {
    }

    /** A module's icon, else the modified or plain one. */
    public static void write(ModuleType type, boolean modified, LabelBuilder builder) {
        DirectoryIcon icon = DirectoryIcon.forModuleType(type, 0);
        // A module icon wins over the modified state, so a modified submodule still shows
        // SUBMODULE. For NONE, modified picks MODIFIED and otherwise PLAIN.
        builder.icon = icon != null ? icon : modified ? DirectoryIcon.MODIFIED : DirectoryIcon.PLAIN;
    }
}
