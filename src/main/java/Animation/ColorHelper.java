/*
 * Static helpers for packed ARGB ints: blending two colors, clamping channel values to 0..255, and
 * replacing or scaling the alpha byte while keeping the RGB bytes.
 */
package Animation;

public class ColorHelper {
    /**
     * Blends RGB in approximate linear light using a 2.2 gamma, and alpha linearly. For example,
     * black to white at 0.5 gives 0.5^(1/2.2) * 255, about 186 per channel, rather than 128. The
     * fraction is used as given, without clamping.
     */
    public static int GetSmoothColor(final float fraction, final int startValue, final int endValue) {
        float startA = ((startValue >> 24) & 0xff) / 255.0f;
        float startR = ((startValue >> 16) & 0xff) / 255.0f;
        float startG = ((startValue >> 8) & 0xff) / 255.0f;
        float startB = (startValue & 0xff) / 255.0f;

        float endA = ((endValue >> 24) & 0xff) / 255.0f;
        float endR = ((endValue >> 16) & 0xff) / 255.0f;
        float endG = ((endValue >> 8) & 0xff) / 255.0f;
        float endB = (endValue & 0xff) / 255.0f;

        // convert from sRGB to linear
        startR = (float) Math.pow(startR, 2.2);
        startG = (float) Math.pow(startG, 2.2);
        startB = (float) Math.pow(startB, 2.2);

        endR = (float) Math.pow(endR, 2.2);
        endG = (float) Math.pow(endG, 2.2);
        endB = (float) Math.pow(endB, 2.2);

        // compute the interpolated color in linear space
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a = a * 255.0f;
        r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
        g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
        b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }

    public static int SRGBNumericalLimit(final float value) {
        // The float is truncated before clamping, so 255.9 gives 255 and -0.5 gives 0.
        return Math.min(255, Math.max(0, (int) value));
    }

    public static int SRGBNumericalLimit(final int value) {
        return Math.min(255, Math.max(0, value));
    }

    public static int SetColorAlpha(int color, int alpha) {
        // The low 24 bits of color are kept, and alpha is shifted into the top byte as given.
        return (alpha << 24) | (0x00ffffff & color);
    }

    /**
     * opacity is on a 0..255 scale and multiplies the existing alpha; for example, alpha 200 with
     * opacity 128 gives 200 * 0.502, truncated to 100.
     */
    public static int ChangeColorOpacity(final int color, final int opacity) {
        //不透明度
        float scrimOpacity = opacity / 255f;
        int baseAlpha = (0xff000000 & color) >>> 24;
        int colorOpacity = (int) (baseAlpha * scrimOpacity);
        return (colorOpacity << 24) | (0x00ffffff & color);
    }

    /**
     * Same as the int form, but opacity is already a fraction, and 1f keeps the alpha unchanged.
     */
    public static int ChangeColorOpacity(final int color, final float opacity) {
        //不透明度
        float scrimOpacity = opacity;
        int baseAlpha = (0xff000000 & color) >>> 24;
        int colorOpacity = (int) (baseAlpha * scrimOpacity);
        return (colorOpacity << 24) | (0x00ffffff & color);
    }
}
