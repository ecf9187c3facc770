/*
 * Builds the file list and directory map of a directory tree. setSource stores the inputs, and
 * reload rebuilds both collections from them in this order: the given files, every file of a ref
 * source's commit, the changes between revisions, then path keys. Each file passes through the
 * filter, and the listener is told at the end. Directories come from the accepted files, plus one
 * submodule directory per gitlink. reload replaces the collections instead of clearing them, so
 * lists the getters returned earlier keep their old content.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.io.DisabledOutputStream;

/**
 * The files of a directory tree and their directories, read from a ref, one or two revisions, one
 * or two path keys or a list of files.
 */
public final class DirectoryTreeModel {
    private final Repository repository;
    private Object source;
    /**
     * Used only when a file is added, so a reload before setSource, with no inputs, never touches
     * it.
     */
    private TreeFilter filter;
    /**
     * Every element must be a TreeEntry, because reload casts it.
     */
    private Collection files = List.of();
    private Object left;
    private Object right;
    private TreeItemAccessor accessor;
    private List<TreeEntry> entries = new ArrayList<>();
    private Map<DirectoryPath, DirectoryEntry> directories = new HashMap<>();

    public DirectoryTreeModel(Repository repository) {
        this.repository = repository;
    }

    /** The project's directory and name are not needed to read the tree. */
    public void setSource(Object source, TreeFilter filter, Collection files, Object left, Object right,
            Path projectDirectory, String projectName, TreeItemAccessor accessor) {
        this.source = source;
        this.filter = filter;
        this.files = files;
        this.left = left;
        this.right = right;
        this.accessor = accessor;
    }

    public boolean hasContent() {
        return source != null || left != null || right != null || !files.isEmpty();
    }

    /** The files that passed the filter. */
    public List<TreeEntry> getEntries() {
        return entries;
    }

    /** Every directory holding a file or submodule and all its ancestors, by path. */
    public Map<DirectoryPath, DirectoryEntry> getDirectories() {
        return directories;
    }

    /** Rebuilds the files and directories, then tells the listener. */
    public void reload(ViewListener listener, DirectoryMode displayMode, boolean filterMode) {
        entries = new ArrayList<>();
        directories = new HashMap<>();
        for (Object file : files) {
            add((TreeEntry) file);
        }
        try {
            // A ref source: every file of its commit. A directory source adds nothing.
            if (source != null && !(source instanceof DirectoryEntry)) {
                // This repository is opened from the source's path and closed after the walk. The
                // model's own repository is used only for the revision diff and is not closed
                // here.
                try (org.eclipse.jgit.lib.Repository db = RepositoryHandle.open(accessor.getPath(source))
                        .getRepository(); TreeWalk walk = new TreeWalk(db)) {
                    // The ^{tree} suffix peels the named ref to its commit's tree, so the walk
                    // lists that commit's files.
                    walk.addTree(db.resolve(accessor.getName(source) + "^{tree}"));
                    walk.setRecursive(true);
                    while (walk.next()) {
                        add(walk.getPathString(), walk.getFileMode(0), ChangeState.UNCHANGED);
                    }
                }
            }
            if (left instanceof Revision revision) {
                org.eclipse.jgit.lib.Repository db = repository.getRepository().getRepository();
                ObjectId from = ObjectId.fromString(revision.commit().getId());
                // With both revisions, the diff runs from left to right.
                ObjectId to = right == null ? from : ObjectId.fromString(((Revision) right).commit().getId());
                if (right == null) {
                    RevCommit commit = db.parseCommit(from);
                    // With only left given, the diff runs from left's first parent to left, which
                    // gives the changes that commit made. A root commit has no parent, so from is
                    // null. JGit scans null as an empty tree, and every file comes out ADDED.
                    from = commit.getParentCount() > 0 ? commit.getParent(0) : null;
                }
                try (DiffFormatter diff = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
                    diff.setRepository(db);
                    for (DiffEntry change : diff.scan(from, to)) {
                        // JGit gives a deleted file /dev/null as its new path, so the old side is
                        // read instead.
                        DiffEntry.Side side = change.getChangeType() == DiffEntry.ChangeType.DELETE
                                ? DiffEntry.Side.OLD : DiffEntry.Side.NEW;
                        add(change.getPath(side), change.getMode(side), switch (change.getChangeType()) {
                            case ADD -> ChangeState.ADDED;
                            case DELETE -> ChangeState.DELETED;
                            default -> ChangeState.MODIFIED;
                        });
                    }
                }
            }
        } catch (IOException | GitException e) {
            // Read failures are rethrown unchecked. Files added up to that point stay in the new
            // collections, and the listener is not told.
            throw new IllegalStateException(e);
        }
        for (Object side : Arrays.asList(left, right)) {
            // A PathKey on either side adds its file as unchanged, whatever the revisions are.
            if (side instanceof PathKey key) {
                add(new ReferenceEntry(key.getFile(), ChangeState.UNCHANGED));
            }
        }
        listener.reloaded(this, displayMode, filterMode);
    }

    // A gitlink adds a submodule directory; any other path a file.
    private void add(String path, FileMode mode, ChangeState state) {
        // A gitlink becomes a directory whose relative path is ROOT, its own module root. It does
        // not pass through the filter.
        if (mode == FileMode.GITLINK) {
            DirectoryPath module = DirectoryPath.of(path);
            directories.put(module, new ModuleDirectory(module, DirectoryPath.ROOT,
                    new ModuleInfo(ModuleType.SUBMODULE)));
            addDirectory(module.getParent());
        } else {
            add(new ReferenceEntry(FilePath.of(path), state));
        }
    }

    private void add(TreeEntry file) {
        // A rejected file also adds no directories.
        if (filter.accept(file)) {
            entries.add(file);
            addDirectory(file.getFile().getDirectory());
        }
    }

    private void addDirectory(DirectoryPath path) {
        // Climbs until it meets a known directory or passes ROOT. The ancestors of a known
        // directory are already present, so stopping there is enough. For src/main/A.java on an
        // empty map this adds src/main, src and ROOT; a later src/B.java adds nothing.
        for (; path != null && !directories.containsKey(path); path = path.getParent()) {
            directories.put(path, new ModuleDirectory(path, path, new ModuleInfo(ModuleType.NONE)));
        }
    }
}
