/*
 * Fills one tree item from an ItemLabelProvider. Each call makes a fresh RenderContext and
 * LabelBuilder, lets the provider write the label into the builder, sets that text on the item,
 * and then sets the provider's image, if any.
 */
package norterex;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Gives tree items their text and image from a label provider.
 */
public final class LabelRenderer {
    private final ItemLabelProvider provider;

    public LabelRenderer(ItemLabelProvider provider, TreeStyle style) {
        this.provider = provider;
    }

    void render(TreeItem item, Object data) {
        RenderContext context = new RenderContext(item.getDisplay());
        LabelBuilder label = new LabelBuilder();
        provider.writeLabel(data, context, label);
        item.setText(label.toString());
        IconImage image = provider.getImage(data, context);
        // A null image clears any image the item had before.
        item.setImage(image == null ? null : image.getImage());
    }
}
