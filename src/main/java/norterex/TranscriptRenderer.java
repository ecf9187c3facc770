/*
 * Turns an EntryList into the text shown in a StyledText and paints block headers, accent stripes
 * and edges over that text during SWT paint events. The layout methods build the text with a
 * TextBuilder and, alongside it, a map from each block's first line index to a TranscriptBlock.
 * The painting methods later read that map to decide which lines get painted. The line indexes and
 * the text lines must stay in step, so any change to what is appended must also update how the
 * line index is counted. diffEdit and the scroll helpers let callers update the text in place and
 * keep the view pinned to the bottom.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts entries to rendered text and paints their headers.
 */
final class TranscriptRenderer
{
    /**
     * Renders entries into the editor model, using the current time for elapsed-time labels.
     */
    static @NotNull TranscriptLayout layout(@NotNull EntryList entries, int clientWidth)
    {
        // Delegates with the wall clock so that tests can call layoutAt with a fixed time.
        return layoutAt(entries, clientWidth, System.currentTimeMillis());
    }

    /**
     * Renders entries using {@code now} as the clock for live elapsed-time labels.
     */
    static @NotNull TranscriptLayout layoutAt(@NotNull EntryList entries, int clientWidth, long now)
    {
        // The builder collects the styled text, and the map records each block under the line it
        // starts on; LinkedHashMap keeps the blocks in entry order.
        TextBuilder builder = new TextBuilder();
        Map<Integer, TranscriptBlock> blocks = new LinkedHashMap<>();

        boolean hasEntries = false;
        int lineIndex = 0;
        for (TranscriptEntry entry : entries.entries())
        {
            if (hasEntries)
            {
                // Every entry after the first is preceded by a separator break, and the line index
                // moves forward by one for each character that break appended.
                int separatorStart = builder.length();
                builder.appendBreak(1);
                lineIndex += builder.length() - separatorStart;
            }

            // clientWidth is passed on here and ends up as the tick that picks the spinner frame
            // for running and launcher labels.
            TranscriptBlock block = createBlock(entry, clientWidth, now, true);

            // The block is keyed by the line holding its single-space header placeholder, which
            // paintText later paints over.
            blocks.put(lineIndex, block);
            hasEntries = true;
            int start = builder.length();
            // The single space reserves a header line that paintText paints over; the block text
            // itself is never written into the editor here.
            builder.append(" ");
            // A body made only of whitespace gets no line of its own, so the block takes up just
            // its header line.
            if (entry.hasBody() && !entry.body().isBlank())
            {
                builder.appendBreak(1);
                appendStyled(builder, entry);
            }
            // Counting newlines only in the text added since start gives the number of lines this
            // entry spans beyond its first, which is where the next separator begins.
            lineIndex += Strings.count(builder.toText().substring(start), '\n');
        }

        // An empty list gives TranscriptLayout.empty() rather than a layout built from an empty
        // builder.
        return hasEntries
                ? new TranscriptLayout(builder.toText(), builder, blocks)
                : TranscriptLayout.empty();
    }

    /**
     * Renders full entry bodies, with a header line for entries that are not shown as body only.
     */
    static @NotNull TranscriptLayout layoutEntries(@NotNull EntryList entries, long now)
    {
        TextBuilder builder = new TextBuilder();
        Map<Integer, TranscriptBlock> blocks = new LinkedHashMap<>();
        int lineIndex = 0;
        for (TranscriptEntry entry : entries.entries())
        {
            // Prompts, assistant output and tool runs are shown as their body alone, with no
            // header line; a blank body skips them entirely, with no separator and no block.
            boolean bodyOnly = entry.kind() == EntryKind.PROMPT
                    || entry.kind() == EntryKind.ASSISTANT_OUTPUT
                    || TranscriptSupport.isToolRun(entry);
            if (bodyOnly && entry.body().isBlank())
            {
                continue;
            }

            // The map being empty means nothing has been emitted yet, so skipped entries never
            // produce a leading or doubled separator.
            if (!blocks.isEmpty())
            {
                int separatorStart = builder.length();
                builder.appendBreak(1);
                lineIndex += builder.length() - separatorStart;
            }

            int start = builder.length();
            TranscriptBlock block;
            // Body-only blocks carry empty label and detail; the flags mark them as prompt or tool
            // run so that paintBlocks draws their edges.
            if (bodyOnly)
            {
                block = new TranscriptBlock(entry.id(),
                        "",
                        "",
                        "",
                        entry.status(),
                        TranscriptSupport.isToolRun(entry),
                        entry.kind() == EntryKind.PROMPT,
                        true,
                        false,
                        true,
                        styleKey(entry));
                appendBody(builder, entry);
            }
            else
            {
                block = new TranscriptBlock(entry.id(),
                        escapeControls(elapsedLabel(entry, now)),
                        summaryOf(entry),
                        "",
                        entry.status(),
                        false,
                        false,
                        false,
                        false,
                        false,
                        styleKey(entry));
                // Header lines are written with the header theme colors, and both colors are
                // cleared afterwards so the next entry's text is not tinted.
                builder.setBackground(new ThemeKey("agent.output.header.background"));
                builder.setForeground(new ThemeKey("agent.output.header.foreground"));
                // Launcher entries get a single-space header instead of their label.
                builder.appendBreak(TranscriptSupport.isLauncher(entry) ? " " : block.label());
                if (!block.detail().isBlank())
                {
                    builder.append("  " + block.detail());
                }
                builder.setForeground(null);
                builder.setBackground(null);
            }
            // The block is registered under the line where this entry started, after the separator
            // was counted.
            blocks.put(lineIndex, block);
            lineIndex += Strings.count(builder.toText().substring(start), '\n');
        }
        // Unlike layoutAt, this returns a non-empty layout object even when every entry was
        // skipped.
        return new TranscriptLayout(builder.toText(), builder, blocks);
    }

