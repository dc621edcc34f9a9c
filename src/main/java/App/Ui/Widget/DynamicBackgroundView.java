/*
 * Shows a blurred, downscaled copy of the latest image filling the view, with a translucent black
 * layer on top, and cross-fades over 500 ms when a new image replaces an existing one. setImage
 * prepares nextBitmap and either shows it at once or starts the shared ValueAnimator. Its update
 * listener moves the two alphas, and its end listener promotes nextBitmap to currentBitmap. Bitmap
 * and alpha fields are read and written under lock, so setImage, the animator callbacks and onDraw
 * see consistent pairs.
 */
package App.Ui.Widget;

import Util.BitmapUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class DynamicBackgroundView extends View {

    private Paint paint;

    /**
     * currentBitmap is the image on screen; nextBitmap is non-null only while a cross-fade is
     * pending or running.
     */
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    private int currentAlpha = 255;
    private int nextAlpha = 0;
    private final Object lock = new Object();


    private PorterDuffXfermode darkenPorterDuffXfermode;
    private ValueAnimator animator;

    private Bitmap displayBuffer;

    public DynamicBackgroundView(Context context) {
        super(context);
        setup();
    }

    public DynamicBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public DynamicBackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }





    private void setup() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        darkenPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
  }

    public void setImage(Bitmap newBitmap) {
        synchronized (lock) {
            // 检查当前是否有动画在运行
            boolean isAnimating = animator != null && animator.isRunning();
            if (isAnimating) {
                // Cancelling fires onAnimationCancel, which runs the end logic and promotes the
                // half-faded nextBitmap; the lock is reentrant, so this nested entry on the same
                // thread does not block.
                animator.cancel();
            }
            // After a cancel this is already null; otherwise a pending bitmap is recycled before
            // being replaced.
            if (nextBitmap != null) {
                nextBitmap.recycle();
                nextBitmap = null;
            }
            nextBitmap = processBitmap(newBitmap);
            // The first image appears immediately, without fading.
            if (currentBitmap == null) {
                currentBitmap = nextBitmap;
                nextBitmap = null;
                postInvalidate();
            } else {
                startAnimation();
            }
        }
    }

    private void startAnimation() {
         this.currentAlpha = 255;
        this.nextAlpha = 0;
        // The animator and its listeners are created once and reused by every later start.
        if (this.animator == null) {
            this.animator = ValueAnimator.ofFloat(0f, 1f); // 0→1的归一化进度
            this.animator.setDuration(500);
            this.animator.addUpdateListener(animation -> {
                float progress = (float) animation.getAnimatedValue();
                synchronized (lock) {
                    // E.g. progress 0.4 gives currentAlpha 153 and nextAlpha 102.
                    this.currentAlpha = (int) ((1 - progress) * 255);
                    this.nextAlpha = (int) (255 * progress);
                }
                this.postInvalidate();
            });
            this.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    synchronized (lock) {
                        // This guard makes the promotion happen once, even though both the cancel
                        // and end callbacks reach here.
                        if (nextBitmap == null) {
                            return;
                        }
                        if (currentBitmap != null) {
                            currentBitmap.recycle();
                        }
                        currentBitmap = nextBitmap;
                        nextBitmap = null;
                        currentAlpha = 255;
                        nextAlpha = 0;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }
            });
        }
        this.animator.start();
    }

    public void resume() {
    }

    public void pause() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }




    @Override
    protected void onDraw(Canvas canvas) {
        float vw = canvas.getWidth();
        float vh = canvas.getHeight();
        float centerX = canvas.getWidth() >> 1;
        float centerY = canvas.getHeight() >> 1;

        synchronized (lock) {
            // While nextBitmap exists, both images are drawn with the old one first, so the new
            // one fades in on top.
            if (nextBitmap != null) {
                // 动画进行中
                drawBitmap(canvas, currentBitmap, centerX, centerY, currentAlpha);
                drawBitmap(canvas, nextBitmap, centerX, centerY, nextAlpha);
            } else if (currentBitmap != null) {
                // 静止状态
                drawBitmap(canvas, currentBitmap, centerX, centerY, 255);
            }


            int scene = canvas.save();
            // A translucent black layer is drawn over the whole view on every frame.
            paint.setColor(0x2F000000);
            canvas.drawRect(0, 0, vw, vh, paint);
            canvas.restoreToCount(scene);
        }
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, float centerX, float centerY, int alpha) {
        if (bitmap == null || bitmap.isRecycled()) return;

        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float scale = getScale(canvas.getWidth(), canvas.getHeight(), bw, bh);
        // Offsetting by half the bitmap size centres it; the canvas scale around the centre then
        // enlarges it.
        float drawX = centerX - (bitmap.getWidth() >> 1);
                float drawY = centerY - (bitmap.getHeight() >> 1);

        int scene = canvas.save();
        // 绘制前缩放画布
        canvas.scale(scale, scale, centerX, centerY);
        // Paint alpha is restored so later draws with the shared paint are unaffected.
        int prevAlpha = paint.getAlpha();
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, drawX, drawY, paint);
        paint.setAlpha(prevAlpha);
        canvas.restoreToCount(scene);

    }

    private Bitmap processBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Bitmap defaultBitmap = createDefaultBitmap();
            // A null input yields a blurred solid grey placeholder, and the temporary source is
            // recycled after blurring.
            Bitmap displayBuffer = BitmapUtil.blurFromRenderScript(getContext(), defaultBitmap, 25, false);
            defaultBitmap.recycle();
            return displayBuffer;
        }

        // The input is downscaled before blurring, and the scaled bitmap is recycled once the blur
        // result exists.
        Bitmap scaledInput = BitmapUtil.getScaleBitmap(bitmap, 128);
        if (scaledInput == null || scaledInput.isRecycled()) {
            scaledInput = createDefaultBitmap();
        }

        Bitmap blurredBitmap = BitmapUtil.blurFromRenderScript(getContext(), scaledInput, 25, false);
        if (scaledInput != null && !scaledInput.isRecycled()) {
            scaledInput.recycle();
        }
        return blurredBitmap;
    }

    private float getScale(float vw, float vh, float bw, float bh) {
        // Cover-style fit: the larger of the two ratios is chosen so the bitmap fills the view and
        // overflow is cropped. E.g. for a 1080x1920 view and a 128x96 bitmap, 128*1920 > 1080*96,
        // so the scale is 1920/96 = 20, giving 2560x1920 centred.
        return (bw * vh) > (vw * bh) ? vh / bh : vw / bw;
    }

    private Bitmap createDefaultBitmap() {
        // A 2x2 opaque grey bitmap used as a placeholder when there is no usable input.
        Bitmap bm = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawColor(0xFF5F5F5F);
        return bm;
    }



}
