/*
 * A project known only by the path of its directory.
 */
package norterex;

import java.nio.file.Path;

public interface Project {
    Path getDirectory();
}
