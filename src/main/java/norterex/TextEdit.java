package norterex;

/** Replaces {@code length} chars at {@code offset} with {@code text}. */
record TextEdit(int offset, int length, String text)
{
}
