/*
 * Markdown styles; DEFAULT is the only value.
 */
package norterex;

/** How Markdown is styled. */
enum MarkdownStyle
{
    DEFAULT
}