    /** Returns the single edit transforming {@code current} into {@code next}. */
    static @NotNull TextEdit diffEdit(@NotNull String current, @NotNull String next)
    {
        // Worked example: current "abcXdef" and next "abcYYdef" give prefix 3 and common suffix 3,
        // so the edit starts at 3, removes 1 character and inserts "YY".
        int prefix = Strings.commonPrefix(current, next);
        // The suffix is capped so it cannot overlap the prefix. For "aa" to "aaa" the prefix is 2
        // and the cap gives suffix 0, so the edit inserts "a" at offset 2 instead of using a
        // negative length.
        int suffix = Math.min(
                Math.min(current.length(), next.length()) - prefix,
                Strings.commonSuffix(current, next));
        return new TextEdit(
                prefix,
                current.length() - prefix - suffix,
                next.substring(prefix, next.length() - suffix));
    }

    /**
     * Reports whether the end of the text is at least partly inside the visible area, between the
     * top and bottom margins.
     */
    static boolean isLastLineVisible(@NotNull StyledText text)
    {
        // The visible band runs from the client area's top plus the top margin to its bottom minus
        // the bottom margin.
        Rectangle area = text.getClientArea();
        int top = area.y + text.getTopMargin();
        int bottom = area.y + area.height - text.getBottomMargin();

        // A band with zero or negative height counts as not visible. Otherwise the bottom pixel
        // row must fall on the last line before the end offset is checked.
        if (bottom > top && text.getLineIndex(bottom - 1) == text.getLineCount() - 1)
        {
            int offset = text.getCharCount();
            int endTop = text.getLocationAtOffset(offset).y;
            // The end offset's line has to overlap the band: its top above the bottom edge and its
            // bottom below the top edge.
            return (endTop < bottom) && (endTop + text.getLineHeight(offset) > top);
        }
        return false;
    }

    /**
     * Scrolls so that the end of the content, plus the bottom margin, lines up with the bottom of
     * the client area.
     */
    static void scrollToBottom(@NotNull StyledText text)
    {
        // getLinePixel(lineCount) is the end of the content relative to the current top, so adding
        // getTopPixel gives its absolute position. The result is clamped at 0 when the content is
        // shorter than the view.
        text.setTopPixel(Math.max(
                0, text.getTopPixel()
                + text.getLinePixel(text.getLineCount()) + text.getBottomMargin()
                - text.getClientArea().height));
    }

    /**
     * Paints the header of each block that starts on a line inside the clipped area.
     */
    static void paintText(@NotNull TranscriptLayout layout,
                          @NotNull StyledText text,
                          @Nullable Font boldFont,
                          @Nullable String selectedText,
                          @NotNull Event event)
    {
        if (layout.entries().isEmpty())
        {
            return;
        }

        Rectangle bounds = text.getClientArea();
        // Only lines that intersect both the client area and the GC clip are painted, which keeps
        // partial repaints cheap.
        Rectangle clip = bounds.intersection(event.gc.getClipping());
        int topLine = text.getLineIndex(clip.y);
        int bottomLine = text.getLineIndex(clip.y + clip.height);
        Color savedBackground = event.gc.getBackground();
        Color savedForeground = event.gc.getForeground();
        for (int line = topLine; line <= bottomLine; line++)
        {
            // Only lines that start a block have an entry in this map, so continuation lines of a
            // body are skipped.
            TranscriptBlock block = layout.entries().get(line);
            if (block == null)
            {
                continue;
            }

            paintLine(block, line, text, boldFont, selectedText, event, bounds);
        }
        // paintBlock changes the GC colors, so the colors saved before the loop are put back for
        // whatever paints after this.
        event.gc.setBackground(savedBackground);
        event.gc.setForeground(savedForeground);
    }

