/*
 * FrameLayout that fills its whole canvas with one color and can animate from one color to
 * another. A color change records start and end colors. Start arms a frame-count Animator and
 * invalidates the view; each onDraw then advances the Animator, passes its progress through
 * SpringAnimation.GetInterpolation, blends the two colors in linear light and paints the result,
 * with the mask color on top when it is nonzero. onDraw keeps invalidating while the Animator
 * runs, so the animation drives itself frame by frame until it ends.
 */
package UI.ActivityPage;

import Animation.AnimationUtils;
import Animation.Animator;
import Animation.SpringAnimation;

import UI.Support.ViewCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * ActivityPage 页面可以渲染颜色的根布局
 */
public class ActivityPageRootView extends FrameLayout {
    private int StartColor;
    private int EndColor;
    /**
     * Color painted on each draw; SetColor treats zero as nothing shown yet.
     */
    private int currentColor;
    private Paint paint = new Paint();
    /**
     * Passed with AnimationUtils.RefreshRate to SetFrameCountAnimator each time Start runs.
     */
    private int Duration = 1000;
    private Animator animator = new Animator();
    private SpringAnimation SpringAnimation = new SpringAnimation();

    /**
     * Painted over the base color on every draw unless zero; SetMask replaces it.
     */
    private int DarkMask = 0x2E2E2E2E;

    public ActivityPageRootView(Context Context) {
        this(Context, null);
    }

    public ActivityPageRootView(Context Context, AttributeSet AttributeSet) {
        this(Context, AttributeSet, 0);
    }

    public ActivityPageRootView(Context Context, AttributeSet AttributeSet, int DefaultStyle) {
        super(Context, AttributeSet, DefaultStyle);
        Init();
    }

    public ActivityPageRootView(Context Context, AttributeSet AttributeSet, int DefaultStyle, int DefaultStyleResources) {
        super(Context, AttributeSet, DefaultStyle, DefaultStyleResources);
        Init();
    }

    private void Init() {
        // Spring parameters are assigned before Init is called on the spring, and they shape the
        // progress curve that drawColor uses.
        SpringAnimation.AllowsOverdamping = true;
        SpringAnimation.Damping = 160;
        SpringAnimation.Stiffness = 1000;
        SpringAnimation.Mass = 3;
        SpringAnimation.Init();

        paint.setAntiAlias(true);
        ViewCompat.setFitsSystemWindows(this, true);
        // A FrameLayout skips onDraw by default; clearing will-not-draw lets onDraw run so the
        // color gets painted.
        setWillNotDraw(false);
    }

    public void SetMask(final int Mask) {
        DarkMask = Mask;
    }

    /**
     * Jumps to a color without animating: start, end and current all match, and a redraw is
     * scheduled.
     */
    public void ResetColor(final int Color) {
        StartColor = Color;
        EndColor = Color;
        currentColor = Color;
        postInvalidate();
    }

    public void SetStartColor(final int Color) {
        StartColor = Color;
    }

    /**
     * Sets both ends explicitly and shows the start color until Start is called.
     */
    public void SetColor(final int StartColor, final int EndColor) {
        this.StartColor = StartColor;
        this.EndColor = EndColor;
        this.currentColor = StartColor;
    }

    public void SetColor(final int Color) {
        // The new blend starts from the color on screen, so an interrupted animation continues
        // from where it was. When nothing has been shown yet (zero), it starts from the previous
        // end color instead. Example: halfway from red to blue, SetColor(green) blends from that
        // purple to green.
        if (currentColor != 0) {
            StartColor = currentColor;
        } else {
            StartColor = EndColor;
        }
        EndColor = Color;
        currentColor = StartColor;
    }

    /**
     * Retargets from the current color, then runs the animation.
     */
    public void AnimateColor(int Color) {
        SetColor(Color);
        Start();
    }

    /**
     * Plain per-channel linear blend in gamma space, clamped to 0..255 so fractions outside 0..1
     * stay valid. Example: Precent 0.5 from 0xFF000000 to 0xFFFFFFFF gives 0 + 255*0.5 = 127.5,
     * truncated to 127 in each color channel.
     */
    public static int GetSmoothColor0(final float Precent, final int OriginalColor, final int TargetColor) {
        int OriginalColorA = OriginalColor >>> 24;
        int OriginalColorR = (OriginalColor >> 16) & 0xFF;
        int OriginalColorG = (OriginalColor >> 8) & 0xFF;
        int OriginalColorB = OriginalColor & 0xFF;

        int TargetColorA = TargetColor >>> 24;
        int TargetColorR = (TargetColor >> 16) & 0xFF;
        int TargetColorG = (TargetColor >> 8) & 0xFF;
        int TargetColorB = TargetColor & 0xFF;

        int AlphaDifference = TargetColorA - OriginalColorA;
        int RedDifference = TargetColorR - OriginalColorR;
        int BlueDifference = TargetColorB - OriginalColorB;
        int GreenDifference = TargetColorG - OriginalColorG;

        int ResultColorA = Math.min(255, Math.max(0, (int) (OriginalColorA + (AlphaDifference * Precent))));
        int ResultColorR = Math.min(255, Math.max(0, (int) (OriginalColorR + (RedDifference * Precent))));
        int ResultColorG = Math.min(255, Math.max(0, (int) (OriginalColorG + (GreenDifference * Precent))));
        int ResultColorB = Math.min(255, Math.max(0, (int) (OriginalColorB + (BlueDifference * Precent))));

        return Color.argb(ResultColorA, ResultColorR, ResultColorG, ResultColorB);
    }


