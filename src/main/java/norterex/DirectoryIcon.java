/*
 * Directory icons for plain, modified and submodule directories. Each constant holds one 16 by 16
 * SWT image, made when first needed.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Directory icons; the art is missing, so each is a blank image of its own.
 */
public enum DirectoryIcon {
    PLAIN, MODIFIED, SUBMODULE;

    /**
     * Made on the first getImage call; every later call returns the same object.
     */
    private IconImage image;

    /** The icon of a module type other than NONE; null for NONE. */
    public static DirectoryIcon forModuleType(ModuleType type, int variant) {
        return type == ModuleType.NONE ? null : SUBMODULE;
    }

    public IconImage getImage(Display display, boolean disabled) {
        if (image == null) {
            image = new IconImage(new Image(display, 16, 16));
        }
        return image;
    }
}
