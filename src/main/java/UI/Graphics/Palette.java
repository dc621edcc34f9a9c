/*
 * Builder.generate scales the bitmap, reads its pixels and gives them to Quantize. Quantize keeps
 * only the allowed 5-bit colors and either returns one swatch per color or cuts a sorted array of
 * them into Box ranges. Every Box shares the same colors array and histogram: Split reorders only
 * its own slice in place, and boxes cover slices that do not overlap, so the slices stay disjoint.
 * The Palette constructor then takes the swatch with the largest pixel count as dominant and
 * scores the rest with FindTarget for the two dark targets. Any getter returns null when no swatch
 * qualifies, for example when every pixel is transparent, near black or near white.
 */
package UI.Graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 从图片中提取主要颜色样本：主色、暗柔和色、暗鲜艳色
 * <p>
 * The image is scaled down, its colors are reduced to 5 bits per channel, and the histogram is
 * split by median cut into at most 16 boxes. Each box gives a swatch (its mean color and pixel
 * count). Colors close to black or white are left out.
 */
public class Palette {

    /**
     * Most swatches a palette can have; with this many distinct colors or fewer, no box splitting
     * is done.
     */
    private static final int MAX_COLORS = 16;
    /**
     * 5 bits give 32 levels per channel and 2^15 = 32768 histogram bins.
     */
    private static final int QUANTIZE_BITS = 5;

    /**
     * May be empty, and then all three chosen swatches are null.
     */
    private final List<Swatch> Swatches;
    private final Swatch DominantSwatch;
    private final Swatch DarkVibrantSwatch;
    private final Swatch DarkMutedSwatch;

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    private Palette(List<Swatch> swatches) {
        Swatches = swatches;

        Swatch dominant = null;
        // Only a strictly larger count replaces the leader, so in a tie the earlier swatch stays
        // dominant.
        int maxPopulation = 0;
        for (Swatch swatch : swatches) {
            if (swatch.Population > maxPopulation) {
                maxPopulation = swatch.Population;
                dominant = swatch;
            }
        }
        DominantSwatch = dominant;

        // Dark vibrant picks first, and a swatch taken by it is not offered to dark muted.
        DarkVibrantSwatch = FindTarget(0.26f, 0.45f, 1f, 0.35f, 1f, maxPopulation, null);
        // Muted takes lightness up to 0.45 (aiming at 0.26) and saturation 0 to 0.4 (aiming at
        // 0.3); this overlaps vibrant's 0.35 to 1, which is why vibrant's pick is left out.
        DarkMutedSwatch = FindTarget(0.26f, 0.45f, 0.3f, 0f, 0.4f, maxPopulation, DarkVibrantSwatch);
    }

    /**
     * Takes the swatch in range that scores best: closeness of saturation (weight 0.24) and of
     * lightness (0.52) to the target, plus its share of the largest population (0.24).
     */
    private Swatch FindTarget(float targetLightness, float maxLightness,
                              float targetSaturation, float minSaturation, float maxSaturation,
                              int maxPopulation, Swatch exclude) {
        Swatch best = null;
        // Each score term is between 0 and 1, so the first swatch in range always beats -1.
        float bestScore = -1;
        for (Swatch swatch : Swatches) {
            if (swatch == exclude) {
                continue;
            }
            float s = swatch.Hsl[1];
            float l = swatch.Hsl[2];
            if (l > maxLightness || s < minSaturation || s > maxSaturation) {
                continue;
            }
            // Example for dark vibrant: s 0.8, l 0.3 and half the top count give 0.24*0.8 +
            // 0.52*0.96 + 0.24*0.5 = 0.8112.
            float score = 0.24f * (1f - Math.abs(s - targetSaturation))
                    + 0.52f * (1f - Math.abs(l - targetLightness))
                    + 0.24f * (swatch.Population / (float) maxPopulation);
            // A tie keeps the earlier swatch.
            if (score > bestScore) {
                bestScore = score;
                best = swatch;
            }
        }
        return best;
    }

    public Swatch getDominantSwatch() {
        return DominantSwatch;
    }

    public Swatch getDarkVibrantSwatch() {
        return DarkVibrantSwatch;
    }

    public Swatch getDarkMutedSwatch() {
        return DarkMutedSwatch;
    }

    public static class Builder {
        private final Bitmap Bitmap;
        /**
         * A value of 0 or less turns scaling off.
         */
        private int ResizeMaxDimension = 192;

        public Builder(Bitmap bitmap) {
            Bitmap = bitmap;
        }

        /**
         * The image is scaled down so that its longer side is at most this many pixels before its
         * colors are counted; a smaller image is used as it is.
         */
        public Builder resizeBitmapSize(int maxDimension) {
            ResizeMaxDimension = maxDimension;
            return this;
        }

