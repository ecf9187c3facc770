/*
 * Blends two SWT colours channel by channel into a new colour on the base colour's device.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

/** Mixes colours. */
final class ColorMix
{
    private ColorMix()
    {
    }

    /** A new colour with {@code ratio} of {@code other} mixed into {@code base}. */
    static Color blend(Color base, Color other, double ratio)
    {
        return new Color(base.getDevice(),
                mix(base.getRed(), other.getRed(), ratio),
                mix(base.getGreen(), other.getGreen(), ratio),
                mix(base.getBlue(), other.getBlue(), ratio));
    }

    private static int mix(int base, int other, double ratio)
    {
        // A linear step from base toward other, then rounded. Base 200, other 100 and ratio 0.25
        // give 200 - 25 = 175; ratio 0 keeps base and ratio 1 gives other.
        return (int) Math.round(base + (other - base) * ratio);
    }
}