    /**
     * Paints the accent stripe and the block edges for each visible block line.
     */
    static void paintBlocks(@NotNull TranscriptLayout layout, @NotNull StyledText text, @NotNull Event event)
    {
        if (layout.entries().isEmpty())
        {
            return;
        }

        Rectangle bounds = text.getClientArea();
        Rectangle clip = bounds.intersection(event.gc.getClipping());
        // An empty intersection means nothing in this event needs repainting.
        if (clip.isEmpty())
        {
            return;
        }

        int topLine = text.getLineIndex(clip.y);
        int bottomLine = text.getLineIndex(clip.y + clip.height);
        // The stripe is three times the display scale, for example 6 pixels at scale 2.
        int stripeWidth = stripeWidth(DisplayScale.scale(text));
        Color savedBackground = event.gc.getBackground();
        Color savedForeground = event.gc.getForeground();
        Font savedFont = event.gc.getFont();
        int savedLineWidth = event.gc.getLineWidth();
        try
        {
            for (int line = topLine; line <= bottomLine; line++)
            {
                // This looks blocks up by line through layout.block, whereas the start-of-block
                // test below uses entries(); both are drawn for every line that has a block.
                TranscriptBlock block = layout.block(line);
                if (block == null)
                {
                    continue;
                }

                int y = text.getLinePixel(line);
                // The height is taken from the next line's pixel position so that any line spacing
                // is covered too.
                int height = text.getLinePixel(line + 1) - y;
                // The accent color set here stays on the GC and becomes the color EdgePainter uses
                // below.
                event.gc.setBackground(backgroundColor(text.getDisplay(), block));
                event.gc.fillRectangle(bounds.x, y, stripeWidth, height);
                // Skipped-runs lines have their label drawn over the text in the monospace font at
                // the line's text start.
                if (TranscriptSupport.isSkippedRunsLine(block.body()))
                {
                    Point start = text.getLocationAtOffset(text.getOffsetAtLine(line));
                    event.gc.setFont(Fonts.monospace().get());
                    event.gc.setForeground(text.getForeground());
                    drawText(event.gc, block.label(), start.x, y, height);
                }
                boolean prompt = block.isPrompt();
                boolean agent = block.isAgentOutput();
                if (prompt || agent)
                {
                    Rectangle clipping = event.gc.getClipping();
                    try
                    {
                        // Agent-output blocks get a top edge only on the line that starts them,
                        // because that line is a key in entries().
                        if (!prompt && layout.entries().containsKey(line))
                        {
                            EdgePainter.drawTop(bounds.x, y, bounds.width, event.gc.getBackground(), event.gc);
                        }
                        // Prompt blocks get a bottom edge on their last line, which is either the
                        // final text line or the line just before the next block starts.
                        if (!agent && (line + 1 == text.getLineCount() || layout.entries().containsKey(line + 1)))
                        {
                            EdgePainter.drawBottom(bounds.x, y + height - 1, bounds.width, event.gc.getBackground(),
                                    event.gc);
                        }
                    }
                    finally
                    {
                        // The clip saved above is restored even if an edge painter throws, so
                        // later lines are not clipped wrongly.
                        event.gc.setClipping(clipping);
                    }
                }
            }
        }
        finally
        {
            // The colors, font and line width are restored in finally so a failure partway through
            // cannot leave the GC changed for the rest of the paint.
            event.gc.setBackground(savedBackground);
            event.gc.setForeground(savedForeground);
            event.gc.setFont(savedFont);
            event.gc.setLineWidth(savedLineWidth);
        }
    }

    /**
     * The fixed text width of 160 makes bodyText use the entry's own detail for message-like kinds
     * instead of clipping the body.
     */
    static @NotNull TranscriptBlock createBlock(@NotNull TranscriptEntry entry, int clientWidth, long now, boolean showBody)
    {
        return buildBlock(entry, clientWidth, now, showBody, 160);
    }

    /**
     * Prompt bodies are appended as plain text; every other body-only kind is rendered as
     * Markdown. Trailing whitespace is stripped first so no blank lines are left after the block.
     */
    private static void appendBody(@NotNull TextBuilder builder, @NotNull TranscriptEntry entry)
    {
        String body = entry.body().stripTrailing();
        if (entry.kind() == EntryKind.PROMPT)
        {
            builder.append(body);
        }
        else
        {
            MarkdownRenderer.render(MarkdownParser.parse(body),
                    builder,
                    new ThemeKey("markdown.background"),
                    MarkdownStyle.DEFAULT,
                    MarkdownOptions.DEFAULT,
                    false);
        }
    }

