/*
 * Parses Markdown into a commonmark node tree with one parser that is built once and reused for
 * every call.
 */
package norterex;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;

/** Parses Markdown with commonmark. */
final class MarkdownParser
{
    private static final Parser PARSER = Parser.builder().build();

    private MarkdownParser()
    {
    }

    static Node parse(String markdown)
    {
        return PARSER.parse(markdown);
    }
}
