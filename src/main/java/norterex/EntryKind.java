/*
 * Names the kinds of entry a transcript holds; three of these kinds carry Markdown bodies.
 */
package norterex;

/** What a transcript entry holds. */
enum EntryKind
{
    PROMPT, ASSISTANT_OUTPUT, REASONING, PLAN_UPDATE, WEB_SEARCH, MCP_TOOL, TOOL_USE, BASH, FILE_CHANGE,
    IMAGE_VIEW, LAUNCH_PARAMETERS, LAUNCHER, STDERR, TERMINAL, OTHER;

    /** True when the body is Markdown. */
    boolean isMarkdown()
    {
        return this == ASSISTANT_OUTPUT || this == REASONING || this == PLAN_UPDATE;
    }
}