    /**
     * Builds the header block for one entry and chooses one of three forms: launcher, skipped
     * runs, or an ordinary entry.
     */
    private static @NotNull TranscriptBlock buildBlock(@NotNull TranscriptEntry entry,
                                                      int clientWidth,
                                                      long now,
                                                      boolean showBody,
                                                      int textWidth)
    {
        // Launchers show their title, the elapsed time and a spinner frame.
        if (TranscriptSupport.isLauncher(entry))
        {
            return createTextBlock(entry, escapeControls(
                    statusLabel(entry, clientWidth, now)));
        }
        // Skipped-runs entries show only their title, escaped.
        if (TranscriptSupport.isSkippedRuns(entry))
        {
            return createTextBlock(entry, escapeControls(entry.title()));
        }
        boolean toolRun = TranscriptSupport.isToolRun(entry);
        // A completed tool run is labelled "Result" instead of its title.
        boolean result = toolRun && entry.status() == RunStatus.COMPLETED;
        String label = escapeControls(labelWithDuration(entry, now, result));
        // Both label and detail go through escapeControls so that no newline or control character
        // can break the single header line.
        String detail = escapeControls(bodyText(entry, textWidth));

        // The status text is "Running" plus a spinner frame, "done" or "failed", depending on the
        // status.
        return new TranscriptBlock(entry.id(),
                label,
                detail,
                runStatusText(entry.status(), clientWidth),
                entry.status(),
                toolRun,
                entry.kind() == EntryKind.PROMPT,
                entry.hasBody(),
                showBody,
                false,
                styleKey(entry));
    }

    /**
     * Picks how a body is styled from the entry kind: Markdown kinds are rendered, stderr and
     * terminal output use the error color, and anything else is appended line by line.
     */
    private static void appendStyled(@NotNull TextBuilder builder, @NotNull TranscriptEntry entry)
    {
        String body = entry.body().stripTrailing();
        if (entry.kind().isMarkdown())
        {
            MarkdownRenderer.render(
                    MarkdownParser.parse(body),
                    builder,
                    new ThemeKey("markdown.background"),
                    MarkdownStyle.DEFAULT,
                    MarkdownOptions.DEFAULT,
                    false);
        }
        else if (entry.kind() == EntryKind.STDERR || entry.kind() == EntryKind.TERMINAL)
        {
            // Stderr and terminal bodies are appended as one run in the error foreground, with no
            // per-line processing.
            builder.append(body, new ThemeKey("agent.output.errorForeground"));
        }
        else
        {
            appendLines(builder, body);
        }
    }

    /**
     * Appends the value line by line and replaces each line that is exactly "Older output hidden"
     * with "...".
     */
    private static void appendLines(@NotNull TextBuilder text, @NotNull String value)
    {
        // The limit of -1 keeps empty strings for trailing newlines, so the number of newlines
        // written matches the input.
        String[] lines = value.split("\n", -1);
        for (int i = 0; i < lines.length; i++)
        {
            if (i > 0)
            {
                text.append("\n");
            }

            String line = lines[i];
            text.append(line.equals("Older output hidden")
                    ? "..."
                    : line);
        }
    }

    /**
     * Text-only blocks carry just a label, with no detail or status text.
     */
    private static @NotNull TranscriptBlock createTextBlock(@NotNull TranscriptEntry entry, @NotNull String text)
    {
        return new TranscriptBlock(entry.id(),
                text,
                "",
                "",
                entry.status(),
                false,
                false,
                false,
                false,
                true,
                styleKey(entry));
    }

    /**
     * durationMillis is passed as the start time that appendElapsed subtracts from now.
     */
    private static @NotNull String labelWithDuration(@NotNull TranscriptEntry entry, long now, boolean result)
    {
        return appendElapsed(result ? "Result" : entry.title(), entry.durationMillis(), now);
    }

    /**
     * Worked example: a start time 125000 ms before now gives "label (2m 5s)". A start time of
     * zero or below gives the bare label, and a start time after now is clamped to "0s".
     */
    private static @NotNull String appendElapsed(@NotNull String label, long elapsedStart, long now)
    {
        if (elapsedStart <= 0L)
        {
            return label;
        }

        return label + " (" + formatDuration(Math.max(0L, now - elapsedStart)) + ")";
    }

    private static @NotNull String elapsedLabel(@NotNull TranscriptEntry entry, long now)
    {
        return appendElapsed(entry.title(), entry.durationMillis(), now);
    }

    /**
     * Example: a tick of 5 selects frame floorMod(5, 4) = 1, giving "title (3s) -".
     */
    private static @NotNull String statusLabel(@NotNull TranscriptEntry entry, int tick, long now)
    {
        return elapsedLabel(entry, now) + " " + spinnerFrame(tick);
    }

    /**
     * The switch covers every RunStatus constant with no default, so a new status will not compile
     * until it is handled here.
     */
    private static @NotNull String runStatusText(@NotNull RunStatus status, int tick)
    {
        return switch (status)
        {
            case IN_PROGRESS -> "Running " + spinnerFrame(tick);
            case COMPLETED -> "done";
            case FAILED -> "failed";
        };
    }

