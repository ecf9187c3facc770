/*
 * Tests DirectoryTreeItem against a repository where master has two commits and "other" points at
 * an unrelated commit. It checks when the item is enabled, what tree the view shows for each kind
 * of selection, key collection, and DirectoryItemAccessor. The records implement the small
 * interfaces, because their component names match the getters. State is a hand-set SelectionState:
 * its flags say which part has focus and its lists supply the selection. view turns a created view
 * into one string: the title, then every directory in pre-order with "*" when modified and "@"
 * when a submodule.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;
import java.util.List;
import java.util.function.*;

import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class DirectoryTreeItemTest {
    record Repo(String getName, RepositoryHandle getRepository, IconImage getIcon) implements Repository {}
    record Scope(DirectoryMode getDisplayMode, boolean getFilterMode, DirectoryStore getStore) implements ViewScope {}
    record Host(Composite getParent, TreeStyle getStyle) implements ViewHost {}
    record Node(FilePath getPath, List getEntries) implements PathNode {}

    static class State implements SelectionState {
        BranchItem branch;
        Object focused;
        boolean branches, log, fileLog, workingTree;
        List commits = List.of(), nodes = List.of();
        Collection changed = List.of(), working = List.of();
        /**
         * Returns a lambda that reads branch when it is called, so later changes to the field are
         * seen.
         */
        public BranchSelection getBranchSelection() { return () -> branch; }
        public DirectorySelection getDirectorySelection() { return () -> null; }
        public ChangeSelection getChangeSelection() { return () -> changed; }
        /**
         * Hides files whose path starts with "x", which drops x/skip from changed.
         */
        public FilterSelection getFilterSelection() { return () -> file -> !file.getFile().toString().startsWith("x"); }
        public Project getProject() { return null; }
        public boolean isBranchesFocused() { return branches; }
        public Object getFocusedItem() { return focused; }
        public boolean isLogFocused() { return log; }
        public LogSelection getLogSelection() { return () -> commits; }
        public boolean isFileLogFocused() { return fileLog; }
        public List getSelectedNodes(boolean a, boolean b, boolean c, boolean d) { return nodes; }
        public boolean isWorkingTreeFocused() { return workingTree; }
        public Collection getWorkingTreeFiles() { return working; }
    }

    @TempDir
    Path dir;
    TestRepos git;
    Repo repo;
    CommitItem first, second;
    BranchItem master;
    RefItem other;
    /**
     * FULL mode, filter flag false, and a store that accepts every type.
     */
    final Scope scope = new Scope(DirectoryMode.FULL, false, type -> true);
    /**
     * Counts the reloads that views report to the listener.
     */
    final int[] heard = {0};
    final ViewListener listener = (m, d, f) -> heard[0]++;
    final List<TreeEntry> changed = List.of(entry("d/e/f"), entry("x/skip"));
    Shell shell;

    @BeforeEach
    void setUp() throws Exception {
        git = new TestRepos(dir);
        repo = new Repo("repo", git.handle, null);
        // "sub" has empty content, so TestRepos makes it a submodule; c2 changes only a/x.
        CommitId c1 = git.commit(1, Map.of("a/x", "1", "b/y", "1", "sub", ""));
        CommitId c2 = git.commit(2, Map.of("a/x", "2", "b/y", "1", "sub", ""), c1);
        git.ref("refs/heads/master", c2);
        // "other" points at a root commit that holds only c/z.
        git.ref("refs/heads/other", git.commit(3, Map.of("c/z", "1")));
        first = () -> new Revision(c1);
        second = () -> new Revision(c2);
        master = new BranchItem(new GitRef("refs/heads/master"), git.handle);
        other = new RefItem(new GitRef("refs/heads/other"), git.handle);
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void tearDown() {
        shell.dispose();
    }

    static TreeEntry entry(String path) {
        return new ReferenceEntry(FilePath.of(path), ChangeState.UNCHANGED);
    }

    static Node node(String path, PathKey... keys) {
        // Each key is wrapped as a PathNodeEntry; a null path gives a node without a path.
        return new Node(path == null ? null : FilePath.of(path), Arrays.stream(keys).map(key -> (PathNodeEntry) () -> key).toList());
    }

    static State state(Consumer<State> setup) {
        State state = new State();
        setup.accept(state);
        return state;
    }

    /** Title and directories, "*" modified, "@" a submodule; null without a view. */
    String view(Consumer<State> setup) {
        DirectoryView view = DirectoryTreeItem.createView(repo, state(setup), listener, scope, new Host(shell, new TreeStyle() {}));
        return view == null ? null : view.getTitle() + walk((DirectoryNode) ((TreeNode) ((Tree) view.getControl().getViewerControl()).getItem(0).getData()).getData());
    }

    static String walk(DirectoryNode node) {
        // Every node's entry is a ModuleDirectory here, so the cast and the module type check
        // hold.
        String text = " /" + node + (node.modified ? "*" : "") + (((ModuleDirectory) node.entry).getModule().getType() == ModuleType.SUBMODULE ? "@" : "");
        for (Object child : node.children) {
            text += walk((DirectoryNode) child);
        }
        return text;
    }

    @Test
    void itemIsEnabledExactlyWhenTheSelectionGivesContent() {
        List<Consumer<State>> setups = List.of(s -> {}, s -> { s.branches = true; s.branch = master; },
                s -> { s.branches = true; s.focused = other; }, s -> { s.log = true; s.commits = List.of(first); },
                s -> { s.log = true; s.commits = List.of(first, second); }, s -> { s.log = true; s.commits = List.of(first, second, first); },
                s -> { s.fileLog = true; s.nodes = List.of(node("a/x")); },
                s -> { s.fileLog = true; s.nodes = List.of(node("a/x"), node("b/y"), node("a/x")); },
                s -> { s.fileLog = true; s.nodes = List.of(node("a/x"), node("b/y"), node("c/z")); },
                s -> s.changed = changed, s -> { s.workingTree = true; s.working = changed; });
        String enabled = "";
        StateAction item = null;
        for (Consumer<State> setup : setups) {
            item = DirectoryTreeItem.create(repo, scope, listener, state(setup));
            enabled += item.isEnabled() ? 1 : 0;
        }
        // Digit by digit: no selection 0; branch 1; focused ref 1; one or two commits 1; three
        // commits 0; one file node 1; three nodes with a duplicate 1; three distinct nodes 0;
        // changed files alone 1; working tree 1.
        assertEquals("01111011011", enabled);
        item.update();
        assertEquals(9, heard[0]);
    }

    @Test
    void viewShowsTheSelectedTree() {
        // master's tree: a, b and the submodule, with nothing marked modified.
        assertEquals("  repo / /a /b /sub@", view(s -> { s.branches = true; s.branch = master; }));
        // Between c1 and c2 only a/x differs, so only the root and "a" are marked.
        assertEquals("  repo /* /a*", view(s -> { s.log = true; s.commits = List.of(first, second); }));
        // A single commit is compared with its parent, which gives the same result as the pair.
        assertEquals("  repo /* /a*", view(s -> { s.log = true; s.commits = List.of(second); }));
        // c1 has no parent, so every directory is marked, except the submodule.
        assertEquals("  repo /* /a* /b* /sub@", view(s -> { s.log = true; s.commits = List.of(first); }));
        // The file-log node c/z is resolved in the "other" commit, so its directory c appears.
        assertEquals("  repo / /c", view(s -> { s.fileLog = true; s.nodes = List.of(node("c/z")); }));
        // No focus and no selection give no view at all.
        assertNull(view(s -> {}));
    }

    @Test
    void collectsOneKeyPerNodeWithAPath() {
        PathKey key = new FilePathKey(FilePath.of("k"));
        // The node with a null path is skipped, and the two equal "b" lists merge in the set; a
        // node's own path key comes after its entries' keys.
        assertEquals(Set.of(List.of(key, new FilePathKey(FilePath.of("a"))), List.of(new FilePathKey(FilePath.of("b")))),
                DirectoryTreeItem.collectKeys(List.of(node("a", key), node("b"), node("b"), node(null, key))));
    }

    @Test
    void accessorAnswersForRefUpdatesAndRefItems() throws Exception {
        TreeItemAccessor accessor = new DirectoryItemAccessor();
        GitRef ref = new GitRef("refs/heads/master");
        RefUpdate update = new RefUpdate(ref, git.handle);
        // The RefItem uses a separately opened handle, which is why its key differs from the
        // update's key, while master, on the same handle, matches.
        RefItem item = new RefItem(ref, RepositoryHandle.open(dir));
        assertEquals(List.of(ref.getName(), ref.getName(), dir, dir), List.of(accessor.getName(update), accessor.getName(item), accessor.getPath(update), accessor.getPath(item)));
        assertEquals(accessor.getKey(update), accessor.getKey(master));
        assertNotEquals(accessor.getKey(update), accessor.getKey(item));
        for (Function<Object, ?> answer : List.<Function<Object, ?>>of(accessor::getName, accessor::getKey, accessor::getPath)) {
            // A bare GitRef is neither an update nor an item, so every accessor method rejects it.
            assertThrows(UnexpectedTypeException.class, () -> answer.apply(ref));
        }
    }

    @Test
    void populateFollowsTheFocusOrder() {
        // A selected branch wins over the focused ref.
        assertEquals("  repo / /a /b /sub@", view(s -> { s.branches = true; s.branch = master; s.focused = other; }));
        // Without a branch, the focused ref "other" is shown.
        assertEquals("  repo / /c", view(s -> { s.branches = true; s.focused = other; }));
        for (Consumer<State> focus : List.<Consumer<State>>of(s -> s.branches = true, s -> s.log = true, s -> s.fileLog = true)) {
            // An unknown focused item gives no view under any of these focuses, even with changed
            // files present.
            assertNull(view(focus.andThen(s -> { s.focused = "x"; s.changed = changed; })));
        }
        // With working-tree focus the changed entries are shown, not the working files; x/skip is
        // filtered out.
        assertEquals("  repo / /d /d/e", view(s -> { s.workingTree = true; s.changed = changed; s.working = List.of(entry("c/z")); }));
    }
}
