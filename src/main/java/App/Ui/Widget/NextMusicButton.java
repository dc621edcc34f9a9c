/*
 * Draws a "next track" icon as two rounded triangles side by side and plays a short slide
 * animation each time it is clicked. Each triangle is a filled triangle path plus a rounded bar
 * path drawn at three angles to round its corners. A click configures the shared Animator,
 * requests a redraw and then calls the optional listener. Each onDraw then advances the animator
 * and keeps invalidating while its IsRunning flag is set. A click that arrives during an animation
 * is remembered and replayed once the animation ends. Clicks, draws and UpdateDraw do nothing
 * until Init has set InitTag, and the constructors call Init.
 */
package App.Ui.Widget;

import Animation.AnimationUtils;
import Animation.Animator;
import Animation.NonlinearInterpolator;

import App.Alert;

import UI.Support.PathCompat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class NextMusicButton extends View {

    /**
     * Stays null until the end of Init; the click handler, onDraw and UpdateDraw all test it, so
     * nothing reacts before initialization.
     */
    private String InitTag = null;

    /**
     * May be null, in which case a click only animates.
     */
    private OnClickButtonListener OnClickButtonListener;
    private Context Context;

    boolean Debug = false;
    private int ScreenWidth = 0;
    private int ScreenHeight = 0;

    private int StatusBarHeight = 0;

    private int DefaultWidth = 50;
    private int DefaultHeight = 50;

    private int X = 0;
    private int Y = 0;
    private int Width = 0;
    private int Height = 0;
    /**
     * Opacity from 0 to 255, applied to the paint on every onDraw after the colour is set.
     */
    private int ViewAlpha = 255;

    private volatile boolean IsRunning = false;

    /**
     * Shared by the click path and the draw path; every access in the helper methods synchronizes
     * on this object.
     */
    private Animator AnimatorProgressControl = new Animator();

    /**
     * Passed together with AnimationUtils.RefreshRate to SetFrameCountAnimator when a click starts
     * an animation.
     */
    private int AnimationDuration = 500;

    private int BaseWidth = 1080;

    private float BaseWidthScale = 1.0f;
    private float Density = 1f;

    /**
     * Fraction of the view height used as the bar width; for h = 96, InitTriangle sets Radius to
     * about 25.
     */
    private float RadiusPrecent = 0.26041666f;
    private float Radius = 50;

    /**
     * Rescales a size given for a 1080 px wide screen to the real short side; for example, 54 on a
     * 720 px screen gives 36.
     */
    private float getSizeBasedOn1080p(float ParamSize) {
        float ScaleRate = 1f;
        return (ScreenWidth * (ParamSize / 1080)) * ScaleRate;
    }

    private Paint Paint;

    /**
     * Clamps to the inclusive range; for example, Range(300, 0, 255) returns 255.
     */
    private int Range(int Number, int Min, int Max) {
        return Number < Min ? Min : (Number > Max ? Max : Number);
    }

    /**
     * Adds 0.5 before truncating so the result rounds; 20 dp at density 2.75 gives 55.5, which
     * becomes 55.
     */
    private int DpToPx(Context context, float Size) {
        final float Density = context.getResources().getDisplayMetrics().density;
        return (int) (Size * Density + 0.5f);
    }

    private int DpToPx(final float Density, float Size) {
        return (int) (Size * Density + 0.5f);
    }

    public NextMusicButton(Context context) {
        this(context, null);
    }

    public NextMusicButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each full constructor stores the context and runs the shared setup, so an inflated view is
     * already initialized.
     */
    public NextMusicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context = context;
        InitNextMusicButton();
    }


    public NextMusicButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Context = context;
        InitNextMusicButton();
    }

    private int TouchSlop;
    private int LeftPadding;
    private int RightPadding;
    private NonlinearInterpolator Interpolator;
    /**
     * Reads the touch slop, creates the interpolator that CalculationAnimation applies on every
     * frame, and converts 20 dp paddings using the screen density. It then runs Init if that has
     * not happened yet.
     */
    private void InitNextMusicButton()
    {
        if (Context == null) {
            Context = getContext();
        }

        final ViewConfiguration viewConfiguration = ViewConfiguration.get(Context);
        TouchSlop = viewConfiguration.getScaledTouchSlop();

        Interpolator = new NonlinearInterpolator(1);
        Density = getResources().getDisplayMetrics().density;
        LeftPadding = DpToPx(Density, 20);
        RightPadding = DpToPx(Density, 20);

        // 特殊情况初始化
        {
            // The InitTag test keeps Init from running twice.
            if (InitTag == null && Context != null) {
                this.Init();
            }
        }
    }


    // Life Cycle 1

    public boolean IsInit() {
        return InitTag != null;
    }

    /**
     * BaseWidth becomes the screen's short side in Init, so a ratio of 0.1 on a 1080 px screen
     * gives 108.
     */
    public float getSizeFromScreenRatio(float Size) {
        return (BaseWidth * BaseWidthScale) * Size;
    }

    /**
     * Init must finish before the view reacts to clicks or draws, so InitTag is assigned only as
     * its last step.
     */
    private void Init() {

        // 获得屏幕宽度
        {
            WindowManager wm = (WindowManager)Context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);

            ScreenWidth = point.x;
            ScreenHeight = point.y;

            // Taking the min and max makes the width the short side in either orientation; a 2400
            // x 1080 landscape size gives width 1080 and height 2400.
            ScreenWidth = Math.min(point.x, point.y);
            ScreenHeight = Math.max(point.x, point.y);

            BaseWidth = ScreenWidth;
            this.CanvasWidth = ScreenWidth;
            this.CanvasHeight = ScreenHeight;
        }

        // 获取状态栏高度
        {
            final Resources resources = Context.getResources();
            final int ResourceId =
                    resources.getIdentifier("status_bar_height", "dimen", "android");

            // getIdentifier returns 0 when the resource does not exist, so -1 marks that the
            // fallback is needed.
            if (ResourceId > 0) {
                StatusBarHeight = resources.getDimensionPixelSize(ResourceId);
            } else {
                StatusBarHeight = -1;
            }

            if (StatusBarHeight == -1) {
                final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                final int fullWidth = displayMetrics.widthPixels;
                final int fullHeight = displayMetrics.heightPixels;

                // The fallback takes the real screen height minus the larger display-metrics
                // dimension; 2400 real against 2320 reported gives 80.
                StatusBarHeight = ScreenHeight - Math.max(fullWidth, fullHeight);
            }
        }

        // Init
        {
            // The 50 px defaults apply only until onMeasure writes the measured size.
            if (this.Width <= 0)
                this.Width = this.DefaultWidth;

            if (this.Height <= 0)
                this.Height = this.DefaultHeight;

            if (this.X <= 0)
                this.X = 0;

            // An unset Y defaults to just below the status bar.
            if (this.Y <= 0)
                this.Y = StatusBarHeight;

            this.Paint = new Paint();
            Paint.setAntiAlias(true);

            Paint.setARGB(255, 255, 220, 175);
            Paint.setAlpha(255);



            // 设置点击事件
            this.setOnClickListener(new NextMusicButton.OnClickListener());

            // Setting the tag last opens every InitTag guard only after the paint and the click
            // listener exist.
            InitTag = TAG;
        }
    }


    // Life Cycle 2

    private void GetRefreshRate() {
        // getDisplay returns null while the view is detached, which is why this runs from
        // onAttachedToWindow.
        AnimationUtils.getRefreshRate(this.getDisplay());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GetRefreshRate();
    }

    // Life Cycle 3

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The paths depend on the height, so they are rebuilt whenever the size changes.
        this.InitTriangle(w, h);
    }

    // Life Cycle 4

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = GetSizeFromMeasureSpec(DefaultWidth, widthMeasureSpec);
        int height = GetSizeFromMeasureSpec(DefaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
        this.Width = width;
        this.Height = height;

        this.InitTriangle(width, height);
    }


    /**
     * With AT_MOST the default is capped by the given size, with EXACTLY the given size wins, and
     * otherwise the default is used. For example, a default of 50 under AT_MOST 40 gives 40, and
     * under AT_MOST 200 gives 50.
     */
    private int GetSizeFromMeasureSpec(int DefaultSize, int MeasureSpecSize) {
        final int mode = MeasureSpec.getMode(MeasureSpecSize);
        final int size = MeasureSpec.getSize(MeasureSpecSize);
        switch(mode) {
            case MeasureSpec.AT_MOST:
                return Math.min(DefaultSize, size);
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.UNSPECIFIED:
            default:
                return DefaultSize;
        }
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent KeyEvent) {

        // Returning false leaves every key event unconsumed.
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent MotionEvent) {
        return super.onTouchEvent(MotionEvent);
    }

    /**
     * A listener exception is caught and shown as an alert instead of propagating out of the
     * click.
     */
    private void HandleOnClickButton() {
        try {
            if (this.OnClickButtonListener != null) {
                this.OnClickButtonListener.OnClick(this);
            }
        } catch (Exception e) {
            Alert.showAlertMessage(getContext(), "点击下一首按钮出错：" + e.toString());
        }
    }

    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The animation is configured and a redraw requested before the listener runs, so the
            // animation starts even if the callback throws.
            if (InitTag != null) {
                Click();
                postInvalidate();
                HandleOnClickButton();
            }
        }
    }

    public void SetOnClickButtonListener(OnClickButtonListener OnClickButtonListener) {
        this.OnClickButtonListener = OnClickButtonListener;
    }

    public interface OnClickButtonListener {
        void OnClick(View v);
    }


    /////////////////////////////////////////////////////////////////////////////////////////

    private Path Path,  TrianglePath;
    private float TriangleWidth;

    /**
     * Path becomes a vertical capsule Radius wide and h tall: two circles of diameter Radius at
     * the top and bottom joined by a rectangle between their centres. TrianglePath is the fill
     * between the capsule cap centres and the tip. For h = 96 (Radius 25, R 12.5), the triangle
     * runs from (12.5, 12.5) to (71, 48) to (12.5, 83.5).
     */
    private void InitTriangle(float w, float h) {
        float HalfHeight = h * 0.5f;

        Radius = h * RadiusPrecent;
        float R = Radius * 0.5f;

        if (Path == null)
            Path  = new Path();
        Path.reset();
        PathCompat.addArc(Path, 0, 0, Radius, Radius, 0, 360);
        PathCompat.addArc(Path, 0, h - Radius, Radius, h, 0, 360);
        Path.addRect(0, R, Radius, h - R, android.graphics.Path.Direction.CW);

        if (TrianglePath == null)
            TrianglePath  = new Path();

        TrianglePath.reset();
        TrianglePath.moveTo(R, R);
        TrianglePath.lineTo(h - Radius, HalfHeight);
        TrianglePath.lineTo(R, h - R);
        TrianglePath.close();

    }

    /**
     * Draws the capsule once as the left edge, rotates -60 degrees about the top cap centre for
     * the upper edge, then rotates a further -60 degrees about a lower pivot for the lower edge.
     * It restores the canvas before filling the triangle, so the rounded bars soften its corners.
     */
    private void DrawTriangle(Canvas canvas, float w, float h, float Radius) {
        if (Path != null && TrianglePath != null) {
            float HalfW = w * 1.0f;
            float R = Radius * 0.5f;
            canvas.drawPath(Path, Paint);

            int Count = canvas.save();
            canvas.rotate(-60, R, R);
            canvas.drawPath(Path, Paint);
            // w times sqrt(3)/2 is the height of an equilateral triangle with side w; for w = 96
            // this is about 83.14, leaving a MiddleLineLength of about 12.86.
            float UnitLength2TriangleMiddleLineLength = (float) (Math.sqrt(3) * HalfW * 0.5f);
            float MiddleLineLength = HalfW - UnitLength2TriangleMiddleLineLength;
            canvas.rotate(-60, R, h - MiddleLineLength);
            canvas.drawPath(Path, Paint);
            canvas.restoreToCount(Count);


            canvas.drawPath(TrianglePath, Paint);
        }
    }


    private int CanvasWidth;
    private int CanvasHeight;
    private int OldCanvasWidth;
    private int OldCanvasHeight;


    /**
     * Runs under the animator lock because onDraw reads and advances the same object.
     */
    private void CalculationAnimatorProgressControl() {
        synchronized (this.AnimatorProgressControl) {
            this.AnimatorProgressControl.SetFrameCountAnimator(AnimationDuration, AnimationUtils.RefreshRate);
        }

    }

    private boolean IsAnimationRunning() {
        synchronized (this.AnimatorProgressControl) {
            if (AnimatorProgressControl.IsRunning)
                return true;


            return false;
        }
    }

    /**
     * Advances the animator by one step per drawn frame and then replaces the progress with its
     * interpolated value, but only while the animator reports that it is running.
     */
    private void CalculationAnimation() {

        synchronized (this.AnimatorProgressControl) {
            if (AnimatorProgressControl.IsRunning) {

                this.AnimatorProgressControl.Run();
                this.AnimatorProgressControl.OverlayAnimationProgressFromNonlinearInterpolator(this.Interpolator);
            }
        }

    }

    /**
     * Any number of clicks during one animation collapse into a single queued replay.
     */
    private boolean DownAgain = false;
    private void Click() {
        if (IsAnimationRunning()) {
            DownAgain = true;
            return;
        }

        DownAgain = false;
        CalculationAnimatorProgressControl();
    }



    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);


        try {
            // The animator advances before the init and null checks, so every onDraw call counts
            // as one frame.
            CalculationAnimation();

            if (canvas == null || this.InitTag == null)
                return;


            if (Debug)
                canvas.drawColor(0xFFFF8888);


            this.CanvasWidth = canvas.getWidth();
            this.CanvasHeight = canvas.getHeight();


            float W = CanvasWidth * 1.0f;
            float H = CanvasHeight * 1.0f;
            float HalfW = W * 0.5f;
            float HalfH = H * 0.5f;

            {
               // The paths are rebuilt only when the canvas size changes or they do not exist yet.
               if (this.CanvasWidth != this.OldCanvasWidth
                       || this.CanvasHeight != this.OldCanvasHeight) {
                   this.OldCanvasWidth = this.CanvasWidth;
                   this.OldCanvasHeight = this.CanvasHeight;

                   InitTriangle(W, H);
               } else {
                  if (Path == null) {
                      InitTriangle(W, H);
                  }
               }
            }

            float UnitLength2TriangleMiddleLineLength = (float) (Math.sqrt(3) * W * 0.5f);
            float MiddleLineLength = W - UnitLength2TriangleMiddleLineLength;
            // NewW is the horizontal step between neighbouring triangles; for W = 96 it is about
            // 83.14.
            float NewW = W - MiddleLineLength;

            // 画布透明度
            Paint.setColor(Color);
            Paint.setAlpha(ViewAlpha);

            int SaveCount = canvas.save();

            // The shift plus the half scale around the left middle fit two triangles spaced NewW
            // apart into the canvas.
            canvas.translate(MiddleLineLength * 0.5f, 0);
            canvas.scale(0.5f, 0.5f, 0, HalfH);

            // At progress p, the first triangle grows from scale 0 at -NewW/2 to full size at 0,
            // the second slides from 0 to NewW, and the third moves from NewW to 1.5 NewW while
            // shrinking to 0. With NewW 83.14 and p 0.5, the x positions are -20.79, 41.57 and
            // 103.93. At p 1 the layout matches the resting pair.
            if (AnimatorProgressControl.IsRunning) {


                float Progress =
                        AnimatorProgressControl.AnimationProgress;

                // 动画中：第一个三角形放大进入，中间的平移，最后一个缩小移出
                for (int i = 0; i < 3; i++) {
                    float X = 0;
                    float Scale = Progress;

                    if (i == 0) {
                        float Percent = Progress;
                        float Number = NewW * 0.5f;

                        X = -Number + (Number * Percent);
                    } else if (i == 1)  {
                        float Percent = Progress;
                        X = NewW * Percent;
                        Scale = 1.0f;
                    } else  {
                        float Percent = Progress;
                        float Number = NewW * 0.5f;

                        X = NewW +  Number * Percent;
                        Scale = 1.0f - Progress;
                    }

                    int Count = canvas.save();

                    canvas.translate(X, 0);

                    canvas.scale(Scale, Scale, HalfW, HalfH);

                    DrawTriangle(canvas, CanvasWidth, CanvasHeight, Radius);

                    canvas.restoreToCount(Count);
                }
            } else {
                // At rest, two full-size triangles are drawn at x 0 and NewW.
                for (int i = 0; i < 2; i++) {
                    float X =  i * NewW;

                    int Count = canvas.save();

                    canvas.translate(X, 0);

                    DrawTriangle(canvas, CanvasWidth, CanvasHeight, Radius);

                    canvas.restoreToCount(Count);


                }
            }

            canvas.restoreToCount(SaveCount);


            // Invalidating keeps frames coming while the animation runs; once it stops, a queued
            // click starts the next run.
            if (IsAnimationRunning()) {
                this.invalidate();
            } else {
                if (DownAgain) {
                    this.Click();
                    this.invalidate();
                }
            }

        } catch (Exception ignored) {

        }

    }


    /**
     * The comparison happens before clamping, so a negative size is stored as 0 and triggers a
     * redraw.
     */
    public void SetPadding(int Size) {
        final int OldLeftPadding = LeftPadding;
        final int OldRightPadding = RightPadding;
        if (OldLeftPadding != Size || OldRightPadding != Size) {
            Size = Math.max(0, Size);
            LeftPadding = Size;
            RightPadding = Size;

            this.UpdateDraw();
        }
    }

    /**
     * The opacity is clamped to 0..255 before it is stored; 300 becomes 255.
     */
    public void SetAlpha(int opacity) {
        final int OldOpacity = ViewAlpha;
        if (OldOpacity != opacity) {
            opacity = Math.max(0, Math.min(255, opacity));
            ViewAlpha = opacity;
            this.UpdateDraw();
        }
    }

    /**
     * Defaults to opaque white; the alpha channel of any colour set here is replaced by ViewAlpha
     * in onDraw.
     */
    private int Color = 0xFFFFFFFF;
    public void SetColor(int color) {
        if (this.Color != color) {
            this.Color = color;
            this.UpdateDraw();
        }
    }

    /**
     * postInvalidate is used so that setters may be called from threads other than the UI thread;
     * nothing is posted before Init.
     */
    public void UpdateDraw() {
        if (this.InitTag != null) {
            this.postInvalidate();
        }
    }



    /////////////////////////////////////////////////////////////////////////////////////////


    private static final String TAG = "NextMusicButton";
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }



}
