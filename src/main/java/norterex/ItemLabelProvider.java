/*
 * Describes a tree item's data as text, an icon and a label written into a LabelBuilder.
 */
package norterex;

public interface ItemLabelProvider {
    String describe(Object data);

    void writeIcon(Object data, LabelBuilder builder);

    void writeLabel(Object data, RenderContext context, LabelBuilder builder);

    IconImage getImage(Object data, RenderContext context);
}
