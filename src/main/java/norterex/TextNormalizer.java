/*
 * Turns runs of whitespace into one space and trims the ends, so " a\t\nb " gives "a b".
 */
package norterex;

/** Collapses white space. */
final class TextNormalizer
{
    private TextNormalizer()
    {
    }

    static String normalize(String value)
    {
        return value.replaceAll("\\s+", " ").trim();
    }
}