        public Palette generate() {
            Bitmap bitmap = Bitmap;
            int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (ResizeMaxDimension > 0 && maxSide > ResizeMaxDimension) {
                // Example: 1000x500 with 192 gives a scale of 0.192 and a 192x96 image; Math.max
                // keeps each side at least 1 px.
                float scale = ResizeMaxDimension / (float) maxSide;
                // Filtering is off, so pixels are picked, not blended, and no new in-between
                // colors are made.
                bitmap = android.graphics.Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), false);
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // Comparing by reference keeps the caller's bitmap from being recycled; only a scaled
            // copy is freed.
            if (bitmap != Bitmap) {
                bitmap.recycle();
            }
            return new Palette(Quantize(pixels));
        }
    }

    /**
     * 颜色样本
     */
    public static class Swatch {
        /**
         * Rgb is widened back to 8 bits per channel, and Population counts pixels.
         */
        private final int Rgb;
        private final int Population;
        /**
         * Hue in degrees 0 to 360, then saturation and lightness in 0..1, worked out once for
         * FindTarget.
         */
        private final float[] Hsl;

        Swatch(int rgb, int population) {
            Rgb = rgb;
            Population = population;
            Hsl = ToHsl(rgb);
        }

        public int getRgb() {
            return Rgb;
        }
    }

    private static List<Swatch> Quantize(int[] pixels) {
        final int size = 1 << (QUANTIZE_BITS * 3);
        int[] histogram = new int[size];
        for (int pixel : pixels) {
            // Fully transparent pixels carry no color.
            if (Color.alpha(pixel) == 0) {
                continue;
            }
            // Shifting right by 3 keeps the top 5 bits of each channel, so 200 becomes 25.
            histogram[Pack(Color.red(pixel) >> 3, Color.green(pixel) >> 3, Color.blue(pixel) >> 3)]++;
        }

        int count = 0;
        for (int i = 0; i < size; i++) {
            // Disallowed bins are zeroed, so the following loop and every Box see only kept
            // colors, listed in ascending packed order.
            if (histogram[i] > 0 && IsAllowed(Unpack(i))) {
                count++;
            } else {
                histogram[i] = 0;
            }
        }
        int[] colors = new int[count];
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (histogram[i] > 0) {
                colors[n++] = i;
            }
        }

        List<Swatch> swatches = new ArrayList<>();
        if (count == 0) {
            return swatches;
        }
        // With 16 colors or fewer, each one is its own swatch and nothing is averaged.
        if (count <= MAX_COLORS) {
            for (int color : colors) {
                swatches.add(new Swatch(Unpack(color), histogram[color]));
            }
            return swatches;
        }

        List<Box> boxes = new ArrayList<>();
        boxes.add(new Box(colors, histogram, 0, count - 1));
        // Stops at 16 boxes, or earlier when every box holds a single color.
        while (boxes.size() < MAX_COLORS) {
            // The box with the largest volume that still holds more than one color is split next.
            Box largest = null;
            for (Box box : boxes) {
                if (box.CanSplit() && (largest == null || box.Volume() > largest.Volume())) {
                    largest = box;
                }
            }
            if (largest == null) {
                break;
            }
            // Split shrinks the chosen box and returns the new upper part, so each pass adds
            // exactly one box.
            boxes.add(largest.Split());
        }
        for (Box box : boxes) {
            Swatch swatch = box.Average();
            // A box's mean color can fall into an excluded band even when its members do not, so
            // it is checked again; this can leave fewer than 16 swatches.
            if (IsAllowed(swatch.Rgb)) {
                swatches.add(swatch);
            }
        }
        return swatches;
    }

    private static int Pack(int r, int g, int b) {
        // Red takes the top bits: r 25, g 10, b 3 pack to 25<<10 | 10<<5 | 3 = 25923.
        return (r << (QUANTIZE_BITS * 2)) | (g << QUANTIZE_BITS) | b;
    }

    private static int Channel(int packed, int index) {
        // Index 0 is red (shift 10), 1 green (shift 5), 2 blue (shift 0), each masked to 0..31.
        return (packed >> (QUANTIZE_BITS * (2 - index))) & ((1 << QUANTIZE_BITS) - 1);
    }

    /**
     * 5-bit channels are widened back to 8 bits by repeating their top bits.
     */
    private static int Unpack(int packed) {
        int r = Channel(packed, 0), g = Channel(packed, 1), b = Channel(packed, 2);
        // Example: 25 becomes 200 | 6 = 206, and 31 becomes 255, so the full 8-bit range is
        // reached.
        return Color.rgb((r << 3) | (r >> 2), (g << 3) | (g >> 2), (b << 3) | (b >> 2));
    }

    /**
     * Leaves out near black, near white, and the desaturated orange band of skin tones.
     */
    private static boolean IsAllowed(int rgb) {
        float[] hsl = ToHsl(rgb);
        // Lightness at or below 0.05 or at or above 0.95 is left out.
        if (hsl[2] <= 0.05f || hsl[2] >= 0.95f) {
            return false;
        }
        // Rejects hue 10 to 37 degrees when saturation is at most 0.82.
        return !(hsl[0] >= 10f && hsl[0] <= 37f && hsl[1] <= 0.82f);
    }

    private static float[] ToHsl(int rgb) {
        float r = Color.red(rgb) / 255f, g = Color.green(rgb) / 255f, b = Color.blue(rgb) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float l = (max + min) / 2f;
        float h, s;
        if (delta == 0) {
            h = 0;
            s = 0;
        } else {
            if (max == r) {
                // The remainder is negative when g < b; the wrap below fixes it. For example r 1,
                // g 0, b 0.5 gives -0.5, then -30, then 330 degrees.
                h = ((g - b) / delta) % 6f;
            } else if (max == g) {
                h = ((b - r) / delta) + 2f;
            } else {
                h = ((r - g) / delta) + 4f;
            }
            // Saturation is delta over 1 - |2l - 1|; the return clamps it at 1 against float
            // rounding.
            s = delta / (1f - Math.abs(2f * l - 1f));
        }
        h = (h * 60f) % 360f;
        if (h < 0) {
            h += 360f;
        }
        return new float[]{h, Math.min(1f, s), Math.min(1f, l)};
    }

    /**
     * A range of the sorted color array, covering the colors from Lower to Upper.
     */
    private static class Box {
        /**
         * Colors and Histogram are shared by every box; each box owns only Lower to Upper.
         */
        private final int[] Colors;
        private final int[] Histogram;
        private final int Lower;
        /**
         * Not final because Split shrinks this box to the lower part.
         */
        private int Upper;
        /**
         * Channel bounds in the 5-bit range 0..31, recomputed by Fit whenever the range changes.
         */
        private final int[] Min = new int[3];
        private final int[] Max = new int[3];

        Box(int[] colors, int[] histogram, int lower, int upper) {
            Colors = colors;
            Histogram = histogram;
            Lower = lower;
            Upper = upper;
            Fit();
        }

        private void Fit() {
            for (int c = 0; c < 3; c++) {
                Min[c] = Integer.MAX_VALUE;
                Max[c] = Integer.MIN_VALUE;
            }
            for (int i = Lower; i <= Upper; i++) {
                for (int c = 0; c < 3; c++) {
                    int v = Channel(Colors[i], c);
                    Min[c] = Math.min(Min[c], v);
                    Max[c] = Math.max(Max[c], v);
                }
            }
        }

        /**
         * A box holding a single color cannot be cut.
         */
        boolean CanSplit() {
            return Upper > Lower;
        }

        int Volume() {
            // The +1 makes a channel with one level count as 1, so a single-color box has volume
            // 1, not 0.
            return (Max[0] - Min[0] + 1) * (Max[1] - Min[1] + 1) * (Max[2] - Min[2] + 1);
        }

        /**
         * Sorts the range along its longest channel and cuts it where half the pixels lie on each
         * side; this box keeps the lower part and the upper part is returned.
         */
        Box Split() {
            int longest = 0;
            for (int c = 1; c < 3; c++) {
                // Only a strictly wider channel wins, so ties favour red, then green, then blue.
                if (Max[c] - Min[c] > Max[longest] - Min[longest]) {
                    longest = c;
                }
            }
            final int channel = longest;
            // Boxed so that the comparator overload can be used; object sorting in Arrays.sort is
            // stable, so equal channel values keep their order.
            Integer[] range = new Integer[Upper - Lower + 1];
            for (int i = 0; i < range.length; i++) {
                range[i] = Colors[Lower + i];
            }
            java.util.Arrays.sort(range, (a, b) -> Integer.compare(Channel(a, channel), Channel(b, channel)));
            int total = 0;
            for (int i = 0; i < range.length; i++) {
                Colors[Lower + i] = range[i];
                total += Histogram[range[i]];
            }
            int splitPoint = Lower;
            int sum = 0;
            // Stopping before Upper keeps at least one color for the upper box. Example: counts 1,
            // 1, 6 over indexes 0..2 give a total of 8 and a half of 4; the sum never reaches 4
            // before index 2, so the cut falls at 1 and gives boxes [0..1] and [2].
            for (int i = Lower; i < Upper; i++) {
                sum += Histogram[Colors[i]];
                if (sum >= total / 2) {
                    splitPoint = i;
                    break;
                }
                splitPoint = i;
            }
            // The upper box is built from the old Upper before this box is shrunk.
            Box upper = new Box(Colors, Histogram, splitPoint + 1, Upper);
            Upper = splitPoint;
            Fit();
            return upper;
        }

        Swatch Average() {
            long r = 0, g = 0, b = 0;
            int population = 0;
            for (int i = Lower; i <= Upper; i++) {
                int color = Colors[i];
                int count = Histogram[color];
                population += count;
                r += (long) Channel(color, 0) * count;
                g += (long) Channel(color, 1) * count;
                b += (long) Channel(color, 2) * count;
            }
            // Population is above zero because every bin in the range has a non-zero count; the
            // mean is taken in 5-bit space and then widened by Pack and Unpack.
            int rr = Math.round(r / (float) population);
            int gg = Math.round(g / (float) population);
            int bb = Math.round(b / (float) population);
            return new Swatch(Unpack(Pack(rr, gg, bb)), population);
        }
    }
}
