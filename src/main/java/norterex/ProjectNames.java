/*
 * Derives a display name from a project's directory; for example, /work/demo gives demo.
 */
package norterex;

public final class ProjectNames {
    private ProjectNames() {
    }

    /** The name of the project's directory; "" without a project. */
    public static String getName(Project project) {
        return project == null ? "" : project.getDirectory().getFileName().toString();
    }
}
