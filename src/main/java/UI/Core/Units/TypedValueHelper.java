package UI.Core.Units;

import android.content.Context;

/**
 * 尺寸单位换算 (dp -> px)
 */
public class TypedValueHelper {

    /**
     * Converts with the density of the given context and rounds to the nearest pixel: 24 dp at
     * density 3.0 gives 72 px.
     */
    public static int dp2px(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
