/*
 * Builds a table of 256 blur RenderEffects once, in the constructor, with radii scaled linearly
 * from zero up to a maximum converted from dp to pixels. Callers pick an entry by index through
 * enumerate. On Android below S nothing is built and the table stays null. Entries whose creation
 * threw are backfilled from the nearest built neighbour. destroy drops every reference.
 */
package UI.Core.Graphics;

import UI.Core.Units.TypedValueHelper;

import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;

public class BlurRenderEffectHelper {

    /**
     * Holds pixels: both constructors overwrite this 10f with the dp conversion of their radius.
     */
    private float BlurRadius = 10f;
    /**
     * Given in dp and converted to pixels in the constructor.
     */
    private static final float DEFAULT_BLUR_RADIUS = 8f;

    /**
     * Slot i holds a blur of radius i / 255 times BlurRadius, and slot 0 is null.
     */
    private RenderEffect[] BlurEffectArray;

    /**
     * Points to the same object as slot 255 and is assigned only if still null.
     */
    private RenderEffect MaxRadiusBlurEffect;

    public BlurRenderEffectHelper(Context context, float radius) {

        this.BlurRadius = TypedValueHelper.dp2px(context, radius);

        initBlurEffect();
    }

    public BlurRenderEffectHelper(Context context) {
        this(context, DEFAULT_BLUR_RADIUS);
    }

    /**
     * The argument is an index from 0 to 255, not a percent; 0 returns null, and values outside
     * that range throw ArrayIndexOutOfBoundsException.
     */
    public RenderEffect enumerate(final int percentage) {
        return BlurEffectArray[percentage];
    }

    private void initBlurEffect() {

        // RenderEffect exists only from API 31 (S) on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;

        if (BlurEffectArray != null) return;

        // This local shadows the field, so the field is set only after the table is fully built.
        RenderEffect[] BlurEffectArray = new RenderEffect[256];

        // Slot 255 is set here because the halving loop below never reaches it; createBlurEffect
        // returns null instead of throwing.
        BlurEffectArray[255] = createBlurEffect(1F);

        boolean isFail = false;

        // This gives 8, the base-2 logarithm of 256.
        int levels = (int) Math.ceil(Math.log(256) / Math.log(2));

        // Fill the indices by successive halving of the interval, coarse levels first
        for (int level = 0; level < levels; level++) {
            // Example: level 0 has interval 128 and visits only 127; level 1 visits 63 and 191;
            // level 7 visits 0, 2, …, 254. Together they cover 0 to 254 once each.
            int interval = (int) Math.pow(2, levels - level - 1);
            for (int index = interval - 1; index < 256; index += interval * 2) {
                float percentage = (float) index / 255F;
                // Example: index 127 with a BlurRadius of 21px gives about 0.498 and a radius of
                // about 10.46px.
                float radius = percentage * this.BlurRadius;

                if (index <= 0) continue;

                try {
                    BlurEffectArray[index] = RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP);
                } catch (Exception e) {
                    isFail = true;
                    // This break leaves only the inner loop, so finer levels are still tried.
                    break;
                }
            }
        }

        if (isFail) {
            for (int index = 1; index < 256; index++) {
                if (BlurEffectArray[index] == null) {
                    // Example: if 5 is null and both 4 and 6 are built, 4 is copied, because the
                    // left side wins ties.
                    int successfulIndex = findNearestSuccessfulIndex(BlurEffectArray, index);
                    if (successfulIndex != -1) {
                        BlurEffectArray[index] = BlurEffectArray[successfulIndex];
                    }
                }
            }
        }

        // Keeps index 0 meaning no blur; the backfill starts at 1 anyway.
        BlurEffectArray[0] = null;

        if (this.MaxRadiusBlurEffect == null) {
            this.MaxRadiusBlurEffect = BlurEffectArray[255];
        }

        this.BlurEffectArray = BlurEffectArray;
    }

    /**
     * Scans outward one step at a time and returns the closest non-null index, preferring the left
     * side on a tie. Near an edge only the in-bounds side is checked. It returns -1 for a null
     * array, an out-of-range start or an all-null array.
     */
    private int findNearestSuccessfulIndex(final RenderEffect[] effects, final int currentIndex) {
        if (effects == null || currentIndex < 0 || currentIndex >= effects.length) {
            return -1;
        }

        for (int distance = 1; distance < effects.length; distance++) {
            int leftIndex = currentIndex - distance;
            int rightIndex = currentIndex + distance;

            boolean isLeftBounded = leftIndex >= 0;
            boolean isRightBounded = rightIndex < effects.length;

            if (!isLeftBounded || !isRightBounded) {
                if (isLeftBounded && effects[leftIndex] != null) {
                    return leftIndex;
                }
                if (isRightBounded && effects[rightIndex] != null) {
                    return rightIndex;
                }
                continue;
            }

            boolean leftExists = effects[leftIndex] != null;
            boolean rightExists = effects[rightIndex] != null;

            if (leftExists && rightExists) {
                return leftIndex;
            } else if (leftExists) {
                return leftIndex;
            } else if (rightExists) {
                return rightIndex;
            }
        }
        return -1;
    }

    /**
     * Scales a 0–1 fraction to pixels and returns null if creation throws.
     */
    private RenderEffect createBlurEffect(final float percentage) {
        float Radius = percentage * this.BlurRadius;
        try {
            return RenderEffect.createBlurEffect(Radius, Radius, Shader.TileMode.CLAMP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * initBlurEffect is called only from the constructor, so this instance is not rebuilt
     * afterwards.
     */
    public void destroy() {
        if (this.BlurEffectArray != null) {
            for (int i = 0; i < this.BlurEffectArray.length; i++) {
                this.BlurEffectArray[i] = null;
            }
            this.BlurEffectArray = null;
        }
        this.MaxRadiusBlurEffect = null;
    }

}
