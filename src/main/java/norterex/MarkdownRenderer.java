/*
 * Renders a commonmark tree as plain text lines in a TextBuilder, with list markers and quote
 * signs written as line prefixes. blocks walks the block nodes and widens the prefixes as it
 * enters lists and quotes. It hands every other block to inline, which keeps the text of inline
 * nodes but drops their markup. Only code lines get a shade.
 */
package norterex;

import org.commonmark.node.BlockQuote;
import org.commonmark.node.Code;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.ListBlock;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.Text;

/** Renders parsed Markdown as plain lines, one block after another. */
final class MarkdownRenderer
{
    private MarkdownRenderer()
    {
    }

    /** Appends the document; code lines take {@code codeBackground}. The flag is not used here. */
    static void render(Node document, TextBuilder out, ThemeKey codeBackground, MarkdownStyle style,
                       MarkdownOptions options, boolean flag)
    {
        blocks(document, out, codeBackground, "", "");
    }

    /** Renders the children of {@code parent}; the first line takes {@code first}, the rest {@code rest}. */
    private static void blocks(Node parent, TextBuilder out, ThemeKey codeBackground, String first, String rest)
    {
        int number = parent instanceof OrderedList list ? list.getMarkerStartNumber() : 1;
        // The loop update sets first to rest after the first child, so only one line per call
        // takes the marker prefix.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNext(), first = rest)
        {
            if (node instanceof ListItem)
            {
                // Example: a list starting at 3 gives "3. ", and that item's later lines get three
                // spaces of indent; bullets give "• " and two spaces.
                String marker = parent instanceof OrderedList ? number++ + ". " : "• ";
                blocks(node, out, codeBackground, first + marker, rest + " ".repeat(marker.length()));
            }
            else if (node instanceof ListBlock)
            {
                blocks(node, out, codeBackground, first, rest);
            }
            else if (node instanceof BlockQuote)
            {
                blocks(node, out, codeBackground, first + "> ", rest + "> ");
            }
            else if (node instanceof FencedCodeBlock || node instanceof IndentedCodeBlock)
            {
                String code = node instanceof FencedCodeBlock fenced ? fenced.getLiteral()
                        : ((IndentedCodeBlock) node).getLiteral();
                // split drops trailing empty strings, so the literal's final newline adds no blank
                // line, while an empty literal still gives one empty line.
                String[] lines = code.split("\n");
                out.appendBreak(first);
                for (int i = 0; i < lines.length; i++)
                {
                    // Prefixes are appended before the background is set, so only the code text is
                    // shaded; the background is left null after the block.
                    out.append(i == 0 ? "" : "\n" + rest);
                    out.setBackground(codeBackground);
                    out.append(lines[i]);
                    out.setBackground(null);
                }
            }
            else
            {
                // A block without children, such as a thematic break, yields only its prefix line.
                StringBuilder line = new StringBuilder(first);
                inline(node, line, rest);
                out.appendBreak(line.toString());
            }
        }
    }

    private static void inline(Node parent, StringBuilder out, String rest)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNext())
        {
            if (node instanceof Text text)
            {
                out.append(text.getLiteral());
            }
            else if (node instanceof Code code)
            {
                out.append(code.getLiteral());
            }
            else if (node instanceof SoftLineBreak || node instanceof HardLineBreak)
            {
                // Breaks continue with the rest prefix, which keeps wrapped list or quote text
                // aligned under its marker.
                out.append('\n').append(rest);
            }
            else
            {
                inline(node, out, rest);
            }
        }
    }
}