    private static @NotNull String spinnerFrame(int tick)
    {
        // floorMod keeps negative ticks in range 0 to 3: a tick of -1 gives 3 and so "|".
        return switch (Math.floorMod(tick, 4))
        {
            case 0 -> "/";
            case 1 -> "-";
            case 2 -> "\\";
            default -> "|";
        };
    }

    /**
     * Passing Integer.MAX_VALUE as the width means message-like kinds are clipped from their body
     * rather than using entry.detail(). The text is normalized, escaped and normalized again so
     * that the summary fits on one header line.
     */
    private static @NotNull String summaryOf(@NotNull TranscriptEntry entry)
    {
        return TextNormalizer.normalize(
                escapeControls(TextNormalizer.normalize(bodyText(entry, Integer.MAX_VALUE))));
    }

    /**
     * Returns the detail text of an entry, or an empty string if it only repeats the title.
     * A width of 160 uses the entry's own detail for message-like kinds.
     */
    private static @NotNull String bodyText(@NotNull TranscriptEntry entry, int width)
    {
        // Blank lines are already removed here, so the line-based choices below only see lines
        // with content.
        List<String> lines = splitLines(entry.body());
        // This switch also lists every EntryKind, so adding a kind means adding a case here.
        String text = switch (entry.kind())
        {
            // Only the exact width 160, as passed by createBlock, selects entry.detail(); any
            // other width clips the raw body.
            case PROMPT, ASSISTANT_OUTPUT, REASONING, PLAN_UPDATE, WEB_SEARCH, MCP_TOOL
                    -> width == 160 ? entry.detail() : TranscriptSupport.clip(entry.body(), width);
            // Tool and bash entries prefer their detail. Otherwise they take the last line that is
            // not a "$ " command echo or an "Exit code: " line.
            case TOOL_USE, BASH -> TranscriptSupport.shorten(!entry.detail().isBlank()
                    ? entry.detail()
                    : lastNonMatching(lines, "$ ", "Exit code: "), width);
            case FILE_CHANGE -> TranscriptSupport.shorten(joinNames(lines), width);
            case IMAGE_VIEW -> TranscriptSupport.shorten(
                    String.join(", ", lines.stream()
                            .map(TranscriptRenderer::lastPathSegment)
                            .toList()), width);
            case LAUNCH_PARAMETERS -> TranscriptSupport.shorten(firstItem(lines), width);
            case LAUNCHER -> TranscriptSupport.shorten(
                    lastNonMatching(lines, "Repository: ", "$ "), width);
            case STDERR, TERMINAL, OTHER -> TranscriptSupport.shorten(firstItem(lines), width);
        };
        // Detail that is blank, equal to the title or a suffix of the title is dropped, so the
        // header never shows the same text twice.
        if (text.isBlank() || text.equals(entry.title()) || entry.title().endsWith(text))
        {
            return "";
        }
        return text;
    }

    /**
     * Joins the last path segment of each line with ", "; for example "M src/a/B.java" and "A
     * lib/C.kt" become "B.java, C.kt".
     */
    private static @NotNull String joinNames(@NotNull List<String> values)
    {
        StringJoiner joined = new StringJoiner(", ");
        for (String value : values)
        {
            joined.add(shortenArgument(value));
        }
        return joined.toString();
    }

    /**
     * Everything up to and including the first space is dropped, for example a status letter
     * before a path, and then only the last path segment is kept.
     */
    private static @NotNull String shortenArgument(@NotNull String value)
    {
        int space = value.indexOf(' ');
        String path = space >= 0 ? value.substring(space + 1) : value;
        return lastPathSegment(path.trim());
    }

