/*
 * Drives a DirectoryTreeControl inside a real SWT shell. Each test feeds entries through set,
 * which calls setContents and then drains the display's event queue, and then inspects the Tree
 * items that result. dirs holds a module directory for each of a fixed set of paths plus the
 * submodule "m", and expanded lists the directories to open. The tests cover item text and layout,
 * modified marking in each display mode, tool tips, check state, reuse of nodes across rebuilds,
 * filtering, sorting and DirectoryPath arithmetic.
 */
package norterex;

import static norterex.ChangeState.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;

class DirectoryTreeControlTest {
    final Display display = Display.getDefault();
    final Shell shell = new Shell(display);
    final Map<DirectoryPath, DirectoryEntry> dirs = new HashMap<>();
    /**
     * A store that accepts every module type, with the default tree style.
     */
    final DirectoryTreeControl control = new DirectoryTreeControl(type -> true, new TreeStyle() {});
    /**
     * The root and "a" start expanded; a test may replace this before its next set call.
     */
    Set<DirectoryPath> expanded = Set.of(p(""), p("a"));
    Tree tree;

    @BeforeEach
    void open() {
        shell.setLayout(new FillLayout());
        control.createControl(shell);
        tree = (Tree) control.getViewerControl();
        shell.setSize(400, 400);
        shell.open();
        for (String path : List.of("", "a", "a/b", "a/e", "c", "d")) {
            dirs.put(p(path), new ModuleDirectory(p(path), p(path), new ModuleInfo(ModuleType.NONE)));
        }
        // "m" is the only submodule, and unlike the others its second path is the root rather than
        // itself.
        dirs.put(p("m"), new ModuleDirectory(p("m"), p(""), new ModuleInfo(ModuleType.SUBMODULE)));
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    static DirectoryPath p(String path) {
        return DirectoryPath.of(path);
    }

    static FileStatusEntry file(String path, ChangeState index) {
        return new FileStatusEntry(FilePath.of(path), UNCHANGED, index, UNCHANGED);
    }

    void set(boolean showDirectories, DirectoryMode mode, DirectoryPath selected, TreeEntry... entries) {
        control.setContents(List.of(entries), dirs, selected, expanded, showDirectories, mode);
        // readAndDispatch returns false once the queue is empty, so the loop runs all pending
        // events before the test inspects the tree.
        while (display.readAndDispatch()) {
        }
    }

    static DirectoryNode node(TreeItem item) {
        // Item data is the TreeNode, and the TreeNode's data is the DirectoryNode.
        return (DirectoryNode) ((TreeNode) item.getData()).getData();
    }

    static String names(TreeItem item) {
        // The texts of the direct children only, as a list string such as "[a, c, m]".
        return Arrays.stream(item.getItems()).map(TreeItem::getText).toList().toString();
    }

    @Test
    void showsAndKeepsTheTree() {
        // An array, so the lambda can increment the count.
        int[] updates = {0};
        Runnable listener = () -> updates[0]++;
        control.addUpdateListener(listener);
        set(true, DirectoryMode.FULL, p("a/b"), file("a/b/x", MODIFIED), new ReferenceEntry(FilePath.of("c/y"), UNCHANGED),
                file("m/z", UNCHANGED), file("t", UNCHANGED));
        TreeItem root = tree.getItem(0);
        TreeItem a = root.getItem(0);
        assertEquals(".", root.getText());
        // "t" lies directly in the root and "d" has no entry, so only a, c and m appear under the
        // root item ".".
        assertEquals("[a, c, m]", names(root));
        // The MODIFIED file in a/b marks the root, a and a/b; c and m stay unmodified.
        assertEquals(List.of(true, true, true, false, false), List.of(node(root).modified, node(a).modified,
                node(a.getItem(0)).modified, node(root.getItem(1)).modified, node(root.getItem(2)).modified));
        assertSame(DirectoryIcon.SUBMODULE.getImage(display, false).getImage(), root.getItem(2).getImage());
        assertTrue(root.getExpanded() && a.getExpanded());
        assertSame(dirs.get(p("a/b")), control.getSelection());
        // One set call fires the listener once.
        assertEquals(1, updates[0]);

        Rectangle bounds = a.getItem(0).getBounds();
        Event hover = new Event();
        // The hover point lies inside the a/b item, so the tree's tool tip describes that
        // directory.
        hover.x = bounds.x + 2;
        hover.y = bounds.y + 2;
        tree.notifyListeners(SWT.MouseHover, hover);
        assertEquals("directory \"b\" in \"a\"(with modified children)", tree.getToolTipText());

        a.setChecked(true);
        // setChecked fires no event, so a Selection event with CHECK detail is sent by hand to
        // reach the control.
        Event check = new Event();
        check.item = a;
        check.detail = SWT.CHECK;
        tree.notifyListeners(SWT.Selection, check);
        assertEquals(Set.of(dirs.get(p("a"))), control.getCheckedElements());
        control.removeUpdateListener(listener);
        // Kept so the test can show that the node object survives the rebuild.
        Object kept = a.getData();
        // The expanded set is now empty, yet "a" stays expanded afterwards, which shows the node's
        // own state wins over this argument.
        expanded = Set.of();
        set(true, DirectoryMode.FULL, null, file("a/b/x", UNCHANGED), file("m/z", UNCHANGED));
        root = tree.getItem(0);
        a = root.getItem(0);
        assertEquals("[a, m]", names(root));
        assertSame(kept, a.getData());
        assertTrue(a.getExpanded() && a.getChecked() && !node(a).modified);
        assertSame(dirs.get(p("a/b")), control.getSelection());
        // The listener was removed, so the count stays at one.
        assertEquals(1, updates[0]);

        // The filter drops the node whose data prints as "m".
        control.setFilter(data -> !data.toString().equals("m"));
        assertEquals("[a]", names(tree.getItem(0)));
        tree.setFocus();
        assertTrue(control.hasFocus());
        control.setEnabled(false);
        assertFalse(tree.getEnabled());
        // An empty entry list leaves no items and no selection.
        control.setContents(List.of(), dirs, null, Set.of(), true, DirectoryMode.FULL);
        assertTrue(control.isEmpty());
        assertNull(control.getSelection());
        set(true, null, p("gone"), file("c/y", UNCHANGED));
        assertSame(dirs.get(p("")), control.getSelection());
        control.dispose();
        // After dispose, the control no longer has a tree to answer from.
        assertThrows(NullPointerException.class, control::isEmpty);
    }

    @Test
    void marksModifiedChainsByMode() {
        set(true, null, null, file("a/x", MODIFIED), new ReferenceEntry(FilePath.of("c/y"), ADDED));
        TreeItem root = tree.getItem(0);
        assertEquals(List.of(true, false, true), List.of(node(root).modified, node(root.getItem(0)).modified,
                node(root.getItem(1)).modified));
        set(true, DirectoryMode.FULL, null, file("a/x", MODIFIED), new FileStatusEntry(FilePath.of("c/y"), UNCHANGED, UNCHANGED, ADDED));
        root = tree.getItem(0);
        assertTrue(node(root.getItem(0)).modified && node(root.getItem(1)).modified);
    }

    @Test
    void showsVisibleModulesWithoutFilesWhenDirectoriesAreHidden() {
        // "d" becomes a plain DirectoryEntry instead of a module directory.
        dirs.put(p("d"), new DirectoryEntry(p("d"), p("d")));
        set(false, DirectoryMode.FULL, null, file("t", UNCHANGED));
        // With directories hidden, FULL mode still shows the submodule "m", although no file lies
        // under it.
        assertEquals("[m]", names(tree.getItem(0)));
        set(false, null, null, file("t", UNCHANGED));
        // With no mode, "m" is hidden as well.
        assertEquals("[]", names(tree.getItem(0)));
        set(true, DirectoryMode.FULL, null, file("t", UNCHANGED));
        // With directories shown and only the root file "t", no subdirectory appears.
        assertEquals("[]", names(tree.getItem(0)));
    }

    @Test
    void sortsOnlyChangedChildLists() {
        set(true, null, null, file("a/b/x", UNCHANGED), file("a/e/x", UNCHANGED), file("d/z", UNCHANGED));
        DirectoryNode root = node(tree.getItem(0));
        DirectoryNode a = (DirectoryNode) root.children.get(0);
        // The child lists are reversed in place so the test can see which of them get sorted
        // again.
        Collections.reverse(root.children);
        Collections.reverse(a.children);
        set(true, null, null, file("a/b/x", UNCHANGED), file("a/e/x", UNCHANGED), file("d/z", UNCHANGED), file("c/w", UNCHANGED));
        // Adding c/w changes the root's child list, which is sorted again to a, c, d, while a's
        // unchanged list keeps its reversed order.
        assertEquals("[a, c, d] [a/e, a/b]", root.children + " " + a.children);
    }

    @Test
    void pathsCompareByParentPrefixAndSegment() {
        assertNull(DirectoryPath.ROOT.getParent());
        assertEquals(DirectoryPath.ROOT, p("a").getParent());
        assertEquals(p("a/b"), p("a/b/c").getParent());
        assertEquals(p("a/b"), FilePath.of("a/b/x").getDirectory());
        assertEquals("c", p("a/b/c").getName());
        assertTrue(DirectoryPath.ROOT.isPrefixOf(p("a")) && p("a").isPrefixOf(p("a")) && p("a").isPrefixOf(p("a/b")));
        // Prefixes match whole segments only, so "a" is not a prefix of "ab".
        assertFalse(p("a").isPrefixOf(p("ab")) || p("a/b").isPrefixOf(p("a")));
        assertTrue(DirectoryPath.compare(p("a/b"), p("a.b"), false) < 0);
        // The flag swaps the order of "B" and "a": with true "B" sorts after "a", with false
        // before it.
        assertTrue(DirectoryPath.compare(p("B"), p("a"), true) > 0);
        assertTrue(DirectoryPath.compare(p("B"), p("a"), false) < 0);
    }
}
