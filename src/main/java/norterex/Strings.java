/*
 * String helpers that count one char and measure the lengths of a common prefix and suffix, all in
 * UTF-16 chars.
 */
package norterex;

/** String counts and common ends. */
final class Strings
{
    private Strings()
    {
    }

    static int count(String value, char wanted)
    {
        return (int) value.chars().filter(c -> c == wanted).count();
    }

    /** Length of the common prefix. */
    static int commonPrefix(String a, String b)
    {
        int n = 0;
        while (n < a.length() && n < b.length() && a.charAt(n) == b.charAt(n))
        {
            n++;
        }
        return n;
    }

    /** Length of the common suffix; it may overlap the common prefix. */
    static int commonSuffix(String a, String b)
    {
        int n = 0;
        // Example: "abcd" and "abxd" share a prefix of 2 and a suffix of 1; "aa" and "aaa" give 2
        // for both, which together exceeds the shorter length.
        while (n < a.length() && n < b.length() && a.charAt(a.length() - 1 - n) == b.charAt(b.length() - 1 - n))
        {
            n++;
        }
        return n;
    }
}