    /**
     * Both '/' and '\\' count as separators, so Windows and Unix paths are shortened the same way.
     */
    private static @NotNull String lastPathSegment(@NotNull String value)
    {
        int slash = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));
        return slash >= 0 ? value.substring(slash + 1) : value;
    }

    /**
     * Values are truncated to at most two units and zero remainders are dropped. For example,
     * 59999 ms gives "59s", 3600000 ms gives "1h", and 90000000 ms, which is 25 hours, gives "1d
     * 1h".
     */
    private static @NotNull String formatDuration(long millis)
    {
        // Integer division discards the milliseconds, so 1999 ms shows as "1s".
        long seconds = millis / 1_000L;
        if (seconds < 60L)
        {
            return seconds + "s";
        }

        long minutes = seconds / 60L;
        long rest = seconds % 60L;
        if (minutes < 60L)
        {
            return rest == 0L
                    ? minutes + "m"
                    : minutes + "m " + rest + "s";
        }

        long hours = minutes / 60L;
        rest = minutes % 60L;
        if (hours < 24L)
        {
            return rest == 0L
                    ? hours + "h"
                    : hours + "h " + rest + "m";
        }

        long days = hours / 24L;
        rest = hours % 24L;
        return rest == 0L
                ? days + "d"
                : days + "d " + rest + "h";
    }

    /**
     * Paints one block header over a full-width rectangle as tall as the text line. The block
     * counts as selected when the selected text equals the block's body exactly.
     */
    private static void paintLine(@NotNull TranscriptBlock block,
                                  int lineIndex,
                                  @NotNull StyledText text,
                                  @Nullable Font boldFont,
                                  @Nullable String selectedText,
                                  @NotNull Event event,
                                  @NotNull Rectangle bounds)
    {
        int offset = text.getOffsetAtLine(lineIndex);
        Point start = text.getLocationAtOffset(offset);
        int top = text.getLinePixel(lineIndex);
        int height = text.getLineHeight(offset);
        paintBlock(block,
                text,
                new Rectangle(bounds.x, top, bounds.width, height),
                start.x,
                boldFont,
                Objects.equals(selectedText, block.body()),
                false,
                event.gc);
    }

    /**
     * Paints a header in one of two forms. Inline blocks get a background and a label after the
     * icon space. Other blocks get a stripe, a bullet, a bold label, a badge and detail. With
     * lineParts set, the label and detail are clipped to leave room for a badge on the right
     * instead of having a bullet.
     */
    private static void paintBlock(@NotNull TranscriptBlock block,
                                   @NotNull Control owner,
                                   @NotNull Rectangle area,
                                   int start,
                                   @Nullable Font boldFont,
                                   boolean selected,
                                   boolean lineParts,
                                   @NotNull GC gc)
    {
        Display display = owner.getDisplay();
        int scale = DisplayScale.scale(owner);
        int inset = 6 * scale;

        // Prompts, agent output that is no longer running and any selected block are drawn with
        // full foreground colors. Other blocks use the accent color for the bullet and badge.
        boolean active = isActive(block) || selected;
        // Inactive agent output also draws its label in the accent color.
        boolean inactiveAgent = !active && block.isAgentOutput();
        Color background = ThemeColors.get(backgroundKey(block), display);
        Color foreground = ThemeColors.get(foregroundKey(block), display);
        Color accent = backgroundColor(display, block);

        // Inline blocks return early and never draw a bullet or badge.
        if (block.isInline())
        {
            gc.setBackground(background);
            gc.fillRectangle(area);
            fillHighlight(gc, area, area.y, area.height, display, selected);

            // Only inline bodies that hasBullet accepts get the accent stripe.
            if (TranscriptSupport.hasBullet(block.body()))
            {
                gc.setBackground(accent);
                gc.fillRectangle(area.x, area.y, stripeWidth(scale), area.height);
            }

            gc.setForeground(foreground);
            if (lineParts)
            {
                drawClippedText(gc,
                        block.label(),
                        start + inset,
                        area.y,
                        area.height,
                        area.width - 2 * inset);
            }
            else
            {
                // The label starts where a bullet would end, so inline labels line up with
                // bulleted ones.
                drawText(gc,
                        block.label(),
                        iconEndX(start, area.height, scale),
                        area.y,
                        area.height);
            }
            return;
        }

        // The background is filled before the highlight and stripe so that they are drawn on top
        // of it.
        gc.setBackground(background);
        gc.fillRectangle(area);
        fillHighlight(gc, area, area.y, area.height, display, selected);
        gc.setBackground(accent);
        gc.fillRectangle(area.x, area.y, stripeWidth(scale), area.height);

        int labelX = start + inset;
        if (!lineParts)
        {
            // The bullet uses the foreground color when the block is active and the accent color
            // otherwise, and the label starts one inset after it.
            int endX = drawBullet(gc,
                    active ? foreground : accent,
                    labelX,
                    area.y,
                    area.height,
                    block.isBulletFilled(),
                    scale);
            labelX = endX + inset;
        }

        // The badge is measured before the bold font is set, so the reserved width uses the GC's
        // current font.
        String badge = "  [" + block.badge() + "]";
        // With lineParts, reservedRight is the x where the right-aligned badge starts, and label
        // and detail are clipped so they end before it.
        int reservedRight = lineParts ? area.x + area.width - inset - gc.stringExtent(badge).x : 0;
        Font previousFont = gc.getFont();
        // The bold font applies only to the label, and the previous font is put back right after
        // the label is drawn.
        if (boldFont != null)
        {
            gc.setFont(boldFont);
        }

        gc.setForeground(inactiveAgent ? accent : foreground);
        int badgeX = lineParts
                ? drawClippedText(gc, block.label(), labelX, area.y, area.height, reservedRight - labelX)
                : drawText(gc, block.label(), labelX, area.y, area.height);
        gc.setFont(previousFont);
        // The badge follows the same active-or-accent color rule as the bullet.
        gc.setForeground(active ? foreground : accent);
        // Without lineParts the detail follows directly after the badge. With lineParts it follows
        // the label, and the badge is drawn separately at the right.
        int detailX = lineParts ? badgeX : drawText(gc, badge, badgeX, area.y, area.height);
        if (lineParts)
        {
            // The badge is never placed left of the label's start, even when the area is narrower
            // than the badge.
            drawText(gc, badge, Math.max(start + inset, reservedRight), area.y, area.height);
        }

        if (!block.detail().isBlank())
        {
            gc.setForeground(foreground);
            if (lineParts)
            {
                drawClippedText(gc, "  " + block.detail(), detailX, area.y, area.height, reservedRight - detailX);
            }
            else
            {
                drawText(gc, "  " + block.detail(), detailX, area.y, area.height);
            }
        }
    }

    /**
     * Draws text fitted to the given width under a narrowed clip and returns the x where the drawn
     * text ends. A width of zero or less draws nothing and returns x.
     */
    private static int drawClippedText(@NotNull GC gc, @NotNull String text, int x, int y, int height, int width)
    {
        if (width <= 0)
        {
            return x;
        }

        Rectangle clipping = gc.getClipping();
        try
        {
            // Intersecting with the existing clip keeps the text inside both the paint region and
            // the given box.
            gc.setClipping(clipping.intersection(new Rectangle(x, y, width, height)));
            return drawText(gc, TextFitter.DEFAULT.fit(text, width, gc), x, y, height);
        }
        finally
        {
            gc.setClipping(clipping);
        }
    }

    /**
     * Tints the area only when it is selected, by blending the GC's current background 15% toward
     * the system list-selection color.
     */
    private static void fillHighlight(@NotNull GC gc,
                                      @NotNull Rectangle area,
                                      int lineTop,
                                      int height,
                                      @NotNull Display display,
                                      boolean selected)
    {
        if (!selected)
        {
            return;
        }

        Color saved = gc.getBackground();
        Color selectedColor = ColorMix.blend(saved, display.getSystemColor(SWT.COLOR_LIST_SELECTION), 0.15);
        try
        {
            gc.setBackground(selectedColor);
            gc.fillRectangle(area.x, lineTop, area.width, height);
        }
        finally
        {
            // The blended Color is disposed here after use, and the previous background is
            // restored even if filling fails.
            selectedColor.dispose();
            gc.setBackground(saved);
        }
    }

    /**
     * For any non-negative scale this is three times the scale.
     */
    private static int stripeWidth(int scale)
    {
        return Math.max(scale, 3 * scale);
    }

    /**
     * Mirrors how drawBullet sizes the bullet, so the result equals the label x after a bullet.
     * For example, scale 1 and height 20 give size 10 and an end at start + 22.
     */
    private static int iconEndX(int start, int height, int scale)
    {
        int inset = 6 * scale;
        int size = Math.max(6 * scale, height / 2);
        return start + inset + size + inset;
    }

    private static @NotNull Color backgroundColor(@NotNull Display display, @NotNull TranscriptBlock block)
    {
        return ThemeColors.get(block.accent(), display);
    }

    /**
     * A block that is running is never active on its own; selection can still make it active in
     * paintBlock.
     */
    private static boolean isActive(@NotNull TranscriptBlock block)
    {
        return block.isPrompt()
                || (block.isAgentOutput() && block.status() != RunStatus.IN_PROGRESS);
    }

    /**
     * The background key depends on the block: completed and failed agent output have their own
     * keys, prompts use the prompt key, and everything else falls back to the header key.
     */
    private static @NotNull String backgroundKey(@NotNull TranscriptBlock block)
    {
        if (block.isAgentOutput() && block.status() == RunStatus.COMPLETED)
        {
            return "agent.output.result.background";
        }
        if (block.isAgentOutput() && block.status() == RunStatus.FAILED)
        {
            return "agent.output.failure.background";
        }
        return block.isPrompt()
                ? "agent.output.prompt.background"
                : "agent.output.header.background";
    }

    /**
     * Chooses the text color key by the same rules backgroundKey uses for the background.
     */
    private static @NotNull String foregroundKey(@NotNull TranscriptBlock block)
    {
        if (block.isAgentOutput() && block.status() == RunStatus.COMPLETED)
        {
            return "agent.output.result.foreground";
        }
        if (block.isAgentOutput() && block.status() == RunStatus.FAILED)
        {
            return "agent.output.failure.foreground";
        }
        return block.isPrompt()
                ? "agent.output.prompt.foreground"
                : "agent.output.header.foreground";
    }

    /**
     * Chooses the accent key for an entry; the checks are ordered so that skipped runs, prompts
     * and failed tool runs win over the status switch.
     */
    private static @NotNull String styleKey(@NotNull TranscriptEntry entry)
    {
        if (TranscriptSupport.isSkippedRuns(entry))
        {
            return "agent.output.skippedRuns.bar";
        }
        if (entry.kind() == EntryKind.PROMPT)
        {
            return "agent.output.prompt.background";
        }
        if (TranscriptSupport.isToolRun(entry) && entry.status() == RunStatus.FAILED)
        {
            return "agent.output.failure.background";
        }

        return switch (entry.status())
        {
            case IN_PROGRESS -> "agent.output.status.running";
            // A completed entry gets the completed color only for assistant output and tool runs.
            // Other completed entries use the header foreground key.
            case COMPLETED -> entry.kind() == EntryKind.ASSISTANT_OUTPUT
                          || TranscriptSupport.isToolRun(entry)
                    ? "agent.output.status.completed" : "agent.output.header.foreground";
            case FAILED -> "agent.output.status.failed";
        };
    }

    /**
     * Draws the bullet in the given color and returns its right edge. For example, at scale 1 and
     * height 20 the size is 10 and x + 10 is returned.
     */
    private static int drawBullet(@NotNull GC gc, @NotNull Color background, int x, int y, int height,
                                  boolean filled, int scale)
    {
        int size = Math.max(6 * scale, height / 2);
        int top = y + height / 2;
        gc.setBackground(background);
        // A filled bullet is a downward-pointing triangle just above the vertical middle. An
        // unfilled bullet is a right-pointing triangle half the size wide.
        if (filled)
        {
            gc.fillPolygon(new int[]
                    {
                            x, top - size / 4,
                            x + size, top - size / 4,
                            x + size / 2, top + size / 3
                    });
        }
        else
        {
            gc.fillPolygon(new int[]
                    {
                            x, top - size / 2,
                            x, top + size / 2,
                            x + size / 2, top
                    });
        }

        return x + size;
    }

    /**
     * Draws text vertically centered and transparent, and returns the x just past it. Empty text
     * draws nothing and returns x unchanged.
     */
    private static int drawText(@NotNull GC gc, @NotNull String text, int x, int y, int height)
    {
        if (text.isEmpty())
        {
            return x;
        }

        Point extent = gc.stringExtent(text);
        // The centering offset is clamped at 0, so text taller than the line starts at the line
        // top.
        gc.drawText(text, x, y + Math.max(0, (height - extent.y) / 2), true);
        return x + extent.x;
    }

    /**
     * CRLF and lone CR are turned into LF before splitting, and blank lines are dropped, so every
     * line returned has content.
     */
    private static @NotNull List<String> splitLines(@NotNull String value)
    {
        List<String> lines = new ArrayList<>();
        for (String line : value.replace("\r\n", "\n").replace('\r', '\n').split("\n"))
        {
            if (!line.isBlank())
            {
                lines.add(line);
            }
        }
        return lines;
    }

    private static @NotNull String firstItem(@NotNull List<String> values)
    {
        return values.isEmpty() ? "" : values.getFirst();
    }

    /**
     * Returns the last value that starts with none of the prefixes. For ["$ ls", "out", "Exit
     * code: 0"] it returns "out". If every value matches, the last value is returned anyway, and
     * an empty list gives "".
     */
    private static @NotNull String lastNonMatching(@NotNull List<String> values, @NotNull String... prefixes)
    {
        for (int i = values.size() - 1; i >= 0; i--)
        {
            String value = values.get(i);
            boolean matched = false;
            for (String prefix : prefixes)
            {
                if (value.startsWith(prefix))
                {
                    matched = true;
                    break;
                }
            }
            if (!matched)
            {
                return value;
            }
        }
        return values.isEmpty() ? "" : values.getLast();
    }

    /**
     * Replaces newlines, tabs and other control characters with visible escapes, for example a tab
     * becomes backslash-t. The original string is returned unchanged when it contains none.
     */
    private static @NotNull String escapeControls(@NotNull String value)
    {
        StringBuilder result = null;
        for (int i = 0; i < value.length(); i++)
        {
            String escaped = escapeChar(value.charAt(i));
            if (escaped == null)
            {
                if (result != null)
                {
                    result.append(value.charAt(i));
                }
                continue;
            }

            if (result == null)
            {
                // The builder is created only at the first escaped character, and the unchanged
                // part before it is copied in one step.
                result = new StringBuilder(value.length() + 8);
                result.append(value, 0, i);
            }
            result.append(escaped);
        }
        return result != null ? result.toString() : value;
    }

    private static @Nullable String escapeChar(char value)
    {
        return switch (value)
        {
            case '\n' -> "\\n";
            case '\r' -> "\\r";
            case '\t' -> "\\t";
            default -> isControlChar(value)
                    ? String.format(Locale.ROOT, "\\u%04x", (int) value)
                    : null;
        };
    }

    /**
     * Treats C0 and C1 controls and DEL as control characters, and also the Unicode line-separator
     * and paragraph-separator categories, since these can break a line in rendered text.
     */
    private static boolean isControlChar(char value)
    {
        int type = Character.getType(value);
        return Character.isISOControl(value)
                || type == Character.LINE_SEPARATOR
                || type == Character.PARAGRAPH_SEPARATOR;
    }
}
