/*
 * Holds one lazily created shared object that, on Android 12 (API level S) and later, owns a
 * BlurRenderEffectHelper built with a fixed radius and forwards blur-mode requests to it. On older
 * versions the helper stays null.
 */
package Lyrics.View;

import UI.Core.Graphics.BlurRenderEffectHelper;

import android.content.Context;
import android.graphics.RenderEffect;
import android.os.Build;

public class BlurEffect {

    private static final float BLUR_RADIUS = 8f;

    private static final Class<BlurEffect> CLASS = BlurEffect.class;

    private static BlurEffect instance;

    private BlurRenderEffectHelper BlurRenderEffectHelper;

    /**
     * With a null context, returns whatever instance already exists, which is null until the first
     * call with a non-null context.
     */
    public static BlurEffect getInstance(Context context) {
        if (instance == null && context != null) {
            synchronized (CLASS) {
                instance = new BlurEffect(context);
            }
        }
        return instance;
    }

    private BlurEffect(Context context) {
        if (this.available()) {
            this.BlurRenderEffectHelper = new BlurRenderEffectHelper(context, BLUR_RADIUS);
        }
    }

    public boolean available() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public BlurRenderEffectHelper getBlurRenderEffectHelper() {
        return BlurRenderEffectHelper;
    }

    /**
     * Call only when available() is true, because the helper is created only then. The int mode is
     * passed through and the helper's RenderEffect is returned.
     */
    public RenderEffect enumerate(int BlurMode) {
        return this.BlurRenderEffectHelper.enumerate(BlurMode);
    }

}
