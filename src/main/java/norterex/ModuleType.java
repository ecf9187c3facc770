/*
 * Module kinds whose toString is the lower-case name, for example submodule, and does not depend
 * on the default locale.
 */
package norterex;

import java.util.Locale;

public enum ModuleType {
    NONE, SUBMODULE;

    /** Lower case, to read in a sentence. */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
