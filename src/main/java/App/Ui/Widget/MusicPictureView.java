package App.Ui.Widget;

import Animation.AnimationUtils;
import Animation.Animator;
import Animation.FloatEvaluator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 专辑图片视图
 * <p>
 * Draws the cover as a rounded square, centred and cropped, with a soft shadow around it. Its side
 * is the view's shorter side times the view scale. While paused the cover shrinks to a smaller
 * size, and it grows back when playing; the change is animated. Without a picture a plain square
 * is drawn.
 */
public class MusicPictureView extends View {

    public static final int ShowState_Play = 0;
    public static final int ShowState_Pause = 1;

    /** 暂停时相对于播放时的大小 */
    private static final float PauseScale = 0.8f;
    /** 圆角半径占边长比例 */
    private static final float RadiusPercent = 0.06f;
    /** 阴影长度占边长比例 */
    private static final float ShadowPercent = 0.06f;
    private static final int AnimationDuration = 400;
    private static final int PlaceholderColor = 0x33FFFFFF;

    private float ViewScale = 1.0f;
    private int ShowState = ShowState_Play;

    private Bitmap Image;
    private BitmapShader ImageShader;
    private final Matrix ShaderMatrix = new Matrix();
    private final Paint Paint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG | android.graphics.Paint.FILTER_BITMAP_FLAG);
    private final RectF ImageRect = new RectF();
    private final ShadowUtil ShadowUtil = new ShadowUtil();

    private final Animator AnimatorForState = new Animator();
    private final FloatEvaluator StateScale = new FloatEvaluator();

    public MusicPictureView(Context context) {
        this(context, null);
    }

    public MusicPictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MusicPictureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        StateScale.CurrentValue = 1.0f;
        StateScale.Of(1.0f, 1.0f);
        AnimatorForState.IsRunning = false;
        setClickable(true);
    }

    /**
     * @param Scale the cover's side as a part of the view's shorter side, 0..1
     */
    public void SetViewScale(float Scale) {
        ViewScale = Scale;
        postInvalidate();
    }

    /**
     * A null bitmap draws the plain square. May be called from any thread.
     */
    public void SetImageBitmap(Bitmap Bitmap) {
        synchronized (ShaderMatrix) {
            Image = Bitmap;
            ImageShader = (Bitmap == null || Bitmap.isRecycled()) ? null
                    : new BitmapShader(Bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        postInvalidate();
    }

    /**
     * @param State ShowState_Play (0) or ShowState_Pause (1); other values are ignored
     */
    public void SetShowState(int State) {
        if (State != ShowState_Play && State != ShowState_Pause) {
            return;
        }
        synchronized (AnimatorForState) {
            if (State == ShowState) {
                return;
            }
            ShowState = State;
            StateScale.Of(State == ShowState_Play ? 1.0f : PauseScale);
            AnimatorForState.SetFrameCountAnimator(AnimationDuration, AnimationUtils.RefreshRate);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean Running;
        float Scale;
        synchronized (AnimatorForState) {
            Running = AnimatorForState.IsRunning;
            if (Running) {
                AnimatorForState.Run();
                StateScale.Evaluate(AnimatorForState.AnimationProgress);
            }
            Scale = StateScale.CurrentValue;
        }

        final int Width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int Height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float FullSide = Math.min(Width, Height) * ViewScale;
        final float Side = FullSide * Scale;
        if (Side <= 0) {
            return;
        }
        final float Left = getPaddingLeft() + (Width - Side) / 2f;
        final float Top = getPaddingTop() + (Height - Side) / 2f;
        final float Radius = FullSide * RadiusPercent;
        final float ShadowLength = FullSide * ShadowPercent;

        // The shadow band lies outside the cover, its inner edge on the cover's rounded corners.
        ShadowUtil.Set(ShadowLength, Radius);
        int Save = canvas.save();
        canvas.translate(Left - ShadowLength, Top - ShadowLength);
        ShadowUtil.Draw(canvas, Side + ShadowLength * 2, Side + ShadowLength * 2);
        canvas.restoreToCount(Save);

        ImageRect.set(Left, Top, Left + Side, Top + Side);
        synchronized (ShaderMatrix) {
            if (ImageShader != null && !Image.isRecycled()) {
                // Centre crop: the shorter side of the bitmap fills the square.
                float BitmapScale = Side / Math.min(Image.getWidth(), Image.getHeight());
                ShaderMatrix.setScale(BitmapScale, BitmapScale);
                ShaderMatrix.postTranslate(Left + (Side - Image.getWidth() * BitmapScale) / 2f,
                        Top + (Side - Image.getHeight() * BitmapScale) / 2f);
                ImageShader.setLocalMatrix(ShaderMatrix);
                Paint.setShader(ImageShader);
                Paint.setColor(0xFFFFFFFF);
            } else {
                Paint.setShader(null);
                Paint.setColor(PlaceholderColor);
            }
            canvas.drawRoundRect(ImageRect, Radius, Radius, Paint);
        }

        if (Running) {
            postInvalidateOnAnimation();
        }
    }
}
