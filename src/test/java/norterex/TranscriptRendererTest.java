package norterex;

import static norterex.EntryKind.*;
import static norterex.RunStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;

class TranscriptRendererTest
{
    static final long NOW = 1_000_000_000L;

    static TranscriptEntry entry(EntryKind kind, RunStatus status, String title, String body, long start)
    {
        return new TranscriptEntry(title, kind, status, title, body, "", start, !body.isEmpty());
    }

    static TranscriptBlock block(EntryKind k, RunStatus s, String title, String body, long ago)
    {
        return TranscriptRenderer.createBlock(entry(k, s, title, body, NOW - ago), 0, NOW, true);
    }

    static List<String> parts(TranscriptBlock block)
    {
        return List.of(block.label(), block.detail(), block.badge(), block.accent());
    }

    static List<Object> state(GC g)
    {
        return List.of(g.getBackground(), g.getForeground(), g.getFont(), g.getLineWidth(), g.getClipping());
    }

    static TranscriptLayout sample()
    {
        return TranscriptRenderer.layoutAt(() -> List.of(
                entry(PROMPT, COMPLETED, "You", "Hello", 0),
                entry(ASSISTANT_OUTPUT, COMPLETED, "Answer", "# Title\n\n- one\n- two\n\n```\nx = 1\n```\n", 0),
                entry(BASH, COMPLETED, "ls", "$ ls\na.txt\nExit code: 0", NOW - 125_000),
                entry(STDERR, FAILED, "err", "boom", 0),
                entry(LAUNCHER, IN_PROGRESS, "Go", "", NOW - 5_000)), 0, NOW);
    }

    @Test
    void layoutKeysBlocksByHeaderLine()
    {
        TranscriptLayout layout = sample();
        assertEquals(" \nHello\n \nTitle\n• one\n• two\nx = 1\n \n$ ls\na.txt\nExit code: 0\n \nboom\n ", layout.text());
        String[] lines = layout.text().split("\n", -1);
        assertEquals(IntStream.range(0, lines.length).filter(i -> lines[i].equals(" ")).boxed().toList(),
                new ArrayList<>(layout.entries().keySet()));
        assertEquals("Result (2m 5s)  a.txt", layout.entries().get(7).body());
        assertEquals("Go (5s) /", layout.entries().get(13).label());
        assertSame(TranscriptLayout.empty(), TranscriptRenderer.layoutAt(List::of, 0, NOW));
    }

    @Test
    void layoutEntriesShowsBodiesAndHeaders()
    {
        TranscriptLayout layout = TranscriptRenderer.layoutEntries(() -> List.of(
                entry(PROMPT, COMPLETED, "You", "Hi", 0),
                entry(ASSISTANT_OUTPUT, COMPLETED, "A", " \n", 0),
                entry(BASH, COMPLETED, "ls", "$ ls\na.txt", 0),
                entry(REASONING, COMPLETED, "Think", "step\t one", NOW - 2_000),
                entry(LAUNCHER, IN_PROGRESS, "Launch", "Repository: r\nready\n$ go", 0)), NOW);
        assertEquals("Hi\n$ ls\na.txt\nThink (2s)  step one\n   ready", layout.text());
        assertEquals(List.of(0, 1, 3, 4), new ArrayList<>(layout.entries().keySet()));
    }

    @Test
    void diffEditFindsTheSingleEdit()
    {
        assertEquals(new TextEdit(2, 0, "a"), TranscriptRenderer.diffEdit("aa", "aaa"));
        assertEquals(new TextEdit(1, 1, "x"), TranscriptRenderer.diffEdit("abc", "axc"));
        assertEquals(new TextEdit(0, 3, ""), TranscriptRenderer.diffEdit("abc", ""));
    }

