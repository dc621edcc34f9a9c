/*
 * Draws a square play/pause toggle that morphs between a right-pointing triangle and two bars, and
 * reports taps to an optional listener. Construction runs InitMusicPlayControlButton, which reads
 * display metrics and then Init, which fixes screen-based sizes, creates the Paint, primes the
 * animator and sets InitFlag last; IsInit, UpdateDraw, the click handler and onDraw all check
 * InitFlag. A tap or SetShowState flips ShowState and reconfigures AnimatorProgressControl. Each
 * onDraw then steps that animator, reads a 0..1 value from FloatEvaluator and rebuilds the shape
 * from it. While the animator runs, onDraw calls invalidate, so frames continue until the animator
 * stops. The animator is shared state guarded by its own monitor.
 */
package App.Ui.Widget;

import Animation.AnimationUtils;
import Animation.Animator;
import Animation.FloatEvaluator;
import Animation.NonlinearInterpolator;

import App.Alert;

import UI.Support.PathCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class MusicPlayControlButton extends View
{
    /**
     * Values accepted by SetShowState; ShowState_Play maps to evaluator value 0 (triangle) and
     * ShowState_Pause to 1 (bars) in CalculationAnimatorProgressControl.
     */
    public static final int ShowState_Play=0;
    public static final int ShowState_Pause=1;

    private int TouchSlop ;

    private OnClickButtonListener OnClickButtonListener;

    /**
     * Passed to the animator each frame in CalculationAnimation to reshape its linear progress
     * before FloatEvaluator consumes it.
     */
    private NonlinearInterpolator Interpolator;

    private Context Context;


    /**
     * The context is stored before initialisation so Init can reach the window service;
     * InitMusicPlayControlButton falls back to getContext only if it is null.
     */
    public MusicPlayControlButton(Context context, AttributeSet attrs, int defStyle,
                                  int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);

        this.Context = context;

    /*
     * 初始化
     */
        InitMusicPlayControlButton();
    }

    public MusicPlayControlButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.Context = context;

    /*
     * 初始化
     */
        InitMusicPlayControlButton();
    }

    /**
     * True only once Init has finished, because InitFlag is assigned as Init's last step.
     */
    public boolean IsInit()
    {
        return InitFlag != null;
    }

    /**
     * Scales a ratio by BaseWidth, which is 1080 until Init replaces it with the screen's short
     * side; with a 720 px short side, 0.3 gives 720 × 1.0 × 0.3 = 216.
     */
    public float getSizeFromScreenRatio(float Size)
    {
        float Result = BaseWidth * BaseWidthScale * Size;

        return Result;
    }

    /**
     * Maps a length designed for a 1080 px wide screen onto this screen's short side: on a 720 px
     * short side, 30 becomes 720 × (30 / 1080) = 20.
     */
    private float getSizeBasedOn1080p(float ParamSize)
    {
        float ScaleRate = 1.0f;

		/*
         * 以1080p作为基准尺寸，按屏幕宽度换算出实际尺寸
         */

        float ScreenMaxSize = ScreenWidth;

        ParamSize = ScreenMaxSize* (ParamSize / 1080.0f) * ScaleRate;

        return ParamSize;
    }

    /**
     * Clamps Number into [Min, Max]; for example Range(5, 0, 3) returns 3 and Range(-1, 0, 3)
     * returns 0.
     */
    private int Range(int Number, int Min, int Max)
    {
        return Number < Min ? Min : (Number > Max ? Max : Number);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 20 dp at
     * density 2.75 is 55.5 and becomes 55 only after truncation of 55.5 + 0.5 = 56.0, i.e. 56.
     */
    private int DpToPx(Context context, float Size)
    {
        final float Density = context.getResources().getDisplayMetrics().density;
        return (int) (Size * Density + 0.5f);
    }

    /**
     * Same rounding as the Context overload, but takes a density already read, so callers avoid a
     * second metrics lookup.
     */
    private int DpToPx(final float Density, float Size)
    {
        return (int) (Size * Density + 0.5f);
    }

    /**
     * Chains to the three-argument constructor with a null attribute set, so every path ends in
     * InitMusicPlayControlButton.
     */
    public MusicPlayControlButton(Context context)
    {
        this(context, null);
    }

    public MusicPlayControlButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Null until Init completes; used everywhere as the "ready to draw and react" flag.
     */
    private String InitFlag = null;

    /**
     * When true, onDraw fills the whole canvas with a solid color to show the view's bounds.
     */
    boolean Debug = false;

    private int ScreenWidth = 0;

    private int ScreenHeight = 0;

    /**
     * Density must be assigned before the two DpToPx calls that use it; Init runs only if it has
     * not run and a context exists.
     */
    private void InitMusicPlayControlButton()
    {
        if ( Context == null )
        {
            Context = getContext ( );
        }

        /*
         * 移动的时候的，检测的手指移动的最小距离
         */
        final ViewConfiguration ViewConfiguration = android.view.ViewConfiguration.get ( Context );

        // Scaled to the device's density by ViewConfiguration.
        TouchSlop = ViewConfiguration.getScaledTouchSlop ( );


        Interpolator = new NonlinearInterpolator ( 1 );

        // Cached here so the paddings below can be converted without another metrics lookup.
        Density = getResources ( ).getDisplayMetrics ( ).density;

        LeftPadding = DpToPx ( Density, 20 );
        RightPadding = DpToPx ( Density, 20 );

        /*
         * 如果没有初始化，则进行初始化操作
         */
        if ( InitFlag == null )
        {
            if ( Context != null )
            {
                Init ( );
            }
        }
    }

    /**
     * Init must run after Context is set; it reads the real display size, which includes system
     * bars, and fills size fields before the Paint and animator are prepared.
     */
    private void Init()
    {
        WindowManager Manager = (WindowManager) Context.getSystemService ( Context.WINDOW_SERVICE );

        Display Display = Manager.getDefaultDisplay ( );

        Point Point = new Point ( );

        Display.getRealSize ( Point );

        // The short side becomes ScreenWidth and the long side ScreenHeight, so a 2400×1080
        // landscape display yields the same values as 1080×2400 portrait.
        ScreenWidth = Point.x;
        ScreenHeight = Point.y;

		/*
         * 以屏幕短边作为宽度，长边作为高度
		 */
        ScreenWidth = Math.min ( Point.x, Point.y );

        ScreenHeight = Math.max ( Point.x, Point.y );

        // From here on getSizeFromScreenRatio scales by the device's short side instead of 1080.
        BaseWidth = ScreenWidth;


        CanvasWidth = ScreenWidth;
        CanvasHeight = ScreenHeight;



        // Non-positive sizes fall back to the 50 px defaults; negative positions are raised to 0.
        if (Width <= 0)
        {
            Width = DefaultWidth;
        }

        if (Height <= 0)
        {
            Height = DefaultHeight;
        }

        if (X <= 0)
        {
            X = 0;
        }

        if (Y <= 0)
        {
            Y = 0;
        }


        Paint = new Paint ( );
        Paint.setAntiAlias ( true );

        // onDraw sets the color to Color and the alpha to ViewAlpha before each path is drawn, so
        // these initial values are replaced on the first frame.
        Paint.setARGB ( 0xFF, 0xFF, 0xDC, 0xAF );
        Paint.setAlpha ( 0xFF );

        // Primes the animator for the starting ShowState so the first onDraw has a configured
        // animator to query.
        CalculationAnimatorProgressControl ( );


        /*
         * 设置点击监听
         */
        setOnClickListener ( new OnClickListener ( ) );


        /*
         * 最后完成初始化操作
         */
        InitFlag = "MusicPlayControlButton";
    }


    private void GetRefreshRate()
    {
        int RefreshRate = AnimationUtils.RefreshRate;
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow ( );

        GetRefreshRate ( );
    }


    /**
     * The radius is derived from the new height; onDraw recomputes it again from the shorter
     * canvas side whenever the canvas size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged ( w, h, oldw, oldh );

        InitPath ( w, h );
    }

    /**
     * super.onMeasure runs first, but setMeasuredDimension below overrides its result with sizes
     * chosen by GetSizeFromMeasureSpec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure ( widthMeasureSpec, heightMeasureSpec );

        int Width= GetSizeFromMeasureSpec ( DefaultWidth, widthMeasureSpec );

        int Height= GetSizeFromMeasureSpec ( DefaultHeight, heightMeasureSpec );

        // The measured sizes are also stored in Width and Height so InitPath uses the same height
        // the view was measured with.
        setMeasuredDimension ( Width, Height );

        this.Width= Width;
        this.Height= Height;

        InitPath ( this.Width, this.Height );
    }

    /**
     * With a 50 px default: AT_MOST 300 gives 50, AT_MOST 30 gives 30, EXACTLY 300 gives 300, and
     * UNSPECIFIED gives 50.
     */
    private int GetSizeFromMeasureSpec(int DefaultSize, int MeasureSpecSize)
    {
        /*
         * MeasureSpec是父视图对该View尺寸的限制，包含模式和尺寸两部分，根据模式计算该View对应的宽高。
         */
        int Mod= MeasureSpec.getMode ( MeasureSpecSize );
        int Size= MeasureSpec.getSize ( MeasureSpecSize );

        switch ( Mod )
        {
            case MeasureSpec.AT_MOST:
            {
                /*
                 * AT_MOST（如wrap_content）时，取默认大小与父视图限制中的较小值
                 */
                Size = Math.min ( DefaultSize, Size );
            }
            break;
            case MeasureSpec.EXACTLY:
            {
                /*
                 * EXACTLY时，直接使用父视图给定的尺寸
                 */
            }
            break;
            default:
            {
                Size = DefaultSize;
            }
        }

        return Size;
    }

    /**
     * Named after the platform interface it implements; the fully qualified name is needed because
     * this class name shadows it.
     */
    private class OnClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Taps before Init completes are ignored. Otherwise the state flips first, a redraw is
            // requested, and only then is the external listener told, so the listener runs after
            // the new state is set.
            if ( InitFlag != null )
            {
                Click ( );

			/*
             触发重绘
			 */
                postInvalidate ( );

			/*
			接口调用
			 */
                HandleOnClickButton ( );
            }
        }
    }

    /**
     * The animator is reconfigured while ShowState still holds the pre-tap value, and the toggle
     * happens afterwards; SetShowState does these in the opposite order.
     */
    private void Click()
    {
        CalculationAnimatorProgressControl ( );


        if (ShowState == ShowState_Play)
        {
            ShowState = ShowState_Pause;
        }
        else
        {
            ShowState = ShowState_Play;
        }

    }

    /**
     * Any exception thrown by the listener is caught here and shown to the user as an alert with
     * the exception text, so it does not propagate into the click dispatch.
     */
    private void HandleOnClickButton()
    {
        try
        {
            if( OnClickButtonListener != null )
            {
                OnClickButtonListener.OnClick ( this );
            }
        }
        catch ( Exception E )
        {
            Alert.showAlertMessage ( getContext ( ), "点击音乐控制按钮出错：" + E.toString ( ) );
        }
    }

    /**
     * Receives this button as the View argument.
     */
    public interface OnClickButtonListener
    {
        void OnClick(View View);
    }

    /**
     * Passing null removes the listener, since HandleOnClickButton skips a null listener.
     */
    public void SetOnClickButtonListener(OnClickButtonListener OnClickButtonListener)
    {
        this.OnClickButtonListener = OnClickButtonListener;
    }

    /**
     * Raw pixel defaults, not converted from dp, used when the parent imposes no exact size.
     */
    private int DefaultWidth= 50;
    private int DefaultHeight= 50;

    private int Color = 0xFFFFFFFF;

    private int X = 0;

    private int Y = 0;

    private int Width = 0;

    private int Height = 0;

    private Path Path;

    /**
     * Clamped to 0..255 by SetAlpha and applied to the paint before each draw.
     */
    private int ViewAlpha= 0xFF;

    private int LeftPadding;
    private int RightPadding;

    private float Density= 1;

    private int CanvasWidth;
    private int CanvasHeight;

    /**
     * Both start at 0, so the first onDraw with a real canvas always takes the resize branch and
     * recomputes Radius.
     */
    private int OldCanvasWidth;
    private int OldCanvasHeight;

    private volatile boolean IsRunning = false;

    /**
     * Duration in milliseconds, passed with AnimationUtils.RefreshRate when the animator is
     * configured.
     */
    private int AnimationDuration = 500;

    private FloatEvaluator FloatEvaluator = new FloatEvaluator ( );

    /*
     * 设置基准宽度，设置为1080px，然后后续所有要缩放的UI都是基于这个基准宽度进行计算
     */
    private int BaseWidth = 1080;

    /*
     * 用BaseWidth，乘以这个缩放率，就得到一个基准的UI，然后用这个基准的UI，乘以相应的比例（比如宽度30%），就可以得到当前手机上的实际宽度（比如30% * 1080）
     */
    private float BaseWidthScale = 1.0f;


    /**
     * Fraction of the drawing height used as Radius; a 192 px height gives about 50.
     */
    private float RadiusPrecent= 0.26041666f;

    /**
     * Sets the thickness of the bars and their separation in onDraw: each bar is Radius thick and
     * the gap between bars is Radius × 0.25 on each side of the center.
     */
    private float Radius= 50;

    private Paint Paint;

    /**
     * Also serves as the monitor guarding its own configuration, stepping and running check across
     * the three synchronized methods.
     */
    private Animator AnimatorProgressControl = new Animator( );

    private int ShowState = ShowState_Play;

    /**
     * Only the height is used; the Path object is created once and afterwards only reset and
     * refilled.
     */
    private void InitPath(float w, float h)
    {
        float Length= h;

        Radius= Length * RadiusPrecent;

        if (Path == null)
        {
            Path = new Path( );
        }
    }

    /**
     * Values other than the two ShowState constants are ignored. Unlike Click, the state is
     * assigned before the animator is reconfigured, so the configuration sees the new state.
     */
    public void SetShowState(int State)
    {
        switch ( State )
        {
            case ShowState_Play:
            {
                ShowState = ShowState_Play;
                CalculationAnimatorProgressControl ( );
                postInvalidate ( );
            }
            break;
            case ShowState_Pause:
            {
                ShowState = ShowState_Pause;
                CalculationAnimatorProgressControl ( );
                postInvalidate ( );
            }
            break;
        }
    }

    /**
     * Holds the animator's monitor so a state change from another thread cannot interleave with
     * CalculationAnimation stepping the same animator.
     */
    private void CalculationAnimatorProgressControl()
    {
        synchronized( AnimatorProgressControl  )
        {
            if ( ShowState == ShowState_Play )
            {
                FloatEvaluator.Of ( 0.0f );
            }
            else
            {
                FloatEvaluator.Of ( 1.0f );
            }

            // Runs after the evaluator is given 0 for play or 1 for pause.
            AnimatorProgressControl.SetFrameCountAnimator ( AnimationDuration, AnimationUtils.RefreshRate );
        }
    }


    /**
     * Reads the running flag under the same lock used for configuring and stepping, so onDraw sees
     * a consistent value.
     */
    private boolean IsAnimationRunning()
    {
        boolean Result = false;

        synchronized( AnimatorProgressControl  )
        {
            if ( AnimatorProgressControl.IsRunning )
            {
                Result = true;
            }
        }

        return Result;
    }

    /**
     * Advances the animator one step, applies the interpolator, and feeds the resulting progress
     * into FloatEvaluator; when the animator is idle the evaluator keeps its last value.
     */
    private void CalculationAnimation()
    {
        synchronized( AnimatorProgressControl  )
        {
            /*
             AnimatorProgressControl在绘制的时候一定是确保存在的。

             AnimatorProgressControl.Run();是确保运行动画，后续只要更新AnimatorProgressControl.IsRunning，就可以动态控制动画的执行

             */


                /*
                 AnimatorProgressControl.IsRunning不执行，那么AnimatorProgressControl绝对是不执行的，这里加一个判断，省得每次都要执行一个AnimatorProgressControl.Run();
                  */
            if ( AnimatorProgressControl.IsRunning  )
            {
                         /*
                          动画控件执行一次
                           */
                AnimatorProgressControl.Run( );

                        /*
                         * 将自然动画的动画数据，适配到非线性插值器上，得到响应的动画过程中的中间状态数据，后续进行应用
                         */
                AnimatorProgressControl.OverlayAnimationProgressFromNonlinearInterpolator ( Interpolator );


                FloatEvaluator.Evaluate ( AnimatorProgressControl.AnimationProgress );
            }
        }
    }

    /**
     * The animation is stepped before the InitFlag check, so progress advances on every frame even
     * before the drawing below can run.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw ( canvas );

        try
        {
        	/*
             * 动画控件在进行绘制的时候，首先计算一下动画数据，
        	 */
            CalculationAnimation();

        /*
         * 如果没有初始化好，则不显示
         */
            if ( canvas == null
                    ||
                    InitFlag == null
                    )
            {
                return;
            }


            if (Debug)
            {
        	/*
        	 显示布局边界使用
        	 */
                canvas.drawColor ( 0xFFFF8888 );
            }

            // The drawing uses a square of the shorter canvas side, so a 200×120 canvas draws in a
            // 120×120 area anchored at the top-left.
            CanvasWidth = canvas.getWidth ( );
            CanvasHeight = canvas.getHeight ( );



            float Length= CanvasWidth > CanvasHeight ? CanvasHeight : CanvasWidth;


            float w= Length* 1.0f;


            float h= Length* 1.0f;


            float HalfW= w * 0.5f;
            float HalfH= h * 0.5f;



        /*
         * 是否要尺寸发送变化，重新初始化
         */
            if (CanvasWidth != OldCanvasWidth
                    ||
                    CanvasHeight != OldCanvasHeight
                    )
            {
                // Recording the new size first means the radius is recomputed once per size change
                // rather than on every frame.
                OldCanvasWidth = CanvasWidth;
                OldCanvasHeight = CanvasHeight;

                InitPath ( w , h );
            }
            else if (Path == null)
            {
                InitPath ( w , h );
            }



            Paint.setColor ( Color );

            Paint.setAlpha ( ViewAlpha );



            // Height of an equilateral triangle whose side is w: for w = 100 this is about 86.6,
            // leaving TranslationX ≈ 13.4, half of which (6.7) shifts the shape right to balance
            // it.
            float w3= (float) (w * Math.sqrt ( 3 ) * 0.5f );


            float TranslationX= w - w3;

            // Value between the play shape at 0 and the pause shape at 1 that drives all geometry
            // below.
            float EvaluatorValue = FloatEvaluator.NormalizationRestrictions();


            /*
             保存当前画布参数
             */
            int SaveCount= canvas.save();

            // At value 1 the whole canvas is turned −90° about the center, so the horizontal bars
            // built below end up vertical; the 0.9 scale leaves a margin around the shape.
            canvas.rotate ( -90 * EvaluatorValue, HalfW, HalfH );
            canvas.translate ( TranslationX * 0.5f, 0 );
            canvas.scale ( 0.9f, 0.9f, HalfW, HalfH );


            float Length1= Radius;

            // Half the gap between the two shapes; at value 0 it is zero so the halves meet on the
            // center line.
            float Gap= Length1 * 0.25f;

            float Gap1= Gap* EvaluatorValue;

            // Height of each half: HalfH at value 0 (two halves of the triangle), shrinking
            // linearly to Radius at value 1; for HalfH 60, Radius 30 and value 0.5 it is 45.
            float RoundLength= Length1 + (HalfH - Length1) * (1 - EvaluatorValue );

            Path.reset ( );

            // Corner rounding is 30% of the half's height; the top corners keep it throughout,
            // while the corners nearest the center scale with the value.
            float RoundRadius= RoundLength * 0.3f;

	/*
	 认为屏幕坐标：x轴指向屏幕右，y轴指向屏幕下，z轴指向用户
	 */

            float LeftTopWidth= RoundRadius;

            float LeftTopHeight= RoundRadius;


            float RightTopWidth= RoundRadius;

            float RightTopHeight= RoundRadius;


            // Zero at value 0, so the inner corners are sharp where the two triangle halves meet.
            float LeftBottomWidth= RoundRadius * EvaluatorValue;

            float LeftBottomHeight= RoundRadius * EvaluatorValue;


            float RightBottomWidth= RoundRadius * EvaluatorValue;

            float RightBottomHeight= RoundRadius * EvaluatorValue;






            // The triangle's apex sits at x = w3 on the center line.
            float TriangleRightX= w3;


            float BarLeftOval01X= 0;

            float BarLeftOval02X= 0;



	/*
	 * 绘制上方竖直栏Round矩形
	 */


            Path.moveTo ( LeftTopWidth, HalfH - RoundLength - Gap1 );

            // Outline of the upper half: at value 0 the right-side steps collapse so the edge runs
            // from the top-left to the apex at (w3, HalfH); at value 1 it becomes a rectangle
            // Radius tall spanning x 0..w3.
            Path.lineTo ( TriangleRightX - RightTopWidth * EvaluatorValue, HalfH - Gap1 - RoundLength * EvaluatorValue );

            Path.lineTo ( TriangleRightX - RightTopWidth * EvaluatorValue, HalfH - Gap1 - (RoundLength - RightTopWidth) * EvaluatorValue );

            Path.lineTo ( TriangleRightX, HalfH - Gap1 - (RoundLength - RightTopWidth) * EvaluatorValue );

            Path.lineTo ( TriangleRightX, HalfH - Gap1 - RightBottomHeight );

            Path.lineTo ( TriangleRightX - RightBottomWidth, HalfH - Gap1 - RightBottomHeight );

            Path.lineTo ( TriangleRightX - RightBottomWidth, HalfH - Gap1 );

            Path.lineTo ( LeftBottomWidth, HalfH - Gap1 );

            Path.lineTo ( LeftBottomWidth, HalfH - Gap1 - LeftBottomHeight );

            Path.lineTo ( BarLeftOval01X, HalfH - Gap1 - LeftBottomHeight );

            Path.lineTo ( BarLeftOval01X, HalfH - RoundLength - Gap1 + LeftTopHeight );

            Path.lineTo ( LeftTopWidth, HalfH - RoundLength - Gap1 + LeftTopHeight );

            Path.lineTo ( LeftTopWidth, HalfH - RoundLength - Gap1 );



            // Ovals added at each corner fill in the rounding that the stepped outline leaves
            // square; their size is capped at Radius.
            PathCompat.addArc ( Path, BarLeftOval01X, HalfH - Gap1 - RoundLength,
			                    BarLeftOval01X + Math.min ( LeftTopWidth + RoundRadius, Radius ),
			                    HalfH - Gap1 - RoundLength + Math.min ( LeftTopHeight + RoundRadius, Radius ),
			                    180, 360 );


            PathCompat.addArc ( Path, TriangleRightX - Math.min ( RightTopWidth + RoundRadius, Radius ) * EvaluatorValue,
			                    HalfH - Gap1 - RoundLength * EvaluatorValue, TriangleRightX,
			                    HalfH - Gap1 - (RoundLength - Math.min ( RightTopHeight + RoundRadius, Radius )) * EvaluatorValue,
			                    0, 360 );



            PathCompat.addArc ( Path, BarLeftOval01X,
			                    HalfH - Gap1 - LeftBottomHeight - RoundRadius * EvaluatorValue,
			                    BarLeftOval01X + LeftBottomWidth + RoundRadius * EvaluatorValue,
			                    HalfH - Gap1,
			                    90, 270 );


            PathCompat.addArc ( Path, TriangleRightX - RightBottomWidth - RoundRadius * EvaluatorValue,
			                    HalfH - Gap1 - RightBottomHeight - RoundRadius * EvaluatorValue,
			                    TriangleRightX,
			                    HalfH - Gap1,
			                    0, 360 );



	/*
	 * 绘制下方竖直栏Round矩形
	 */


            Path.moveTo ( BarLeftOval02X, HalfH + Gap1 );

            // The lower half mirrors the upper half about HalfH, with Gap1 pushing it down rather
            // than up.
            Path.lineTo ( TriangleRightX - RightBottomWidth, HalfH + Gap1 );

            Path.lineTo ( TriangleRightX - RightBottomWidth, HalfH + Gap1 + RightBottomHeight );

            Path.lineTo ( TriangleRightX, HalfH + Gap1 + RightBottomHeight );

            Path.lineTo ( TriangleRightX, HalfH + Gap1 + (RoundLength - RightTopWidth) * EvaluatorValue );

            Path.lineTo ( TriangleRightX - RightTopWidth * EvaluatorValue, HalfH + Gap1 + (RoundLength - RightTopWidth) * EvaluatorValue );

            Path.lineTo ( TriangleRightX - RightTopWidth * EvaluatorValue, HalfH + Gap1 + RoundLength * EvaluatorValue );


            // Bottom-left corner of the lower half, mirroring the upper half's top-left start
            // point.
            Path.lineTo ( LeftTopWidth, HalfH + Gap1 + RoundLength );

            Path.lineTo ( LeftTopWidth, HalfH + Gap1 + (RoundLength - LeftTopHeight) );

            Path.lineTo ( BarLeftOval02X, HalfH + Gap1 + (RoundLength - LeftTopHeight) );



            Path.lineTo ( BarLeftOval02X, HalfH + Gap1 + LeftBottomHeight );

            Path.lineTo ( LeftBottomWidth, HalfH + Gap1 + LeftBottomHeight );

            Path.lineTo ( LeftBottomWidth, HalfH + Gap1 );




            // Corner ovals for the lower half, mirroring the four added to the upper half.
            PathCompat.addArc ( Path, BarLeftOval02X,
			                    HalfH + Gap1,
			                    LeftBottomWidth + RoundRadius * EvaluatorValue,
			                    HalfH + Gap1 + LeftBottomHeight + RoundRadius * EvaluatorValue,
			                    0, 360 );


            PathCompat.addArc ( Path, TriangleRightX - RightBottomWidth - RoundRadius * EvaluatorValue,
			                    HalfH + Gap1, TriangleRightX,
			                    HalfH + Gap1 + RightBottomHeight + RoundRadius * EvaluatorValue,
			                    0, 360 );



            PathCompat.addArc ( Path, BarLeftOval02X,
			                    HalfH + Gap1 + RoundLength - Math.min ( LeftTopHeight + RoundRadius, Radius ),
			                    BarLeftOval02X + Math.min ( LeftTopWidth + RoundRadius, Radius ),
			                    HalfH + Gap1 + RoundLength,
			                    0, 360 );




            PathCompat.addArc ( Path, TriangleRightX - Math.min ( RightTopWidth + RoundRadius, Radius ) * EvaluatorValue,
			                    HalfH + Gap1 + (RoundLength - Math.min ( RightTopHeight + RoundRadius, Radius )) * EvaluatorValue,
			                    TriangleRightX,
			                    HalfH + Gap1 + RoundLength * EvaluatorValue,
			                    0,
			                    360 );

            Paint.setColor ( Color );
            Paint.setAlpha ( ViewAlpha );

            // Both halves are filled in one call because they share the same Path.
            canvas.drawPath ( Path, Paint );



	/*
	 绘制上方的过渡条（随动画进度收缩）
	 */

            Path.reset ( );


            // Gap01 trims the connecting strip at both ends, while Gap02 is the strip thickness:
            // Radius at value 0 and zero at value 1, so these strips vanish in the pause shape.
            float Gap01= Radius * 0.5f;

            // For Radius 30 and value 0.25, Gap02 is 30 × 0.75 = 22.5.
            float Gap02= Radius * (1 - EvaluatorValue );


            // At value 0 these sit at w3 + TranslationX = w; at value 1 they fall back to w3.
            float LeftX01= TriangleRightX + TranslationX * (1 - EvaluatorValue );

            float LeftX02= TriangleRightX + TranslationX * (1 - EvaluatorValue );

            float LeftX03= TriangleRightX + TranslationX * (1 - EvaluatorValue );

            // Top edge of the upper half, so the strip starts level with it.
            float LeftY= HalfH - Gap1 - RoundLength;



            float RightX= TranslationX * EvaluatorValue;

            float RightY= LeftY;

            // 30° at value 0 is the slope of the triangle's upper edge, since HalfH / w3 = 0.5 /
            // (√3 / 2) gives tan 30°; the angle eases to zero as the value reaches 1.
            float Rotate= 30f * (1 - EvaluatorValue );



            PathCompat.addArc ( Path, RightX, RightY,
                    RightX + Gap02,
                    RightY+ Gap02,
                    0, 360 );


            PathCompat.addArc ( Path, LeftX01 - Radius,
                    LeftY,
                    LeftX02 - RightX,
                    LeftY + Gap02,
                    0, 360 );





            // The strip body between its two rounded ends, drawn clockwise.
            Path.addRect ( Gap01, LeftY, LeftX03 - Gap01,
			               LeftY + Gap02, android.graphics.Path.Direction.CW );

            // The tilt is undone before the lower strip is drawn, so the two rotations do not
            // combine.
            int SaveRotate= canvas.save ( );

            // Rotates about the point (TranslationX, TranslationX) near the upper-left of the
            // shape.
            canvas.rotate ( Rotate, TranslationX, TranslationX );

            canvas.drawPath ( Path, Paint );

            canvas.restoreToCount ( SaveRotate );



	/*
	 绘制下方的过渡条（随动画进度收缩）
	 */

            Path.reset ( );


            // The lower strip sits on the bottom edge of the lower half and is tilted −30° to
            // follow the triangle's lower edge.
            LeftY= HalfH + Gap1 + RoundLength;

            LeftX01= TriangleRightX + TranslationX * (1 - EvaluatorValue );

            LeftX02= TriangleRightX + TranslationX * (1 - EvaluatorValue );

            LeftX03= TriangleRightX + TranslationX * (1 - EvaluatorValue );


            RightX= TranslationX * EvaluatorValue;

            RightY= LeftY - Gap02;




            Rotate= -30 * (1 - EvaluatorValue );


            PathCompat.addArc ( Path, RightX, RightY,
                    RightX + Gap02,
                    RightY + Gap02,
                    0, 360 );


            PathCompat.addArc ( Path, LeftX01 - Radius,
                    LeftY - Gap02,
                    LeftX02 - RightX,
                    LeftY,
                    0, 360 );





            Path.addRect ( Gap01, LeftY - Gap02, LeftX03 - Gap01,
			               LeftY, android.graphics.Path.Direction.CW );



            int SaveRotate01= canvas.save ( );

            // Rotates about a point Gap01 above the lower half's bottom edge, mirroring the upper
            // strip's pivot.
            canvas.rotate ( Rotate, TranslationX, LeftY - Gap01 );

            canvas.drawPath ( Path, Paint );

            canvas.restoreToCount ( SaveRotate01 );


            // Restores the rotation, translation and scale applied before the shape was drawn.
            canvas.restoreToCount ( SaveCount );

            // Requests the next frame only while the animator reports running, so the redraw loop
            // stops by itself when the transition ends.
            if ( IsAnimationRunning() )
            {
                invalidate();
            }
        }
        catch ( Exception E )
        {
        }
    }

    /**
     * The comparison uses the raw argument, and negative sizes are stored as 0.
     */
    public void SetPadding(int Size)
    {
        if (LeftPadding != Size || RightPadding != Size)
        {
            Size = Math.max(0, Size);

            LeftPadding = Size;
            RightPadding = Size;

            UpdateDraw();
        }
    }

    /**
     * Values outside 0..255 are clamped, so SetAlpha(300) stores 255 and SetAlpha(-5) stores 0.
     */
    public void SetAlpha(int opacity)
    {
        if (ViewAlpha != opacity)
        {
            ViewAlpha = Math.max ( 0, Math.min ( 0xFF, opacity ) );

            UpdateDraw();
        }
    }

    /**
     * The full ARGB value is stored, but onDraw applies ViewAlpha after it, so ViewAlpha decides
     * the final opacity.
     */
    public void SetColor(int color)
    {
        if (Color != color)
        {
            Color = color;

            UpdateDraw();
        }
    }

    /**
     * postInvalidate may be called from any thread, so the setters above can be used off the UI
     * thread.
     */
    public void UpdateDraw()
    {
		/*
		 * 如果没有初始化过，就不去触发重绘
		 */
        if (InitFlag != null)
        {
            postInvalidate();
        }
    }





    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }
}
