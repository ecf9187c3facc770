/*
 * Produces the description, icon, label text and image shown for a DirectoryNode. Each Object
 * overload casts to DirectoryNode and delegates to its typed counterpart. Every typed method gives
 * an empty result (empty string, no output or null) for a node without an entry. Otherwise each
 * method works from the entry's module type, its path and the node's modified flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DirectoryLabelProvider implements ItemLabelProvider {
    DirectoryLabelProvider(DirectoryTreeControl directoryTreeControl) {
    }

    @NotNull
    public String describe(DirectoryNode node) {
        // Worked cases: a path with no parent gives "root directory "; a path whose parent isRoot
        // gives directory "b"; a deeper path such as a/b gives directory "b" in "a". A module type
        // other than NONE is put in front of these.
        if (node.entry == null) {
            return "";
        } else {
            StringBuilder description = new StringBuilder();

            if (node.entry instanceof ModuleDirectory) {
                ModuleDirectory moduleReference = (ModuleDirectory) node.entry;
                ModuleType moduleType = moduleReference.getModule().getType();
                // A NONE module type adds no prefix, so it reads like a plain directory.
                if (moduleType != ModuleType.NONE) {
                    description.append(moduleType.toString()).append(" ");
                }
            }

            DirectoryPath directoryPath = node.entry.getRelativePath();
            DirectoryPath parentPath = directoryPath.getParent();
            if (parentPath == null) {
                description.append("root ");
            }

            description.append("directory ");
            if (parentPath != null) {
                String directoryName = directoryPath.getName();
                description.append("\"").append(directoryName).append("\"");
                if (!parentPath.isRoot()) {
                    description.append(" in ").append("\"").append(parentPath.getPathString()).append("\"");
                }
            }

            // The suffix follows the closing quote directly, with no space added.
            if (node.modified) {
                description.append("(with modified children)");
            }

            return description.toString();
        }
    }

    public void writeIcon(DirectoryNode node, LabelBuilder builder) {
        if (node.entry == null) {
            return;
        }

        // Entries that are not modules pass NONE, together with the node's modified flag.
        ModuleType type = ModuleType.NONE;
        if (node.entry instanceof ModuleDirectory) {
            ModuleDirectory moduleReference = (ModuleDirectory) node.entry;
            type = moduleReference.getModule().getType();
        }

        DirectoryIconWriter.write(type, node.modified, builder);
    }

    public void writeLabel(DirectoryNode node, RenderContext context, LabelBuilder builder) {
        if (node.entry == null) {
            return;
        }

        String directoryName = node.entry.getPath().getName();
        // An empty directory name is drawn as "." so the row never has a blank label.
        builder.append(directoryName.length() > 0 ? directoryName : ".");
    }

    @Nullable
    public IconImage getImage(DirectoryNode node, RenderContext context) {
        if (node.entry == null) {
            return null;
        }

        DirectoryIcon icon = null;
        if (node.entry instanceof ModuleDirectory) {
            ModuleDirectory moduleReference = (ModuleDirectory) node.entry;
            ModuleType moduleType = moduleReference.getModule().getType();
            // Module types of NONE get no module icon here.
            icon = moduleType != ModuleType.NONE ? DirectoryIcon.forModuleType(moduleType, 0) : null;
        }

        // This fallback also covers a null result from forModuleType. It picks MODIFIED or PLAIN
        // by the node's flag.
        if (icon == null) {
            icon = node.modified ? DirectoryIcon.MODIFIED : DirectoryIcon.PLAIN;
        }

        return icon.getImage(context.getDisplay(), false);
    }

    @Override
    @NotNull
    public String describe(Object object) {
        return this.describe((DirectoryNode) object);
    }

    @Override
    public void writeIcon(Object object, LabelBuilder builder) {
        this.writeIcon((DirectoryNode) object, builder);
    }

    @Override
    public void writeLabel(Object object, RenderContext context, LabelBuilder builder) {
        this.writeLabel((DirectoryNode) object, context, builder);
    }

    @Override
    @Nullable
    public IconImage getImage(Object object, RenderContext context) {
        return this.getImage((DirectoryNode) object, context);
    }
}