    @Test
    void paintsHeadersAndScrollsToBottom()
    {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        Image image = new Image(display, 300, 60);
        GC gc = new GC(image);
        try
        {
            StyledText text = new StyledText(shell, SWT.V_SCROLL);
            text.setBounds(0, 0, 300, 60);
            TranscriptLayout layout = sample();
            text.setText(layout.text());
            text.setStyleRanges(layout.builder().styleRanges(display));
            shell.open();
            while (display.readAndDispatch())
            {
            }
            Event event = new Event();
            event.gc = gc;
            List<Object> state = state(gc);
            TranscriptRenderer.paintBlocks(layout, text, event);
            assertEquals(state, state(gc));
            TranscriptRenderer.paintText(layout, text, Fonts.monospace().get(), null, event);
            assertEquals(state, state(gc));
            ImageData data = image.getImageData();
            RGB prompt = ThemeColors.get("agent.output.prompt.background", display).getRGB();
            int line1 = text.getLinePixel(1);
            assertEquals(prompt, data.palette.getRGB(data.getPixel(0, line1)));
            assertEquals(prompt, data.palette.getRGB(data.getPixel(299, 0)));
            assertNotEquals(prompt, data.palette.getRGB(data.getPixel(299, line1)));

            assertFalse(TranscriptRenderer.isLastLineVisible(text));
            TranscriptRenderer.scrollToBottom(text);
            assertTrue(TranscriptRenderer.isLastLineVisible(text));
        }
        finally
        {
            gc.dispose();
            image.dispose();
            shell.dispose();
        }
    }

    @Test
    void createBlockForToolRuns()
    {
        assertEquals(List.of("ls (3s)", "a.txt", "Running /", "agent.output.status.running"),
                parts(block(BASH, IN_PROGRESS, "ls", "$ ls\na.txt", 3_000)));
        assertEquals(List.of("Result (2m 5s)", "a.txt", "done", "agent.output.status.completed"),
                parts(block(BASH, COMPLETED, "ls", "$ ls\na.txt\nExit code: 0", 125_000)));
        assertEquals(List.of("grep (1s)", "no match", "failed", "agent.output.failure.background"),
                parts(block(TOOL_USE, FAILED, "grep", "no match\nExit code: 1", 1_000)));
    }

    @Test
    void labelsFormatElapsedTime()
    {
        assertEquals(List.of("a (59s)", "a (2m)", "a (1h 1m)", "a (1d 1h)", "a (0s)", "a"),
                LongStream.of(59_999, 120_000, 3_660_000, 90_000_000, -5_000, NOW)
                        .mapToObj(ago -> block(OTHER, COMPLETED, "a", "", ago).label()).toList());
    }

    @Test
    void escapesControlCharacters()
    {
        assertEquals("a\\tb\\n\\r\\u0007\\u2028é", block(OTHER, COMPLETED, "a\tb\n\r\u0007\u2028é", "", NOW).label());
    }

    @Test
    void bodyTextPerKind()
    {
        assertEquals("B.java, c.txt", block(FILE_CHANGE, COMPLETED, "f", "M src/a/B.java\n\nA c.txt", NOW).detail());
        assertEquals("x.png, y.png", block(IMAGE_VIEW, COMPLETED, "i", "a/x.png\r\nb\\y.png", NOW).detail());
        assertEquals("--fast", block(LAUNCH_PARAMETERS, COMPLETED, "p", "\n--fast\n--slow", NOW).detail());
        assertEquals("first", block(STDERR, COMPLETED, "e", "first\nsecond", NOW).detail());
        assertEquals("", block(MCP_TOOL, COMPLETED, "m", "body", NOW).detail());
        assertEquals("", block(BASH, COMPLETED, "Run ls", "$ ls\nls", NOW).detail());
        assertEquals("x".repeat(159) + "…", block(TERMINAL, COMPLETED, "t", "x".repeat(200), NOW).detail());
        TranscriptEntry explicit = new TranscriptEntry("b", BASH, COMPLETED, "b", "$ ls\na.txt", "given", 0, true);
        assertEquals("given", TranscriptRenderer.createBlock(explicit, 0, NOW, true).detail());
    }

    @Test
    void skippedRunsAndLauncherBlocksAreInline()
    {
        TranscriptBlock skipped = block(OTHER, COMPLETED, "3 runs skipped", "x", NOW);
        assertEquals(List.of("3 runs skipped", "", "", "agent.output.skippedRuns.bar"), parts(skipped));
        TranscriptBlock launcher = TranscriptRenderer.createBlock(
                entry(LAUNCHER, FAILED, "Launch", "", NOW - 61_000), 6, NOW, true);
        assertEquals(List.of("Launch (1m 1s) \\", "", "", "agent.output.status.failed"), parts(launcher));
        assertTrue(skipped.isInline() && launcher.isInline());
    }
}
