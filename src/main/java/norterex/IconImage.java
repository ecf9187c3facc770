/*
 * Holds one SWT Image and returns it unchanged.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * An icon as an SWT image, ready for a tree or menu item.
 */
public final class IconImage {
    private final Image image;

    public IconImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
