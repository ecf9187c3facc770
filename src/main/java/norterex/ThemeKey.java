package norterex;

/** Names a theme colour. */
record ThemeKey(String name)
{
}
