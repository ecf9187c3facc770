/*
 * Markdown rendering options; DEFAULT is the only value.
 */
package norterex;

/** Markdown rendering options. */
enum MarkdownOptions
{
    DEFAULT
}
