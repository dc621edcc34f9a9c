package UI.Graphics;

import android.graphics.Color;

/**
 * 颜色对比度工具 (WCAG 2.0 相对亮度与对比度)
 */
public class ColorUtils {

    /**
     * Returns the lowest alpha (0..255) at which the foreground, drawn over the background, reaches
     * the given contrast ratio, or -1 when even the opaque foreground does not reach it. A
     * translucent background is taken as opaque.
     */
    public static int calculateMinimumAlpha(int foreground, int background, float minContrastRatio) {
        background = background | 0xFF000000;

        if (contrast(foreground | 0xFF000000, background) < minContrastRatio) {
            return -1;
        }

        // Contrast grows with alpha between fully clear (contrast 1) and opaque, so a binary
        // search finds the lowest alpha that still passes.
        int low = 0;
        int high = 255;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (contrast(composite(foreground, mid, background), background) < minContrastRatio) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return high;
    }

    private static int composite(int foreground, int alpha, int background) {
        float a = alpha / 255f;
        int r = Math.round(Color.red(foreground) * a + Color.red(background) * (1 - a));
        int g = Math.round(Color.green(foreground) * a + Color.green(background) * (1 - a));
        int b = Math.round(Color.blue(foreground) * a + Color.blue(background) * (1 - a));
        return Color.rgb(r, g, b);
    }

    private static double contrast(int color1, int color2) {
        double l1 = luminance(color1) + 0.05;
        double l2 = luminance(color2) + 0.05;
        return Math.max(l1, l2) / Math.min(l1, l2);
    }

    private static double luminance(int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color)) + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