    //转换为浮点数，并归一化到0到1的范围
    //从ARGB格式转换为颜色分量
    //从Gamma空间转换到线性空间
    //线性插值计算
    //从线性空间转换回Gamma空间
    //从颜色分量转换回ARGB格式
    public static int GetSmoothColor(float Fraction, int StartValue, int EndValue) {
        // Channels are masked after shifting, so alpha reads as 0..255 even when the sign bit is
        // set.
        float StartA = ((StartValue >> 24) & 0xff) / 255.0f;
        float StartR = ((StartValue >> 16) & 0xff) / 255.0f;
        float StartG = ((StartValue >> 8) & 0xff) / 255.0f;
        float StartB = ((StartValue) & 0xff) / 255.0f;
        float EndA = ((EndValue >> 24) & 0xff) / 255.0f;
        float EndR = ((EndValue >> 16) & 0xff) / 255.0f;
        float EndG = ((EndValue >> 8) & 0xff) / 255.0f;
        float EndB = ((EndValue) & 0xff) / 255.0f;
        // convert from sRGB to linear
        StartR = (float) Math.pow(StartR, 2.2);
        StartG = (float) Math.pow(StartG, 2.2);
        StartB = (float) Math.pow(StartB, 2.2);
        EndR = (float) Math.pow(EndR, 2.2);
        EndG = (float) Math.pow(EndG, 2.2);
        EndB = (float) Math.pow(EndB, 2.2);
        // compute the interpolated color in linear space
        float A = StartA + Fraction * (EndA - StartA);
        float R = StartR + Fraction * (EndR - StartR);
        float G = StartG + Fraction * (EndG - StartG);
        float B = StartB + Fraction * (EndB - StartB);
        // convert back to sRGB in the [0..255] range
        A = A * 255.0f;
        R = (float) Math.pow(R, 1.0 / 2.2) * 255.0f;
        G = (float) Math.pow(G, 1.0 / 2.2) * 255.0f;
        B = (float) Math.pow(B, 1.0 / 2.2) * 255.0f;
        // Shifting round(A) into the top byte can give a negative int, which is the normal form of
        // an ARGB color with high alpha.
        return Math.round(A) << 24 | Math.round(R) << 16 | Math.round(G) << 8 | Math.round(B);
    }

    public void Start() {
        // Arms the animator for Duration at the shared refresh rate; the invalidate triggers the
        // first onDraw, which keeps the following frames coming.
        animator.SetFrameCountAnimator(Duration, AnimationUtils.RefreshRate);
        postInvalidate();
    }

    private void RunAnimation() {
        // Advances one frame only while running, so after the end currentColor keeps its last
        // blended value.
        if (animator.IsRunning) {
            animator.Run();
        }
    }

    private void drawColor(Canvas canvas) {
        // With both colors zero nothing is painted, not even the mask.
        if (StartColor == 0 && EndColor == 0) {
            return;
        }
        int right = canvas.getWidth();
        int bottom = canvas.getHeight();
        // Outside an animation the last currentColor is painted again unchanged.
        if (animator.IsRunning) {
            //应用样条动画中的阻尼函数并计算出指定的动画进度当前的值
            float AnimationFraction = (float) SpringAnimation.GetInterpolation(animator.AnimationProgress);
            //使用Lerp数学缓和方式获取平滑颜色值
            currentColor = GetSmoothColor(AnimationFraction, StartColor, EndColor);
        }
        paint.setColor(currentColor);
        canvas.drawRect(0, 0, right, bottom, paint);
        if (DarkMask != 0) {
            paint.setColor(DarkMask);
            canvas.drawRect(0, 0, right, bottom, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Guards against a null canvas before any drawing work.
        if (canvas == null) {
            return;
        }
        // Any exception during a frame is swallowed, so that frame skips drawing instead of
        // propagating the error.
        try {
            //更新动画进度数值 进行逐帧动画计算
            RunAnimation();
            //绘制渐变色
            drawColor(canvas);
            // Requests the next frame only while running; once the animator stops, the view no
            // longer redraws itself.
            if (animator.IsRunning()) {
                invalidate();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
