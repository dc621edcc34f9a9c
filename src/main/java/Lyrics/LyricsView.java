package Lyrics;

import Animation.AnimationUtils;
import Animation.Animator;
import Animation.ColorHelper;
import Animation.FloatEvaluator;
import Animation.IntEvaluator;
import Animation.NonlinearInterpolator;
import Animation.Scroller;
import Animation.SpringAnimation;

import Lyrics.View.BlurEffect;

import UI.Support.CanvasCompat;

import Util.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Process;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 
 * This class used for display LyricsView.
 * The {@link LyricsView} class implement scroll feature and animation.
 * 
 */
public class LyricsView extends View implements Runnable
{
	/**
	 * Kept in dp; setupLyricsView converts the same literal 35 with dpToPx for
	 * DefaultLyricsTextSize, so changing this constant alone does not change the default size.
	 */
	public final static int DEFAULT_LYRICS_TEXT_SIZE = 35;
	/**
	 * Fraction of the view height, measured from the top, at which the main rows is centered; it
	 * matches the initial MainRowPosition.
	 */
	public final static float DEFAULT_MAIN_ROW_POSITION = 0.1f;
	public final static float DEFAULT_OTHER_LYRICS_TEXT_SIZE_PERCENT = 0.6f;
	/**Default Width*/
	private final static int DefaultWidth = 1024;
	/**Default Height*/
	private final static int DefaultHeight = 1024;
	/**
	 * Scale of rows that are not scaled into focus; SetRowsScaleSize replaces the working copy
	 * RowsScaleSizePercent with a value clamped to 0.5..1.
	 */
	public final static float DefaultRowsScaleSize = 0.95f;
	/**
	 * overall screen expansion factor
	 * <p><p>
	 * 整个屏幕扩展因子
	 */
	public final static float OVERSAMPLING_SCALING_FACTOR = 1.0f;
	/**
	 * OtherLyricsTextColor is a source color blended with this black at SmoothColorFraction, so
	 * with 0.5 the other lyric lines get a color halfway between the source and black.
	 */
	private final static int SmoothColor = 0xFF000000;
	private final static float SmoothColorFraction = 0.5f;
	/**
	 * RenderNode and render effects exist only from API 31; every blur and per-rows RenderNode
	 * path checks this flag first.
	 */
	private final static boolean IsAndroidS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
	
	/**
	 * when Lyrics is empty, it will show this text.
	 */
	private String DefaultNoLyricsShowText;
	/**
	 * TAG is also used as the initialization flag.
	 */
	private String TAG = null;
	
	/**
	 * The Time interval after the last touch, in milliseconds.
	 */
	private long timeElapsedAfterTimeout = 3000;
	
	/**
	 * Turns on a translucent gray background, a red line at the main row position, per-rows Y
	 * labels and the draw statistics text.
	 */
	public boolean Debug = false;
	
	/**
	 * draw lines and text
	 */
	private Paint paint;
	
	/**
	 * 减少图片锯齿
	 */
	private PaintFlagsDrawFilter paintFlagsDrawFilter;
	private PorterDuffXfermode xfermode_Overlay;
	
	/**
	 * draw the current lyrics(Main)
	 */
	private Paint LyricsTextPaint;
	/**
	 * draw the other lyrics(Main)
	 */
	private Paint OtherLyricsTextPaint;
	/**
	 * draw the current lyrics(Sub)
	 */
	private Paint SubLyricsTextPaint;
	/**
	 * draw the other lyrics(Sub)
	 */
	private Paint SubOtherLyricsTextPaint;
	
	/**
	 * 自定义字型Typeface
	 */
	private Typeface customFont;
	
	/**
	 * 粗体字型Typeface
	 */
	private Typeface boldTextTypeface;
	
	/**
	 * Lock, except renew rows array,other part lock by this (Lock)
	 * <p><p>
	 * 锁，除了更新行数（歌词）数组,其他部分由这个（锁）锁定
	 */
	private final Object Lock = new Object();
	/**
	 * thread
	 */
	private Thread DrawThread = null;
	/**
	 * Guards DrawThread and ThreadRunningFlag together, so that StartThread, StopThread and the
	 * thread's own exit in run never see one updated without the other.
	 */
	private final Object ThreadLock = new Object();
	
	/**
	 * Next time (system time, ms) the thread updates the fade animation.
	 */
	private long UpdateDrawTime = System.currentTimeMillis();
	/**
	 *  current frame rate rever frame time ms
	 *  <p>
	 *  当前帧率转帧时间ms
	 */
	private long UpdateDrawFrameRateSpeedTime = 16;
	/**
	 * thread sleep time (ms)
	 */
	private long ThreadSleepTime = 0;
	
	public volatile boolean ThreadPowerSave = false;
	/**
	 * Set by SetLyrics and cleared by UpdateLyricsInThread; while it is true both play-time
	 * setters store the time and return, so no animation targets the array that is being replaced.
	 */
	private volatile boolean IsLoadingLyrics = false;
	/**
	 * Set after every layout pass; it forces SetCurrentPlayTimeMilliSecond down its full recompute
	 * path even when the rows index has not changed, so the new positions get animation targets.
	 */
	private volatile boolean IsSomethingNeedDrawing = false;
	/**
	 * Set by Start and cleared by Pause; it gates DrawView, PostDrawView, the breath point step
	 * and the system-clock sampling that advances dynamic lyrics while drawing.
	 */
	private volatile boolean IsRunning = false;
	/** true while the view is being touched. */
	private volatile boolean IsTouchView = false;
	/**if TouchView is true,TranslationAnimation will stop.<br>如果视图触摸为真,平移动画将停止。*/
	private volatile boolean IsCanUpdateTranslationAnimation = true;
	/**
	 * the flag of thread running status
	 * <p>
	 * 线程运行状态标记
	 */
	private volatile boolean ThreadRunningFlag = false;
	
	/**
	 * view width
	 */
	private int width;
	/**
	 * view height
	 */
	private int height;
	/**
	 * view Canvas width
	 */
	private int canvasWidth;
	/**
	 * view Canvas height
	 */
	private int canvasHeight;
	/**
	 * view old canvas width
	 */
	private int oldCanvasWidth;
	/**
	 * view old canvas height
	 */
	private int oldCanvasHeight;
	
	/**for lyrics TextColor*/
	private LinearGradient LinearGradientForTextColor;
	private LinearGradient LinearGradient_Test;
	/**for lyrics TextColor in gradient line*/
	private LinearGradient[] Cache_LinearGradientForLuminescenceTextColor;
	private LinearGradient LinearGradientForHighLightTextColor;
	/**
	 * 256 gradients indexed by highlight opacity 0..255, built by
	 * InitLinearGradientForHighLightTextColor; the draw passes pick one per rows, so no shader is
	 * created per frame.
	 */
	private LinearGradient[] Cache_LinearGradientForHighLightTextColor;
	
	/**
	 * 用于记录View的透明度
	 * <p>
	 * Used to record the opacity of the View
	 */
	private int ViewAlpha = 255;
	/**
	 * for lyrics Drawing
	 */
	private int RowsCurrentScrollY;
	/**
	 * for lyrics Drawing
	 */
	private int LyricsNeedMoveScrollY;
	/**
	 * for lyrics Drawing
	 */
	private int LyricsNeedMoveScrollX;
	/**
	 * lyrics Full Scrolling (y).
	 * <p>
	 * 歌词全卷轴(y)
	 */
	private int LyricsScrollY;
	/**
	 * lyrics Full Scrolling (x).
	 * <p>
	 * 歌词全卷轴(x)
	 */
	private int LyricsScrollX;
	/**
	 * touch scrolling offset
	 */
	private int ScrollX;
	/**
	 * Touch and fling offset added to the drawn Y of every rows, on top of each rows' own animated
	 * position; 0 means no manual scroll, and the timeout or a tap animates it back to 0.
	 */
	private int ScrollY;
	/**
	 * lyrics text offset X left side
	 */
	private int LyricsTextLeftOffsetX;
	/**
	 * lyrics text offset X right side
	 */
	private int LyricsTextRightOffsetX;
	
	/**
	 * lyrics Font options
	 */
	private final int TextAlign_Center = 0;
	private final int TextAlign_Left = 1;
	private final int TextAlign_Right = 2;
	/**
	 * Global alignment used for the paints and LyricsTextLeftOffsetX; right alignment of single
	 * rows is handled separately through AlignRightDrawX.
	 */
	private int TextAlign = TextAlign_Left;
	/**
	 * Size of the shared paint that draws the time labels and debug text; setup and SetTextSize
	 * keep it equal to LyricsTextSize.
	 */
	private float textSize = 0;
	private boolean BoldText = true;
	
	/**
	 * Animation duration
	 * <p>
	 * 动画的持续时间
	 */
	
	/**for lyrics rows Scrolling*/
	private int AnimationDuration = 1000;
	/**for Spring animation use Spring Duration*/
	private int AnimationDurationFromSpringAnimation = 1000;
	/**
	 * setupLyricsView resets the bouncy spring's pair to 1000 and 800; it is used when the next
	 * dynamic rows is still a second or more away.
	 */
	private int MinAnimationDurationFromSpringAnimation = 600;
	/**for Over Damping Spring animation use Spring Duration*/
	private int AnimationDurationFromOverDampingSpringAnimation = 1000;
	/**
	 * Reset to 800 and 500 in setupLyricsView; CalculateRowsRollingAnimaion scales the rolling
	 * time between these two when the next dynamic rows starts soon.
	 */
	private int MinAnimationDurationFromOverDampingSpringAnimation = 500;
	/**
	 * Duration of enter/exit scaling; setupLyricsView lowers it to 800.
	 */
	private int AnimationDurationForScale = 1000;
	/**
	 * Default rolling duration, which setupLyricsView replaces with the over-damped spring's 800.
	 */
	private int AnimationDurationForRolling = 1000;
	/**
	 * The touch press feedback runs this long both when pressing and when releasing.
	 */
	private int AnimationDurationForTouchFeedback = 500;
	/**
	 * Animation Delay duration for enter or exit<br>
	 * 入口或出口Animation Delay持续时间
	 */
	private int AnimationDelayDuration = 100;
	/**
	 * Current rows(lyrics) Animation Delay duration
	 */
	private int CurrentRowsAnimationDelayDuration = AnimationDelayDuration + 200;
	
	/**
	 * Tone threshold
	 * <p>
	 * 音调阈值
	 */
	private final int LongToneThreshold = 1000;
	
	/**
	 * This is for enable white color style.
	 * <p>
	 * 这用于启用白色颜色风格。
	 */
	private boolean EnableWhiteColorStyle = true;
	/**
	 * Color settings
	 */
	private final int ColorAlpha = 60;
	private final int StrokeColorAlpha = 150;
	/**
	 * Background of the time label pills; it is drawn at the label opacity, not at its own alpha.
	 */
	private int OtherColor = 0x96000000;
	/**
	 * Target color of the luminescence gradient cache built by
	 * InitLinearGradientForLuminescenceTextColor.
	 */
	private int LuminescenceTextColor = 0xFFFFFFFF;
	/**
	 * Dim color of unplayed text; _SetTextColor_ forces its alpha to ColorAlpha, which is 60, the
	 * same as the 0x3C here.
	 */
	private int TextColor = 0x3CFFFFFF;
	/**
	 * Color of played or focused text; changing it rebuilds OtherLyricsTextColor and the 256-entry
	 * gradient cache.
	 */
	private int HighLightTextColor = 0xFFDDDDDD;
	/**
	 * Color of the second and later lyric lines of a rows; SetHighLightTextColor recomputes it
	 * from the new highlight color.
	 */
	private int OtherLyricsTextColor = ColorHelper.GetSmoothColor(SmoothColorFraction, LuminescenceTextColor, SmoothColor);
	
	/**
	 * lyrics Rows Main Row Position
	 * top is 0.00, bottom is 1.00
	 * <p>
	 * 歌词主行位置顶部是0.00，底部是1.00
	 */
	private float MainRowPosition = 0.1f;
	
	/**
	 * 非主要行歌词字大小根据主要行歌词(0.00f 到 1.00f)
	 * <p><p>
	 * Non-major line lyrics size according to the major line lyrics (0.00f to 1.00f)
	 */
	private float OtherLyricsTextSizePercent = 0.60f;
	/**
	 * Sub rows, drawn under a main rows, use 72% of the main size and their extra lines use
	 * SubOtherLyricsTextSizePercent of that, so a 35dp main size gives 25.2dp and about 15.1dp.
	 */
	private float SubLyricsTextSizePercent = 0.72f;
	private float SubOtherLyricsTextSizePercent = 0.60f;
	
	private float TextMaxSize;
	
	/**
	 * control custom font
	 */
	private boolean enableCustomFont = false;
	/**
	 * lyrics Rows Margins (px)
	 */
	private int RowsMargins;
	/**
	 * Lower bound for SetRowsMargins and the value that GetDefaultRowsMargins returns; it equals
	 * the 40dp RowsMargins set during setup.
	 */
	private int DefaultRowsMargins;
	/**
	 * RowsMargins scaled by SubLyricsTextSizePercent; it is recomputed whenever RowsMargins
	 * changes.
	 */
	private int SubRowsMargins;
	/**
	 * Gap between the lyric lines inside one main rows; setup replaces its 8dp starting value with
	 * twice the main paint's descent, and setPaintTextSize recomputes it.
	 */
	private int LyricsRowsMargins;
	/**
	 * The same gap for sub rows, taken from the sub paint's descent; it also separates sub rows
	 * from each other.
	 */
	private int SubLyricsRowsMargins;
	/**
	 * Height given to rows whose lines measure zero; such rows are flagged IsBlank and get no
	 * RenderNode or blur.
	 */
	private int EmptySpaceLyricsHeight;
	/**
	 * This is Default Lyrics Text Size(px).
	 * <p><p>
	 * 该属性为默认Lyrics Text Size (px)
	 */
	private float DefaultLyricsTextSize;
	/**This is used for set scale factor of the rows which are not the main rows.*/
	private float RowsScaleSizePercent = DefaultRowsScaleSize;
	/**
	 * lyrics text Normal Size(Main)
	 * <p>
	 * 歌词文本普通大小
	 */
	private float LyricsTextSize;
	/**
	 * lyrics text Normal Size for Other Rows(Main)
	 * <p>
	 * 歌词文本普通大小的其他行
	 */
	private float OtherLyricsTextSize;
	/**
	 * lyrics text Normal Size for Sub Rows
	 * <p>
	 * 歌词文本普通大小的次要行
	 */
	private float SubLyricsTextSize;
	/**
	 * lyrics text Normal Size for Other Sub Rows
	 * <p>
	 * 歌词文本普通大小为其他次要行
	 */
	private float SubOtherLyricsTextSize;
	/**
	 * Default Lyrics Padding Left
	 */
	private int LeftPadding;
	/**
	 * Default Lyrics Padding Right
	 */
	private int RightPadding;
	
	/**
	 * Play-time anchor and the system time at which it was taken: drawing shows dynamic lyrics at
	 * anchor + (now - anchor system time), capped at the rows' EndTime, so the highlight moves
	 * smoothly between play-time updates. Example: anchor 60000 taken at system time T and drawn
	 * at T+250 shows 60250.
	 */
	private long LyricsPlayingStartTime = -1;
	private long LyricsPlayingNowTime = -1;
	/**
	 * Last system time sampled while running; it stays unchanged while paused, so the extrapolated
	 * lyric time freezes.
	 */
	private long RecordNowTime = -1;
	/**
	 * Latest play time from the caller, clamped to at least 0; FindRowsIndexByPlayTime and the
	 * enter/exit animations read it.
	 */
	private int PlayingMusicPresentationTime;
	
	/**
	 * Corner radius of the touch feedback rectangle; setupLyricsView sets it to 20dp.
	 */
	private float Radius = 50f;
	private boolean EnableBlur = false;
	/**
	 * Blur fraction given to the current rows; each rows below it adds 0.2, up to 1.
	 */
	private float MinBlurPercent = 0.1f;
	/**
	 * Recomputed every frame from lyricsFocus: 1 with no touch focus and 0 at full focus, so
	 * touching removes all blur.
	 */
	private float globalBlurPercent = 0f;
	private BlurEffect blurEffect;
	/**
	 * View-level node sized by InitRenderNode; per-rows drawing records into each rows' own
	 * RenderNode.
	 */
	private RenderNode RenderNode;
	
	/**
	 * getSizeFromScreenRatio multiplies a ratio by BaseWidth × BaseWidthScale; with these defaults
	 * a ratio of 0.0347 gives about 37.5 px.
	 */
	private int BaseWidth = 1080;
	private float BaseWidthScale = 1.0f;
	
	/**
	 * Interpolator drives the touch feedback step; both interpolators are created with parameter
	 * 1.
	 */
	private NonlinearInterpolator Interpolator;
	private NonlinearInterpolator Interpolator2;
	/**
	 * Springs configured in setupLyricsView: ForScale drives enter/exit scaling, and ForBounce
	 * drives dynamic lyrics and sub rows.
	 */
	private SpringAnimation SpringAnimationForScale;
	private SpringAnimation SpringAnimationForBounce;
	/**
	 * Points at either the over-damped spring or the bouncy spring; CalculateRowsRollingAnimaion
	 * picks one on each rows change, and every rolling step overlays it.
	 */
	private SpringAnimation SpringAnimationForRolling;
	private SpringAnimation SpringAnimation_OverDampingSpring;
	private SpringAnimation SpringAnimation_Spring;
	/**
	 * Drives the fling after a touch release and the scroll back to zero; setupLyricsView builds
	 * it with 7 and the display density.
	 */
	private Scroller ScrollerForScrollTouch;
	
	/**
	 * Prepared before each dynamic rows is drawn and passed to DrawLyricsText.draw.
	 */
	private LyricsFadeEffect _LyricsFadeEffect;
	
	/**
	 * Animates ViewOpacity, which the draw thread copies into ViewAlpha while lyrics are swapped.
	 */
	private Animator ViewAlphaFadeAnimator;
	private IntEvaluator ViewOpacity;
	/**
	 * Stamped when a touch ends.
	 */
	private long StartMoveTime = 0;
	/**
	 * -1==up,0==default,1==down
	 */
	private int TouchDirection = 0;
	/**
	 * Tap candidate: set on press and cleared once the finger moves more than 0.8 × touch slop;
	 * only a release that still holds it reports a click.
	 */
	private boolean IsDown = false;
	
	/**
	 * Called on every ACTION_DOWN, before any scrolling happens.
	 */
	public interface OnTouchViewListener {
		void onTouchView();
	}
	
	/**
	 * View Touch Callback Interface
	 * <p><p>
	 * View 触摸功能回调接口
	 */
	private OnTouchViewListener onTouchViewListener;
	
	/**
	 * Called when the timeout runnable fires, before the view scrolls back and drops focus.
	 */
	public interface OnTimeoutListener {
		void onTimeout();
	}
	
	private OnTimeoutListener onTimeoutListener;
	/**
	 * Created in setupLyricsView; startTimeoutListener reposts it after each touch release.
	 */
	private OnTimeoutListenerRunnable onTimeoutListenerRunnable;
	
	/**
	 * Posted to the view's handler; because the class is static it holds the view explicitly, and
	 * setOnTimeoutListener can swap the listener without reposting.
	 */
	private static class OnTimeoutListenerRunnable implements Runnable {
		private OnTimeoutListener onTimeoutListener;
		private LyricsView lyricsView;
		
		OnTimeoutListenerRunnable(LyricsView lyricsView) {
			this.lyricsView = lyricsView;
		}
		
		public void setOnTimeoutListener(OnTimeoutListener onTimeoutListener) {
			this.onTimeoutListener = onTimeoutListener;
		}
		
		@Override
		public void run() {
			// Order: notify first, then scroll ScrollY back to 0, then fade the focus to 0, which
			// brings the blur back and hides the time labels.
			if (onTimeoutListener != null)
				onTimeoutListener.onTimeout();
			this.lyricsView.startScrollForTouchRusumeAnimation();
			this.lyricsView.lyricsFocusFadeAnimator.SetFrameCountAnimator(250);
			this.lyricsView.lyricsFocus.Of(0);
		}
	}
	
	public LyricsView(Context context) {
		this(context, null);
	}
	
	public LyricsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Every constructor ends in setupLyricsView, which builds the springs, sizes, paints and blur;
	 * until it finishes TAG is null and onDraw draws nothing.
	 */
	public LyricsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupLyricsView(context);
	}
	
	public LyricsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setupLyricsView(context);
	}
	
	/**
	 * TAG is assigned as the last step of setup, so true means the paints and gradients exist.
	 */
	public boolean IsInit()
	{
		return TAG != null;
	}
	
	/**
	 * Prefers the laid-out size; before layout (0) or with an unbounded size it keeps the last
	 * known width and height, else it uses the measured ones. With an UNSPECIFIED spec onMeasure
	 * gives 1024, so a view that is measured but not laid out, while width is still 0, uses 1024.
	 */
	private void calculateViewSize()
	{
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (viewWidth == 0 || viewWidth == Integer.MAX_VALUE)
		{
			viewWidth = width > 0 ? width : getMeasuredWidth();
		}
		if (viewHeight == 0 || viewHeight == Integer.MAX_VALUE)
		{
			viewHeight = height > 0 ? height : getMeasuredHeight();
		}
		width = viewWidth;
		height = viewHeight;
	}
	
	/**
	 * thread class.
	 * <p>
	 * Fades the view out, swaps in the new lyrics and fades the view back in.
	 */
	@Override
	public void run()
	{
		try
		{
			// Sets this thread's scheduling priority to the default.
			Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
			
			// Each thread starts by fading ViewOpacity toward 0, so the old lyrics disappear
			// before the swap.
			ViewAlphaFadeAnimator.SetFrameCountAnimator(250);
			ViewOpacity.Of(0);
			// Frame time from the refresh rate: 60 Hz gives 16 ms and 120 Hz gives 8 ms.
			UpdateDrawFrameRateSpeedTime = (long)(1000f / AnimationUtils.RefreshRate);
			UpdateDrawTime = System.currentTimeMillis();
			while (ThreadRunningFlag)
			{
				// Not laid out yet: sleeps five frames (80 ms at 60 Hz) instead of measuring
				// against a width of 0.
				if (getWidth() <= 0)
				{
					Thread.sleep(UpdateDrawFrameRateSpeedTime * 5);
					continue;
				}
				
				// Takes at most one step per frame time; between steps the loop comes straight
				// back to this check.
				if (System.currentTimeMillis() >= UpdateDrawTime)
				{
					UpdateDrawTime = System.currentTimeMillis() + UpdateDrawFrameRateSpeedTime;
					
					if (ViewAlphaFadeAnimator.IsRunning)
					{
						ViewAlphaFadeAnimator.Run();
						ViewOpacity.Evaluate(ViewAlphaFadeAnimator.AnimationProgress);
						// ColorHelper.SRGBNumericalLimit 方法是用来确保颜色值在 0 到 255 之间
						ViewAlpha = ColorHelper.SRGBNumericalLimit(ViewOpacity.CurrentValue);
						// postInvalidate, because this runs off the UI thread.
						postInvalidate();
					}
					
					if (IsLoadingLyrics)
					{
						// Waits until the view is fully transparent or the fade has ended, so the
						// old text never changes while it is visible.
						if (ViewAlpha != 0 && !ViewAlphaFadeAnimator.IsComplete)
							continue;
						
						// Swaps and re-measures, then fades back in; UpdateLyricsInThread clears
						// IsLoadingLyrics, so the next pass goes to the fade-in wait below.
						UpdateLyricsInThread();
						ViewAlphaFadeAnimator.SetFrameCountAnimator(250);
						ViewOpacity.Of(255);
						postInvalidate();
						continue;
					}
					
					// Keeps stepping until the view is fully opaque or the fade ends, then the
					// thread retires.
					if (ViewAlpha != 255 && !ViewAlphaFadeAnimator.IsComplete)
						continue;
					
					// Clearing both under ThreadLock lets StartThread create a fresh thread and
					// lets StopThread see that the handle is gone.
					synchronized (ThreadLock)
					{
						ThreadRunningFlag = false;
						DrawThread = null;
					}
					
					postInvalidate();
					return;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including an interrupted sleep, is reported and ends the loop.
			Utils.showAlertMessage(e);
		}
	}
	
	/**
	 * Remove lyrics array objects currently stored
	 *
	 * @param IsSync isSynchronized Lock
	 */
	private synchronized void RemoveRowsArray(boolean IsSync) {
		// Synchronized on the view; IsSync decides whether Lock is also taken, and
		// UpdateLyricsInThread passes false because it already holds Lock. The index resets to -1
		// even when there is nothing to release.
		CurrentRowsArrayIndex = -1;
		if (RowsArray == null || RowsArray.length == 0)
			return;
		
		if (IsSync) {
			synchronized (Lock) {
				RemoveRowsArray();
			}
		} else {
			RemoveRowsArray();
		}
	}
	
	/**
	 * Releases every non-null rows and drops the array; the caller must assign the replacement.
	 */
	private void RemoveRowsArray() {
		CurrentRowsArrayIndex = -1;
		if (RowsArray == null || RowsArray.length == 0)
			return;
		for (int index = 0, Length = RowsArray.length; index < Length; index++) {
			Rows rows = RowsArray[index];
			if (rows != null)
				rows.Release();
		}
		RowsArray = null;
	}
	
	/**
	 * Set the lyrics to show, as lyrics text, TTML text or a parsed {@link TTML}.
	 * When nothing can be parsed, the default no-lyrics text is shown.
	 */
	// Not synchronized on the view: it waits for the draw thread, which takes the view's lock.
	public void SetLyrics(final Object lyrics)
	{
		Rows[] newRows = null;
		// null or an unsupported type leaves newRows null and falls through to the default rows.
		if (lyrics != null)
		{
			if (lyrics instanceof String)
			{
				String lyricsText = (String) lyrics;
				// TTML text goes through TTMLParser; a failed parse gives null and also ends in
				// the default rows.
				if (TTMLParser.isTTML(lyricsText))
				{
					TTMLParser ttmlParser = new TTMLParser();
					TTML ttml = ttmlParser.parse(lyricsText);
					if (ttml != null)
					{
						newRows = LyricsHelper.parseLyrics(ttml);
					}
				}
				else
				{
					newRows = LyricsHelper.ParseLyrics(lyricsText);
				}
			}
			else if (lyrics instanceof TTML)
			{
				newRows = LyricsHelper.parseLyrics((TTML) lyrics);
			}
		}
		
		// There is always at least one rows: here a single rows at time 0 holding
		// DefaultNoLyricsShowText, or an empty string if none is set. UpdateLyricsInThread shows a
		// one-rows array at once.
		if (newRows == null || newRows.length == 0)
		{
			LyricsRow lyricsRow = new LyricsRow();
			lyricsRow.StartTime = 0;
			lyricsRow.LyricsText = DefaultNoLyricsShowText != null ? DefaultNoLyricsShowText : "";
			Rows rows = new Rows();
			rows.Time = 0;
			rows.LyricsRows = new LyricsRow[]{lyricsRow};
			newRows = new Rows[]{rows};
		}
		
		// A running draw thread is stopped before the new array is set, so it cannot take the new
		// array in its own swap and leave the next thread nothing to swap in.
		StopThread();
		// Picked up by the draw thread once the fade-out ends; onVisibilityChanged also checks it.
		NewRowsArray = newRows;
		if (NewRowsArray == null)
			return;
		
		synchronized (NewRowsArray)
		{
			StopThread();
			
			// Setting the flag under Lock waits for any layout or draw pass that still holds the
			// old array.
			if (RowsArray != null)
			{
				synchronized (Lock)
				{
					IsLoadingLyrics = true;
				}
			}
			else
			{
				IsLoadingLyrics = true;
			}
			
			// Starts nothing if the view is not VISIBLE; the swap then waits for
			// onVisibilityChanged.
			StartThread();
		}
	}
	
	/**
	 * Init the dynamic lyrics of the lyricsRow.
	 *
	 * @param lyricsRow the lyricsRow
	 */
	private void _CreateDynamicLyricsAnimation(LyricsRow lyricsRow)
	{
		// Called only for the first lyric line of dynamic rows; it runs Init on every
		// DynamicLyrics entry before the line is measured.
		DynamicLyrics[] dynamicLyricsArray = lyricsRow.DynamicLyrics;
		// 遍历DynamicLyrics[]数组，调用每个实例的Init()方法
		for (DynamicLyrics _DynamicLyrics : dynamicLyricsArray)
		{
			_DynamicLyrics.Init();
		}
	}
	
	/**
	 * Lays out the sub rows hung under a main rows: each is measured with the sub paints, its
	 * lines are summed with SubLyricsRowsMargins between non-empty lines, and its positions are
	 * offsets from the parent's bottom. Example: line heights 30 and 20 with a margin of 6 give 30
	 * + 20 + 6 = 56. The total, including the LyricsRowsMargins before the first sub rows, goes to
	 * OtherRowsHeight.
	 */
	private void _CreateOtherRows(Rows _Rows, int DrawWidth)
	{
		// This local array shadows the field RowsArray within the method.
		Rows[] RowsArray = _Rows.OtherRows; // 从_Rows对象中获取OtherRows数组，用于存储其他行的信息
		if (RowsArray == null || RowsArray.length == 0) // 如果OtherRows数组为空或长度为0，则直接返回
			return;
		
		int LyricsPosition = 0;
		int Height;
		LyricsRow lyricsRow;
		Paint textPaintToUse;
		Rows rows;
		LyricsRow[] LyricsRows;
		DrawLyricsText[] DrawLyricsTexts;
		DrawLyricsText drawLyricsText;
		String LyricsText;
		int LyricsRowsCount;
		
		// 遍历其他行的信息
		int Length = _Rows.OtherRows.length;
		for (int Index = 0; Index < Length; Index++)
		{
			rows = RowsArray[Index];
			LyricsRows = rows.LyricsRows;
			// 记录当前行的像素高度
			Height = 0;
			LyricsRowsCount = 0;
			if (LyricsRows != null && LyricsRows.length > 0) // 如果当前行有歌词
			{
				DrawLyricsTexts = new DrawLyricsText[LyricsRows.length];
				// 将每行歌词按照最大宽度分割成多个子行
				for (int LyricsRowsIndex = 0; LyricsRowsIndex < LyricsRows.length; LyricsRowsIndex++)
				{
					lyricsRow = LyricsRows[LyricsRowsIndex];
					if (lyricsRow != null)
					{
						LyricsText = lyricsRow.LyricsText;
						
						if (LyricsText != null)
						{
							if(rows.IsDynamicLyrics && LyricsRowsIndex == 0){
								_CreateDynamicLyricsAnimation(lyricsRow);
							}
							
							// The first line uses the sub paint, and further lines use the smaller
							// sub-other paint.
							if(LyricsRowsIndex == 0){
								textPaintToUse = SubLyricsTextPaint;
							} else {
								textPaintToUse = SubOtherLyricsTextPaint;
							}
							
							drawLyricsText = new DrawLyricsText();
							drawLyricsText.setText(LyricsText);
							// DrawWidth decides where long lines wrap, and measureTextMaxHeight
							// becomes the line height.
							drawLyricsText.measureText(textPaintToUse, DrawWidth, rows.AlignRight);
							DrawLyricsTexts[LyricsRowsIndex] = drawLyricsText;
							
							lyricsRow.Height = drawLyricsText.measureTextMaxHeight; // 获取该行的最大高度
							LyricsRows[LyricsRowsIndex] = lyricsRow;
							// Only lines with a height count toward the margins added between
							// them.
							if (lyricsRow.Height > 0){
								LyricsRowsCount++; // 有效歌词行
							}
							Height += lyricsRow.Height;
						}
					}
				}
				// 将分割后的字符串数组赋值给当前行的DrawLyricsText数组，用于绘制歌词
				rows.DrawLyricsTexts = DrawLyricsTexts;
			}
			// 如果歌词滚动动画为空，创建一个新的对象
			if (rows.Rolling == null)
			{
				// Every rows gets a Rolling animator, because the rolling code calls it on all
				// rows without checking for null.
				rows.Rolling = new Animator();
			}
			// 如果当前行歌词总高度为0，设置行高为空行高度，并设置IsBlank为true
			if (Height <= 0)
			{
				Height = EmptySpaceLyricsHeight;
				rows.Height = Height;
				rows.IsBlank = true;
			}
			else
			{
				// n lines get n-1 gaps: 3 lines of 40 with a gap of 8 give 120 + 16 = 136.
				if (LyricsRowsCount > 0)
					LyricsRowsCount--;
				rows.Height = Height + (SubLyricsRowsMargins * LyricsRowsCount);
				
				// Only non-blank rows get a RenderNode; BlurProgressRecord -1 forces the render
				// effect to be set on the first draw.
				if (IsAndroidS)
				{
					rows.RenderNode = new RenderNode(null);
					rows.BlurProgressRecord = -1;
				}
			}
			
			// 设置当前行歌词的基本位置、起始位置、当前位置和结束位置，用于绘制歌词
			int Offset = 0;
			// The first sub rows sits LyricsRowsMargins under the parent, and later ones sit
			// SubLyricsRowsMargins apart.
			if(Index == 0){
				Offset = LyricsRowsMargins;
			} else {
				Offset = SubLyricsRowsMargins;
			}
			LyricsPosition += Offset; // 累加行间距
			int AddPosition = LyricsPosition; // 记录当前行的垂直偏移量
			// Start, current and end all equal the base, so sub rows appear in place with no
			// rolling.
			rows.BasePosition = AddPosition;
			rows.StartPosition = AddPosition;
			rows.CurrentPosition = AddPosition;
			rows.EndPosition = AddPosition;
			LyricsPosition += rows.Height; // 累加当前行歌词的总高度
		}
		// 记录当前行歌词的总高度
		_Rows.OtherRowsHeight = LyricsPosition;
	}
	
	/**
	 * Re-measure pass for sub rows after a size or paint change: it reuses the DrawLyricsText
	 * objects, keeps the Start/Current/End positions and only refreshes heights and BasePosition,
	 * so running animations continue. It skips dynamic-lyrics init and RenderNode creation, which
	 * only _CreateOtherRows does.
	 */
	private void _CalculateOtherRows(Rows _Rows, int DrawWidth)
	{
		Rows[] RowsArray = _Rows.OtherRows;
		if (RowsArray == null || RowsArray.length == 0)
			return;
		
		int LyricsPosition = 0, Height;
		int LyricsRowsCount;
		Rows rows;
		LyricsRow lyricsRow;
		LyricsRow[] LyricsRows;
		Paint textPaint;
		DrawLyricsText drawLyricsText;
		DrawLyricsText[] DrawLyricsTexts;
		int Length = RowsArray.length;
		for (int Index = 0; Index < Length; Index++)
		{
			rows = RowsArray[Index];
			LyricsRows = rows.LyricsRows;
			
			Height = 0;
			LyricsRowsCount = 0;
			
			if (rows.LyricsRows != null && rows.LyricsRows.length > 0 && rows.DrawLyricsTexts != null &&
			    rows.DrawLyricsTexts.length > 0)
			{
				DrawLyricsTexts = rows.DrawLyricsTexts;
				for (int LyricsRowsIndex = 0; LyricsRowsIndex < LyricsRows.length; LyricsRowsIndex++)
				{
					lyricsRow = LyricsRows[LyricsRowsIndex];
					if (lyricsRow == null)
						continue;
					
					String LyricsText = lyricsRow.LyricsText;
					if(LyricsText == null)
						continue;
					
					if(LyricsRowsIndex == 0){
						textPaint = SubLyricsTextPaint;
					} else {
						textPaint = SubOtherLyricsTextPaint;
					}
					
					drawLyricsText = DrawLyricsTexts[LyricsRowsIndex];
					if (drawLyricsText != null)
					{
						// Drops the old measurement before measuring again with the new paint or
						// width.
						drawLyricsText.clearCache();
						drawLyricsText.measureText(textPaint, DrawWidth, rows.AlignRight);
						DrawLyricsTexts[LyricsRowsIndex] = drawLyricsText;
						
						lyricsRow.Height = drawLyricsText.measureTextMaxHeight;
						LyricsRows[LyricsRowsIndex] = lyricsRow;
						if (lyricsRow.Height > 0)
							LyricsRowsCount++;
						Height += lyricsRow.Height;
					}
				}
				
				rows.DrawLyricsTexts = DrawLyricsTexts;
				// -1 makes the next draw apply the blur effect again for the new size.
				rows.BlurProgressRecord = -1;
			}
			
			if (Height <= 0)
			{
				Height = EmptySpaceLyricsHeight;
				rows.Height = Height;
				rows.IsBlank = true;
			}
			else
			{
				if (LyricsRowsCount > 0)
					LyricsRowsCount--;
				rows.Height = Height + (SubLyricsRowsMargins * LyricsRowsCount);
			}
			
			int Offset = 0;
			if(Index == 0){
				Offset = LyricsRowsMargins;
			} else {
				Offset = SubLyricsRowsMargins;
			}
			LyricsPosition += Offset;
			int AddPosition = LyricsPosition;
			rows.BasePosition = AddPosition;
			LyricsPosition += rows.Height;
		}
		_Rows.OtherRowsHeight = LyricsPosition;
	}
	
	/**
	 * Create DrawLyricsText objects for each row of lyrics.<p>
	 * 为每行歌词创建DrawLyricsText对象.<p>
	 */
	private synchronized void CreateAllRowsDrawLyricsText()
	{
		// Full layout after new lyrics: builds a DrawLyricsText for every line, measures it
		// against the content width, sums the line heights into rows.Height, stacks the rows with
		// RowsMargins before each, and lays out their sub rows. It holds the view monitor and
		// Lock, so it cannot overlap play-time updates or drawing.
		if ((RowsArray == null) || (RowsArray.length == 0))
			return;
		
		synchronized (Lock)
		{
			int Height;
			int LyricsRowsCount;
			Rows rows;
			LyricsRow[] LyricsRows;
			DrawLyricsText drawLyricsText;
			DrawLyricsText[] DrawLyricsTexts;
			Paint textPaint;
			LyricsRow lyricsRow;
			
			// Uses the laid-out size or the last known one; with width 1080 and paddings of 55 on
			// each side the wrap width is 970, clamped to 0 for narrow views.
			calculateViewSize();
			int _Width = (int)(width * OVERSAMPLING_SCALING_FACTOR);
			int _Height = (int)(height * OVERSAMPLING_SCALING_FACTOR);
			
			RowsTotalHeight = 0;
			int TempRowsTotalHeight = 0;
			String LyricsText;
			int LyricsPosition = 0;
			int DrawWidth = _Width - RightPadding - LeftPadding;
			if (DrawWidth < 0)
			{
				DrawWidth = 0;
			}
			int Length = RowsArray.length;
			for (int Index = 0; Index < Length; Index++)
			{
				rows = RowsArray[Index];
				LyricsRows = rows.LyricsRows;
				
				Height = 0;
				LyricsRowsCount = 0;
				
				if (rows.LyricsRows != null && rows.LyricsRows.length > 0)
				{
					DrawLyricsTexts = new DrawLyricsText[LyricsRows.length];
					for (int LyricsRowsIndex = 0; LyricsRowsIndex < LyricsRows.length; LyricsRowsIndex++)
					{
						lyricsRow = LyricsRows[LyricsRowsIndex];
						if (lyricsRow == null)
							continue;
						
						LyricsText = lyricsRow.LyricsText;
						if(LyricsText == null)
							continue;
						
						if(rows.IsDynamicLyrics && LyricsRowsIndex == 0){
							_CreateDynamicLyricsAnimation(lyricsRow);
						}
						
						if(LyricsRowsIndex == 0){
							textPaint = LyricsTextPaint;
						} else {
							textPaint = OtherLyricsTextPaint;
						}
						
						drawLyricsText = new DrawLyricsText();
						drawLyricsText.setText(LyricsText);
						drawLyricsText.measureText(textPaint, DrawWidth, rows.AlignRight);
						DrawLyricsTexts[LyricsRowsIndex] = drawLyricsText;
						
						lyricsRow.Height = drawLyricsText.measureTextMaxHeight;
						LyricsRows[LyricsRowsIndex] = lyricsRow;
						if (lyricsRow.Height > 0)
							LyricsRowsCount++;
						Height += lyricsRow.Height;
					}
					
					rows.DrawLyricsTexts = DrawLyricsTexts;
				}
				
				if (rows.Rolling == null)
				{
					rows.Rolling = new Animator();
				}
				
				if (Height <= 0)
				{
					Height = EmptySpaceLyricsHeight;
					rows.Height = Height;
					rows.IsBlank = true;
				}
				else
				{
					if (LyricsRowsCount > 0)
						LyricsRowsCount--;
					// Main lines are separated by LyricsRowsMargins, the gap derived from the main
					// paint's descent.
					rows.Height = Height + (LyricsRowsMargins * LyricsRowsCount);
					
					// BlurValue starts and ends at 1, fully blurred, until a rolling setup gives
					// it a target; only these non-blank rows on Android S or later get one, which
					// matches the IsBlank and _EnableBlur checks wherever it is used.
					if (IsAndroidS)
					{
						rows.RenderNode = new RenderNode(null);
						rows.BlurProgressRecord = -1;
						rows.BlurValue = new FloatEvaluator();
						rows.BlurValue.Of(1.0f, 1.0f);
						rows.BlurValue.ToEndValue();
					}
				}
				LyricsPosition += RowsMargins; // 累加行间距
				int AddPosition = LyricsPosition; // 记录当前行的垂直偏移量
				// BasePosition excludes sub rows; their height is added only while rolling,
				// through OtherRowsHeightForAnimation.
				rows.BasePosition = AddPosition;
				// Start and current are shifted by the present scroll target, so new rows appear
				// where the old scroll would place them and rolling starts from there.
				rows.StartPosition = LyricsNeedMoveScrollY + AddPosition;
				rows.CurrentPosition = LyricsNeedMoveScrollY + AddPosition;
				rows.EndPosition = AddPosition;
				LyricsPosition += rows.Height; // 累加当前行歌词的总高度
				// Sub rows are laid out after their parent, relative to its bottom.
				_CreateOtherRows(rows, DrawWidth);
				
				// The total adds each rows' summed line height (without the inner gaps) or the
				// blank height, plus one RowsMargins.
				Height += RowsMargins;
				TempRowsTotalHeight += Height;
			}
			
			// Adds two view heights plus the space under the main row position: height 1000, a
			// rows total of 5000 and MainRowPosition 0.1 give 2000 + 5000 + 900 = 7900, which
			// bounds the fling in ProcessTouchEvent.
			RowsTotalHeight = _Height * 2 + TempRowsTotalHeight + (int)(_Height * (1 - MainRowPosition));
		}
		// Makes the next SetCurrentPlayTimeMilliSecond recompute animation targets against the new
		// layout.
		IsSomethingNeedDrawing = true;
	}
	
	/**
	 * Re-measure the existing DrawLyricsText objects, when the view size or the text settings change.
	 */
	private void CalculateAllRowsDrawLyricsText()
	{
		// The same layout as CreateAllRowsDrawLyricsText, but it reuses each line's DrawLyricsText
		// with a cleared cache and leaves the Start/Current/End positions alone, so only
		// BasePosition and the heights move. It is synchronized only on Lock, not on the view.
		if ((RowsArray == null) || (RowsArray.length == 0))
			return;
		
		synchronized (Lock)
		{
			int Height;
			int LyricsRowsCount;
			Rows rows;
			LyricsRow[] LyricsRows;
			DrawLyricsText drawLyricsText;
			DrawLyricsText[] DrawLyricsTexts;
			Paint textPaint;
			LyricsRow lyricsRow;
			
			calculateViewSize();
			int _Width = (int) (width * OVERSAMPLING_SCALING_FACTOR);
			int _Height = (int) (height * OVERSAMPLING_SCALING_FACTOR);
			RowsTotalHeight = 0;
			int TempRowsTotalHeight = 0, LyricsPosition = 0, DrawWidth = _Width - RightPadding - LeftPadding;
			if (DrawWidth < 0) {
				DrawWidth = 0;
			}
			int Length = RowsArray.length;
			for (int Index = 0; Index < Length; Index++) {
				rows = RowsArray[Index];
				LyricsRows = rows.LyricsRows;
				
				Height = 0;
				LyricsRowsCount = 0;
				
				if (!(rows.LyricsRows == null || rows.LyricsRows.length <= 0 || rows.DrawLyricsTexts == null
						|| rows.DrawLyricsTexts.length <= 0)) {
					DrawLyricsTexts = rows.DrawLyricsTexts;
					for (int LyricsRowsIndex = 0; LyricsRowsIndex < LyricsRows.length; LyricsRowsIndex++) {
						lyricsRow = LyricsRows[LyricsRowsIndex];
						if (lyricsRow == null)
							continue;
						
						String LyricsText = lyricsRow.LyricsText;
						if(LyricsText == null)
							continue;
						
						if(LyricsRowsIndex == 0){
							textPaint = LyricsTextPaint;
						} else {
							textPaint = OtherLyricsTextPaint;
						}
						
						drawLyricsText = DrawLyricsTexts[LyricsRowsIndex];
						if (drawLyricsText != null) {
							drawLyricsText.clearCache();
							drawLyricsText.measureText(textPaint, DrawWidth, rows.AlignRight);
							DrawLyricsTexts[LyricsRowsIndex] = drawLyricsText;
							
							lyricsRow.Height = drawLyricsText.measureTextMaxHeight;
							LyricsRows[LyricsRowsIndex] = lyricsRow;
							if (lyricsRow.Height > 0)
								LyricsRowsCount++;
							Height += lyricsRow.Height;
						}
					}
					
					rows.DrawLyricsTexts = DrawLyricsTexts;
					// -1 forces the blur effect to be applied again at the new size.
					rows.BlurProgressRecord = -1;
				}
				if(Height <= 0)
				{
					Height = EmptySpaceLyricsHeight;
					rows.Height = Height;
					rows.IsBlank = true;
				} else {
					if (LyricsRowsCount > 0)
						LyricsRowsCount--;
					rows.Height = Height + (LyricsRowsMargins * LyricsRowsCount);
				}
				
				LyricsPosition += RowsMargins;
				int AddPosition = LyricsPosition;
				rows.BasePosition = AddPosition;
				LyricsPosition += rows.Height;
				_CalculateOtherRows(rows, DrawWidth);
				
				Height += RowsMargins;
				TempRowsTotalHeight += Height;
			}
			RowsTotalHeight = _Height * 2 + TempRowsTotalHeight + (int) (_Height * (1 - MainRowPosition));
		}
		IsSomethingNeedDrawing = true;
	}
	
	/**
	 * Recomputes heights and BasePosition from the existing measurements, without measuring again
	 * or touching sub rows. It expects every lyric line to have a non-null entry at the same index
	 * of DrawLyricsTexts.
	 */
	private void ReCalculateAllRows()
	{
		if ((RowsArray == null) || (RowsArray.length == 0))
			return;
		
		synchronized (Lock)
		{
			int Height;
			int LyricsRowsCount;
			Rows rows;
			LyricsRow lyricsRow;
			LyricsRow[] LyricsRows;
			DrawLyricsText drawLyricsText;
			DrawLyricsText[] DrawLyricsTexts;
			
			calculateViewSize();
			int _Height = (int)(height * OVERSAMPLING_SCALING_FACTOR);
			RowsTotalHeight = 0;
			int TempRowsTotalHeight = 0, LyricsPosition = 0;
			int Length = RowsArray.length;
			for (int Index = 0; Index < Length; Index++) {
				rows = RowsArray[Index];
				LyricsRows = rows.LyricsRows;
				
				Height = 0;
				LyricsRowsCount = 0;
				
				if (!(rows.LyricsRows == null || rows.LyricsRows.length <= 0)) {
					DrawLyricsTexts = rows.DrawLyricsTexts;
					for (int LyricsRowsIndex = 0; LyricsRowsIndex < LyricsRows.length; LyricsRowsIndex++) {
						lyricsRow = LyricsRows[LyricsRowsIndex];
						
						drawLyricsText = DrawLyricsTexts[LyricsRowsIndex];
						lyricsRow.Height = drawLyricsText.measureTextMaxHeight;
						LyricsRows[LyricsRowsIndex] = lyricsRow;
						if (lyricsRow.Height > 0)
							LyricsRowsCount++;
						Height += lyricsRow.Height;
					}
					
					rows.DrawLyricsTexts = DrawLyricsTexts;
					rows.BlurProgressRecord = -1;
				}
				if(Height <= 0)
				{
					Height = EmptySpaceLyricsHeight;
					rows.Height = Height;
					rows.IsBlank = true;
				} else {
					if (LyricsRowsCount > 0)
						LyricsRowsCount--;
					rows.Height = Height + (LyricsRowsMargins * LyricsRowsCount);
				}
				
				LyricsPosition += RowsMargins;
				int AddPosition = LyricsPosition;
				rows.BasePosition = AddPosition;
				LyricsPosition += rows.Height;
				
				Height += RowsMargins;
				TempRowsTotalHeight += Height;
			}
			RowsTotalHeight = _Height * 2 + TempRowsTotalHeight + (int) (_Height * (1 - MainRowPosition));
		}
		IsSomethingNeedDrawing = true;
	}
	
	/**
	 * calculate lyrics needs move Y position
	 *
	 * @param RowsIndex
	 * @return LyricsNeedMovePosition Y
	 */
	private int CalculateLyricsNeedMovePosition(final int RowsIndex)
	{
		// The scroll distance that brings a rows to the top is just its BasePosition; an empty
		// array or a negative index gives 0.
		if (RowsArray == null || RowsArray.length == 0)
			return 0;
		
		if (RowsIndex < 0)
			return 0;
		
		Rows rows = RowsArray[RowsIndex];
		
		return rows.BasePosition;
	}
	
	/**
	 * Like CalculateLyricsNeedMovePosition, plus the animated sub-rows height of every rows above;
	 * example: base 900 with rows above carrying 40 and 60 gives 1000.
	 */
	private int _CalculateLyricsNeedMovePositionAndOtherRowsHeight(final int RowsIndex)
	{
		if (RowsArray == null || RowsArray.length == 0)
			return 0;
		
		if (RowsIndex < 0)
			return 0;
		
		Rows rows = RowsArray[RowsIndex];
		
		int BasePosition = rows.BasePosition;
		for(int Index = 0; Index < RowsIndex; Index++){
			Rows _rows = RowsArray[Index];
			if(_rows != null){
				BasePosition += _rows.OtherRowsHeightForAnimation;
			}
		}
		return BasePosition;
	}
	
	/**
	 * The parameter ScrollY shadows the field. First visible is the first rows whose bottom
	 * reaches 0; last is the rows before the first one that starts below the bottom once a visible
	 * rows was found, else the last index. With no rows visible, first stays -1.
	 */
	private void CalculateRowsInDisplay(final int ScrollY)
	{
		if (RowsArray == null || RowsArray.length == 0)
		{
			RowsFirstInDisplay = 0;
			RowsLastInDisplay = 0;
			return;
		}
		
		int Height = getHeight();
		int Length = RowsArray.length;
		int CalculateRowsFirstInDisplay = -1;
		int CalculateRowsLastInDisplay = Length - 1;
		for (int Index = 0; Index < Length; Index++)
		{
			Rows rows = RowsArray[Index];
			int LyricsY = ScrollY + rows.BasePosition;
			if (LyricsY > Height)
			{
				if (CalculateRowsFirstInDisplay != -1)
				{
					CalculateRowsLastInDisplay = Math.max(0, Index - 1);
					break;
				}
			}
			else if (rows.Height + LyricsY >= 0 && CalculateRowsFirstInDisplay == -1)
			{
				CalculateRowsFirstInDisplay = Index;
			}
		}
		RowsFirstInDisplay = CalculateRowsFirstInDisplay;
		RowsLastInDisplay = CalculateRowsLastInDisplay;
	}
	
	/**
	 * Returns the first rows whose bottom is at or below the top edge, or 0 when every rows is
	 * above it.
	 */
	private int CalculateRowsFirstInDisplay(final int ScrollY)
	{
		if (RowsArray == null || RowsArray.length == 0)
			return 0;
		
		int Length = RowsArray.length;
		for (int Index = 0; Index < Length; Index++)
		{
			Rows rows = RowsArray[Index];
			int LyricsY = ScrollY + rows.BasePosition;
			if (rows.Height + LyricsY >= 0)
			{
				return Index;
			}
		}
		return 0;
	}
	
	/**
	 * Example with height 1000, ScrollY -500, bases 0, 300, 600, 900, 1200, 1600 and rows height
	 * 200: the tops are -500, -200, 100, 400, 700, 1100, index 1 is the first visible (its bottom
	 * is exactly 0) and index 5 starts below, so 4 is returned. If no rows starts below the
	 * bottom, the last index is returned.
	 */
	private int CalculateRowsLastInDisplay(final int ScrollY)
	{
		if (RowsArray == null || RowsArray.length == 0)
			return 0;
		
		int Height = (int)(getHeight() * OVERSAMPLING_SCALING_FACTOR);
		int Length = RowsArray.length;
		int CalculateRowsFirstInDisplay = -1;
		int CalculateRowsLastInDisplay = Length - 1;
		for (int Index = 0; Index < Length; Index++)
		{
			Rows rows = RowsArray[Index];
			int LyricsY = ScrollY + rows.BasePosition;
			if (LyricsY > Height)
			{
				if (CalculateRowsFirstInDisplay != -1)
				{
					return Math.max(0, Index - 1);
				}
			}
			else if (rows.Height + LyricsY >= 0 && CalculateRowsFirstInDisplay == -1)
			{
				CalculateRowsFirstInDisplay = Index;
			}
		}
		return CalculateRowsLastInDisplay;
	}
	
	/**
	 * The index wraps modulo the array length: index 7 in 5 rows reads rows 2; a negative index
	 * gives 0.
	 */
	private float GetRowsHeight(final int RowsIndex)
	{
		if (RowsArray == null || RowsArray.length == 0 || RowsIndex < 0)
			return 0;
		
		Rows rows = RowsArray[RowsIndex % RowsArray.length];
		return rows.Height;
	}
	
	/**
	 * The same wrapping as GetRowsHeight; a negative index gives null.
	 */
	private Rows GetRows(final int RowsIndex)
	{
		if (RowsArray == null || RowsArray.length == 0 || RowsIndex < 0)
			return null;
		
		return RowsArray[RowsIndex % RowsArray.length];
	}
	
	/**
	 * Find the index of the rows which is playing at PlayTime.
	 */
	private int FindRowsIndexByPlayTime(final int PlayTime, int StartIndex)
	{
		// Returns the index before the first rows whose Time is at or after PlayTime, so a rows
		// stays current until the next one's start is passed. Example with times 0, 5000, 9000:
		// PlayTime 6000 stops at index 2 and returns 1, PlayTime 5000 stops at index 1 and returns
		// 0, and anything past 9000 returns 2 at the last index. Fewer than two rows or a negative
		// time give 0. The local copy keeps one array for the whole search even if the draw thread
		// swaps the field.
		Rows[] RowsArray = this.RowsArray;
		if (RowsArray == null || RowsArray.length <= 1 || PlayTime < 0)
			return 0;
		
		boolean IsFound = false;
		int LastRowsIndex = RowsArray.length - 1;
		if (StartIndex < 0)
		{
			StartIndex = 0;
		}
		for (int Index = StartIndex; Index < RowsArray.length; Index++)
		{
			Rows rows = RowsArray[Index];
			if (rows != null)
			{
				int Time = rows.Time;
				if (PlayTime >= Time)
				{
					IsFound = true;
				}
				if (PlayTime <= Time)
				{
					int RowsIndex = Math.max(0, Index - 1);
					Rows previousRows = RowsArray[RowsIndex];
					// the previous dynamic lyrics has ended, move to the next rows a little earlier
					if (previousRows.IsDynamicLyrics && previousRows.EndTime > 0
							&& PlayingMusicPresentationTime >= previousRows.EndTime)
					{
						// Example: rows 1 is dynamic and ends at 8000, and rows 2 starts at 9000;
						// once the presentation time reaches 8000 it is past 9000 - 1000 - 100 =
						// 7900, so index 2 is returned early. This test uses the raw presentation
						// time, not the 300 ms lead that callers add to PlayTime.
						if (PlayingMusicPresentationTime >= Time - AnimationDurationFromSpringAnimation - 100)
						{
							return Index;
						}
						if (PlayingMusicPresentationTime >= Time - AnimationDurationFromOverDampingSpringAnimation - 100)
						{
							return Index;
						}
					}
					return RowsIndex;
				}
				if (IsFound && Index == LastRowsIndex)
				{
					return Index;
				}
			}
		}
		// A search that started past the playing rows found nothing, so it retries from the start.
		if (!IsFound && StartIndex > 0)
		{
			return FindRowsIndexByPlayTime(PlayTime, 0);
		}
		return 0;
	}
	
	/**
	 * Only re-anchors the clock used to extrapolate dynamic lyrics; it never changes the current
	 * rows. Seeking backwards while a breath point runs resets it: 5000 followed by 3000 calls
	 * ResetRolling(3000).
	 */
	public void SetLyricsPlayingTimeMilliSecond(int MilliSecond)
	{
		long systemtime = System.currentTimeMillis();
		int OldPlayingTime = PlayingMusicPresentationTime;
		PlayingMusicPresentationTime = Math.max(0, MilliSecond);
		// During a swap only the time is kept; the anchor waits for the new array.
		if (IsLoadingLyrics)
			return;
		
		LyricsPlayingStartTime = MilliSecond;
		LyricsPlayingNowTime = systemtime;
		if (PlayingMusicPresentationTime < OldPlayingTime && breathPoint.BreathPointRunning)
		{
			ResetRolling(PlayingMusicPresentationTime);
		}
	}
	
	/**
	 * Cancels the breath point, allows a new one, and rolls back to the current rows without a
	 * breath point.
	 */
	private void ResetRolling(final int PlayingTime)
	{
		breathPoint.Cancel();
		breathPoint.AllowBegin();
		// Right after new lyrics are loaded no rows is current yet (-1). The next play-time
		// update then scrolls to one.
		if (CurrentRowsArrayIndex >= 0)
			CalculateRowsAnimaion(CurrentRowsArrayIndex, CurrentRowsArrayIndex, -1, 0, PlayingTime);
		DrawView();
	}
	
	/**
	 * Main play-time entry: it looks the rows up 300 ms ahead (CurrentRowsAnimationDelayDuration),
	 * so rolling starts before the lyric time. When the rows is unchanged and no layout is pending
	 * it only handles seeks and breath points; otherwise it re-anchors the clock, cancels a breath
	 * point that belonged to the old rows and recomputes every animation target.
	 */
	public synchronized void SetCurrentPlayTimeMilliSecond(int MilliSecond)
	{
		long systemtime = System.currentTimeMillis();
		PlayingMusicPresentationTime = Math.max(0, MilliSecond);
		if (IsLoadingLyrics)
			return;
		
		// Example: play time 10000 searches with 10300.
		int PlayingTime = PlayingMusicPresentationTime + CurrentRowsAnimationDelayDuration;
		int RowsIndex = FindRowsIndexByPlayTime(PlayingTime, 0);
		int LastRowsIndex = CurrentRowsArrayIndex;
		if (CurrentRowsArrayIndex == RowsIndex && !IsSomethingNeedDrawing)
		{
			// Re-anchors only on a backwards seek, so regular calls do not reset the clock and the
			// extrapolated time keeps moving smoothly.
			if (LyricsPlayingStartTime > MilliSecond)
			{
				LyricsPlayingStartTime = MilliSecond;
				LyricsPlayingNowTime = systemtime;
			}
			
			Rows[] RowsArray = this.RowsArray;
			if (RowsArray == null || RowsIndex >= RowsArray.length)
				return;
			
			Rows CurrentRows = RowsArray[RowsIndex];
			if (CurrentRows == null)
				return;
			
			if (LastRowsIndex != RowsIndex)
				return;
			
			// Past the first rows, a breath point can only appear in the gap after the current
			// rows, which needs an EndTime.
			if (RowsIndex > 0)
			{
				if (CurrentRows.EndTime == 0)
					return;
				
				CalculateBreathPointAnimationFromNextRow(RowsIndex, LastRowsIndex, CurrentRows, PlayingTime);
				return;
			}
			
			// before the first rows
			if (CurrentRows.Time == 0)
				return;
			
			// An intro breath point is running: once the first rows' time arrives it is cancelled
			// and the view rolls to that rows, unless that rows has already ended.
			if (breathPoint.BreathPointRunning && breathPoint.BeginTime < PlayingTime)
			{
				if (CurrentRows.Time <= PlayingTime)
				{
					if (CurrentRows.EndTime > 0 && PlayingTime > CurrentRows.EndTime)
						return;
					
					breathPoint.Cancel();
					CalculateRowsAnimaion(RowsIndex, LastRowsIndex, -1, 0, PlayingTime);
					DrawView();
				}
				return;
			}
			
			// The first rows has started, so breath points now follow the gap after it.
			if (PlayingTime >= CurrentRows.Time)
			{
				if (CurrentRows.EndTime == 0)
					return;
				
				CalculateBreathPointAnimationFromNextRow(RowsIndex, LastRowsIndex, CurrentRows, PlayingTime);
				return;
			}
			
			// Time left before the first rows: play time 2000 gives PlayingTime 2300, and with the
			// first rows at 12000 that leaves 9700 ms; a gap shorter than TriggerTime shows no
			// breath point.
			int Duration = CurrentRows.Time - PlayingTime;
			if (Duration < breathPoint.TriggerTime)
				return;
			
			if (!breathPoint.BreathPointRunning || breathPoint.BeginTime > PlayingTime)
			{
				// Breath point index 0 pushes rows 0 down and shows the dots above it.
				CalculateRowsAnimaion(RowsIndex, LastRowsIndex, RowsIndex, Duration, PlayingTime);
				DrawView();
			}
			return;
		}
		
		// The index changed or a layout is pending, so everything is recomputed.
		IsSomethingNeedDrawing = false;
		LyricsPlayingStartTime = MilliSecond;
		LyricsPlayingNowTime = systemtime;
		// A breath point belongs to the rows it followed, so it is dropped when the rows changes.
		if (LastRowsIndex != RowsIndex && breathPoint.BreathPointRunning)
		{
			breathPoint.Cancel();
		}
		if (!breathPoint.AllowBegin)
		{
			breathPoint.AllowBegin();
		}
		CalculateRowsAnimaion(RowsIndex, LastRowsIndex, -1, 0, PlayingTime);
		DrawView();
	}
	
	/**
	 * Start the breath point between the end of the current rows and the start of the next rows.
	 */
	private void CalculateBreathPointAnimationFromNextRow(final int RowsIndex, final int LastRowsIndex,
			final Rows CurrentRows, final int PlayingTime)
	{
		// Both this check and the caller's require an EndTime, since the gap starts when the
		// current rows ends.
		if (CurrentRows.EndTime == 0)
			return;
		
		int NextRowsIndex = RowsIndex + 1;
		if (NextRowsIndex >= RowsArray.length)
			return;
		
		Rows NextRows = RowsArray[NextRowsIndex];
		if (NextRows == null)
			return;
		
		// The current rows is still playing: any breath point is cancelled and the view rolls back
		// to the rows itself.
		if (CurrentRows.EndTime >= PlayingTime)
		{
			if (breathPoint.BreathPointRunning)
			{
				breathPoint.Cancel();
				CalculateRowsAnimaion(RowsIndex, LastRowsIndex, -1, 0, PlayingTime);
				DrawView();
			}
			return;
		}
		
		// There is no gap left once the next rows has started.
		if (PlayingTime >= NextRows.Time)
			return;
		
		// Example: EndTime 20000, next rows at 30000 and PlayingTime 21000 give 9000 ms; for a
		// dynamic next rows another 300 is taken off, giving 8700.
		int Duration = NextRows.Time - PlayingTime;
		if (NextRows.IsDynamicLyrics)
		{
			Duration -= CurrentRowsAnimationDelayDuration;
		}
		if (Duration < breathPoint.TriggerTime)
			return;
		
		// Started once; repeated calls in the same gap leave the running breath point alone.
		if (!breathPoint.BreathPointRunning)
		{
			CalculateRowsAnimaion(RowsIndex, LastRowsIndex, NextRowsIndex, Duration, PlayingTime);
			DrawView();
		}
	}
	
	/** this is Touch Canvas used variable. */
	private float TouchX, TouchY;
	/**
	 * Press origin; ACTION_UP measures the tap distance from here to the last move position in
	 * TouchX/TouchY.
	 */
	private float DownX, DownY;
	/**
	 * Movement since the previous move event, which is applied straight to ScrollY.
	 */
	private float TouchDistanceX, TouchDistanceY;
	/** record that first showing rows index number. */
	private int RowsFirstInDisplay = -1;
	/** record that last showing rows index number. */
	private int RowsLastInDisplay = -1;
	private float density = 1.0f;
	/**
	 * Record the index of the currently showing display line (in the following rows array).
	 * <p><p>
	 * 记录当前显示行索引（RowsArray中）。
	 */
	private int CurrentRowsArrayIndex = -1;
	
	/**
	 * Set the scroll target and start the enter/exit and rolling animations for the rows.
	 *
	 * @param CalculateBreathPoint -1 for no breath point, otherwise the rows index before which the breath point is shown
	 * @param BreathPointDutation
	 * @param PlayingTime 
	 */
	private void CalculateRowsAnimaion(final int RowsIndex, final int LastRowsIndex, final int CalculateBreathPoint, final int BreathPointDutation, final int PlayingTime)
	{
		// Stores the current index first, so the draw and stepping code see the new current rows.
		if (RowsArray == null)
			return;
		
		synchronized (Lock)
		{
			CurrentRowsArrayIndex = RowsIndex;
			
			int MainRowDrawPosition = 0;
			int _LyricsNeedMovePosition_ = 0;
			boolean AlignRight = false;
			
			boolean IsCurrentRows = true;
			int _RowsIndex = RowsIndex;
			
			// Without a breath point the main row is normally the current rows, but an earlier
			// dynamic rows that is still playing and on screen keeps that spot when the current
			// rows, sub rows included, still fits below it; the last such rows wins.
			if (CalculateBreathPoint == -1)
			{
				Rows CurrentRows = GetRows(RowsIndex);
				
				// 寻找当前歌词前面正在播放且在当前屏幕显示的歌词
				if (CurrentRows != null && !CalculateIsOutOfDisplay(CurrentRows))
				{
					for (int Index = 0; Index < RowsIndex; Index++)
					{
						Rows rows = RowsArray[Index];
						
						if(rows != null && IsRowsPlaying(rows,PlayingTime) && !CalculateIsOutOfDisplay(rows)){
							int _MainRowDrawPosition = CalculateMainRowDrawPosition(rows.Height);
							// 检查当前行是否会超过屏幕底部
							boolean IsOutOfDisplay = CalculateMainRowDrawPositionForIfOutOfDisplay(_MainRowDrawPosition,CurrentRows.Height + CurrentRows.OtherRowsHeight, rows.Height);
							if(!IsOutOfDisplay){
								IsCurrentRows = false;
								_RowsIndex = Index;
								MainRowDrawPosition = _MainRowDrawPosition;
								_LyricsNeedMovePosition_ = CalculateLyricsNeedMovePosition(Index);
							}
						}
					}
				}
				
				// No earlier playing rows qualified, so the current rows takes the main row
				// position.
				if (IsCurrentRows)
				{
					MainRowDrawPosition = CalculateMainRowDrawPosition(CurrentRows.Height);
					_LyricsNeedMovePosition_ = CalculateLyricsNeedMovePosition(RowsIndex);
				}
			}
			else
			{
				// 设置呼吸点绘制位置
				MainRowDrawPosition = CalculateMainRowDrawPosition(breathPoint.height);
				
				// 设置最后滚动移动的位置
				if (CalculateBreathPoint > 0)
				{
					// Scrolls so the breath point sits where rows CalculateBreathPoint starts;
					// rolling then pushes the rows after the current one down by the breath point
					// height.
					_LyricsNeedMovePosition_ = CalculateLyricsNeedMovePosition(CalculateBreathPoint);
					
					// 使用下一行的对齐
					Rows rows = RowsArray[Math.min(CalculateBreathPoint + 1, RowsArray.length - 1)];
					if (rows != null)
					{
						AlignRight = rows.AlignRight;
					}
				}
				else
				{
					// Before the first rows the scroll target is a single RowsMargins, which
					// matches the first rows' BasePosition.
					_LyricsNeedMovePosition_ = RowsMargins;
					
					Rows rows = RowsArray[CalculateBreathPoint];
					if (rows != null)
					{
						AlignRight = rows.AlignRight;
					}
				}
			}
			
			// 设置绘制首行歌词的位置（Y）
			int OldLyricsNeedMoveScrollY = LyricsNeedMoveScrollY;
			// The scroll that puts the target at the main row position. Example: height 1000,
			// MainRowPosition 0.1 and rows height 120 give 100 - 60 = 40, raised to a fading edge
			// of 90; a target of 2400 then gives -2310.
			LyricsNeedMoveScrollY = -_LyricsNeedMovePosition_ + MainRowDrawPosition;
			// 设置行呼吸点
			if (CalculateBreathPoint > -1)
			{
				breathPoint.Begin(MainRowDrawPosition, BreathPointDutation, PlayingTime, AlignRight);
			}
			
			// only keep the old scroll position when moving on to the next rows
			if (LastRowsIndex <= 0 || LastRowsIndex != CurrentRowsArrayIndex - 1)
			{
				// Example: moving from rows 4 to 5 keeps the old scroll; a jump from 4 to 9, or
				// any move from rows 0, uses the new one.
				OldLyricsNeedMoveScrollY = LyricsNeedMoveScrollY;
			}
			
			// Also the upper bound of the touch fling.
			RowsCurrentScrollY = _LyricsNeedMovePosition_;
			
			// The first visible rows is measured at the old scroll, so rows leaving the top still
			// get a staggered roll, and the last visible at the new scroll; if that leaves an
			// empty range, both use the new scroll.
			int _RowsFirstInDisplay = CalculateRowsFirstInDisplay(OldLyricsNeedMoveScrollY);
			int _RowsLastInDisplay = CalculateRowsLastInDisplay(LyricsNeedMoveScrollY);
			if (_RowsFirstInDisplay >= _RowsLastInDisplay)
			{
				_RowsFirstInDisplay = CalculateRowsFirstInDisplay(LyricsNeedMoveScrollY);
			}
			
			RowsFirstInDisplay = _RowsFirstInDisplay;
			RowsLastInDisplay = _RowsLastInDisplay;
			
			// Enter/exit uses the real current rows, while rolling uses the main rows chosen
			// above, which can be an earlier playing rows.
			CalculateRowsEnterOrExitAnimaion(RowsIndex, LastRowsIndex, CalculateBreathPoint, PlayingTime, 100);
			CalculateRowsRollingAnimaion(_RowsIndex, LastRowsIndex, CalculateBreathPoint,PlayingTime);
		}
	}
	
	/**
	 * Scales the current rows in (unless it is dynamic and already ended) or, when a breath point
	 * is shown, scales it out. Then every rows with an EndTime enters while PlayingTime is inside
	 * [Time, EndTime) and exits otherwise, so overlapping rows can be highlighted together.
	 */
	private void CalculateRowsEnterOrExitAnimaion(final int CurrentIndex, final int LastIndex, final int CalculateBreathPoint, final int PlayingTime, final int DelayDuration)
	{
		if ((RowsArray == null) || (RowsArray.length <= 0) || (CurrentIndex < 0) || (CurrentIndex > RowsArray.length - 1))
			return;
		
		// Enter gets the raw presentation time, while the window test uses the PlayingTime
		// argument, which carries the 300 ms lead when it comes from
		// SetCurrentPlayTimeMilliSecond.
		int _PlayingTime = PlayingMusicPresentationTime;
		Rows CurrentShowRows = RowsArray[CurrentIndex];
		if (CurrentShowRows != null)
		{
			if (CalculateBreathPoint == -1)
			{
				if((!CurrentShowRows.IsDynamicLyrics) || PlayingMusicPresentationTime < CurrentShowRows.EndTime){
					/*非动态歌词或动态歌词未结束*/
					CurrentShowRows.Enter(DelayDuration, AnimationDurationForScale, DelayDuration, _PlayingTime);
				}
			}
			else
			{
				if (CurrentShowRows.IsShowing)
				{
					CurrentShowRows.Exit(DelayDuration, AnimationDurationForScale);
				}
			}
		}
		
		boolean LastIsElse = false;
		for(Rows rows : RowsArray){
			if (rows != null)
			{
				if(rows.EndTime > 0){
					if (CalculateBreathPoint == -1 && PlayingTime >= rows.Time &&
					    PlayingTime < rows.EndTime)
					{
						rows.Enter(DelayDuration, AnimationDurationForScale, DelayDuration, _PlayingTime);
					}
					else if (rows.IsShowing && rows != CurrentShowRows)
					{
						rows.Exit(0, AnimationDurationForScale);
					}
				} else {
					LastIsElse = true;
				}
			}
		}
		
		// rows without end time: let the last showing rows exit
		if(LastIsElse && CurrentIndex != LastIndex && LastIndex >= 0 && LastIndex < RowsArray.length){
			Rows AnimaionShowRow_Last = RowsArray[LastIndex];
			if (AnimaionShowRow_Last.IsShowing)
			{
				AnimaionShowRow_Last.Exit(0, AnimationDurationForScale);
			}
		}
	}
	
	/**
	 * Rolls one rows from wherever it is now to base + Position, keeping any delay already set,
	 * and returns the position for the next rows, pushed down by this rows' animated sub-rows
	 * height. Example: Position -2310 with 80 px of sub rows gives -2230.
	 */
	private int SetRowsRollingAnimaion(final int RowsIndex, final int Position, final int Duration,
			final int Delay, final int FrameRate)
	{
		Rows rows = RowsArray[RowsIndex];
		int EndPosition = rows.BasePosition + Position;
		rows.StartPosition = rows.CurrentPosition;
		rows.EndPosition = EndPosition;
		rows.Rolling.SetFrameCountAnimator(Duration, FrameRate);
		if (Delay > 0 && rows.Rolling.Delay == 0)
		{
			rows.Rolling.SetDelay(Delay);
		}
		
		return Position + rows.OtherRowsHeightForAnimation;
	}
	
	/**
	 * Sets targets and timing so the rows roll as a wave: rows above the first visible one and
	 * below the last visible one jump to their targets and follow a leader each frame, while
	 * visible rows each get their own animation, delayed from top to bottom. Rolling time and
	 * delay spacing shrink when a dynamic rows is about to start, so the wave finishes in time.
	 */
	private void CalculateRowsRollingAnimaion(final int CurrentIndex, final int _LastIndex_,
			final int CalculateBreathPoint,final int PlayingTime)
	{
		if ((RowsArray == null) || (RowsArray.length <= 0) || (CurrentIndex < 0) || (CurrentIndex > RowsArray.length - 1))
			return;
		
		boolean _EnableBlur = IsAndroidS && EnableBlur;
		int LyricsRollingPosition = LyricsNeedMoveScrollY;
		
		int FrameRate = AnimationUtils.RefreshRate;
		int minAnimaionTime = MinAnimationDurationFromOverDampingSpringAnimation;
		int maxAnimaionTime = AnimationDurationFromOverDampingSpringAnimation;
		int duraionDifference = maxAnimaionTime - minAnimaionTime;
		int AnimaionTime = AnimationDurationForRolling;
		
		int delay = 0;
		// Default spacing between the starts of consecutive rows' rolls.
		int animationIntervalDelayDuration = 60;
		SpringAnimationForRolling = SpringAnimation_OverDampingSpring;
		
		// Nothing rolls when the main rows lies below the last visible rows.
		Rows cur;
		//向下显示范围检查
		if (RowsLastInDisplay < CurrentIndex || CurrentIndex >= RowsArray.length)
			return;
		
		// 将当前行以上的所有行，设置滚动结束位置
		int _LyricsRollingPosition = LyricsRollingPosition;
		// Rows above the main rows get stopped animators and targets without any sub-rows offset;
		// the visible ones among them are retargeted further down.
		for (int Index = CurrentIndex - 1; Index >= 0; Index--) {
			cur = RowsArray[Index];
			
			cur.StartPosition = cur.CurrentPosition;
			cur.EndPosition = _LyricsRollingPosition + cur.BasePosition;
			cur.Rolling.Stop();
			// Rows above the main rows get a blur target of 1.
			if (_EnableBlur && !cur.IsBlank)
			{
				cur.BlurValue.Of(1.0f);
			}
		}
		
		float blurPercent = 1;
		float EndBlurPercent = MinBlurPercent;
		
		// Timing for a wave that includes rows above the main rows; rowsBefore counts them.
		if(RowsFirstInDisplay >= 0 && RowsFirstInDisplay < CurrentIndex){
			int rowsBefore = CurrentIndex - RowsFirstInDisplay;
			
			Rows next = GetRows(CurrentIndex);
			// A dynamic main rows: the timing depends on how soon it starts.
			if(next != null && next.IsDynamicLyrics){
				int duration = next.Time - PlayingMusicPresentationTime;
				if(duration > 0){
					int maxDuration = rowsBefore * 60;
					// The start comes before the wave could finish at 60 ms per rows, so the time
					// scales between 500 and 800 ms. Example: 5 rows before gives 300; 150 ms left
					// gives scale 0.5, a 650 ms roll and 70 ms spacing.
					if(duration < maxDuration){
						SpringAnimationForRolling = SpringAnimation_OverDampingSpring;
						float durationScale = (duration / (float)maxDuration);
						AnimaionTime = Math.round(duraionDifference * durationScale) + minAnimaionTime;
						animationIntervalDelayDuration = 60 + Math.round(20f * durationScale);
					} else if(duration >= AnimationDurationFromSpringAnimation){
						SpringAnimationForRolling = SpringAnimation_Spring;
						AnimaionTime = AnimationDurationFromSpringAnimation;
						animationIntervalDelayDuration = 80;
					} else {
						SpringAnimationForRolling = SpringAnimation_OverDampingSpring;
						float durationScale = (duration / (float)AnimationDurationFromOverDampingSpringAnimation);
						AnimaionTime = Math.max(MinAnimationDurationFromOverDampingSpringAnimation,Math.round(duraionDifference * durationScale) + minAnimaionTime);
						animationIntervalDelayDuration = 60 + Math.round(20f * durationScale);
					}
				} else {
					// It has already started, so the shortest roll is used.
					SpringAnimationForRolling = SpringAnimation_OverDampingSpring;
					AnimaionTime = MinAnimationDurationFromOverDampingSpringAnimation;
					animationIntervalDelayDuration = 60;
				}
			} else {
				// Non-dynamic: the spread fits in 60 ms, so 4 rows above give 15 ms each.
				animationIntervalDelayDuration = Math.round(60f / rowsBefore);
			}
			
			int StartIndex = CurrentIndex - 1;
			// At least two visible rows are above the main rows.
			if(StartIndex >= 0 && StartIndex > RowsFirstInDisplay){
				
				for (int Index = StartIndex; Index >= RowsFirstInDisplay; Index--) {
					cur = RowsArray[Index];
					
					// Walking upward, each rows' sub-rows height is taken off, so the rows above
					// shift up by it.
					_LyricsRollingPosition -= cur.OtherRowsHeightForAnimation;
					cur.StartPosition = cur.CurrentPosition;
					cur.EndPosition = _LyricsRollingPosition + cur.BasePosition;
					cur.Rolling.SetFrameCountAnimator(AnimaionTime, FrameRate);
					if (_EnableBlur && !cur.IsBlank)
					{
						cur.BlurValue.Of(1.0f);
					}
				}
				
				// 设置从显示出来的第一个行到当前行之前的所有行的延迟时间
				for (int Index = RowsFirstInDisplay; Index <= StartIndex; Index++) {
					cur = RowsArray[Index];
					// The topmost visible rows moves first; SetDelayIfNot keeps a delay that is
					// already pending.
					cur.Rolling.SetDelayIfNot(delay);
					delay += animationIntervalDelayDuration;
				}
				
				// A non-dynamic main rows starts 100 ms in, then later rows follow 60 ms apart,
				// regardless of the rows above.
				if(next == null || !next.IsDynamicLyrics){
					delay = 100;
					animationIntervalDelayDuration = 60;
				}
				
				// 上述行可能在歌词的顶部
				for (int Index = RowsFirstInDisplay - 1; Index >= 0; Index--) {
					cur = RowsArray[Index];
					
					_LyricsRollingPosition -= cur.OtherRowsHeightForAnimation;
					cur.StartPosition = cur.CurrentPosition;
					cur.EndPosition = _LyricsRollingPosition + cur.BasePosition;
					if (_EnableBlur && !cur.IsBlank)
					{
						cur.BlurValue.Of(1.0f);
						// ToEndValue jumps the blur, since these rows are not animated.
						cur.BlurValue.ToEndValue();
					}
				}
			} else {
				// Exactly one visible rows is above the main rows: it is animated first.
				SetRowsRollingAnimaion(RowsFirstInDisplay, LyricsRollingPosition, AnimaionTime, delay, FrameRate);
				delay += animationIntervalDelayDuration;
				
				// 上述行可能在歌词的顶部
				for (int Index = CurrentIndex - 1; Index >= 0; Index--) {
					cur = RowsArray[Index];
					
					_LyricsRollingPosition -= cur.OtherRowsHeightForAnimation;
					cur.StartPosition = cur.CurrentPosition;
					cur.EndPosition = _LyricsRollingPosition + cur.BasePosition;
					if (_EnableBlur && !cur.IsBlank)
					{
						cur.BlurValue.Of(1.0f);
					}
				}
				
				if(next == null || !next.IsDynamicLyrics){
					delay += 100;
					animationIntervalDelayDuration = 60;
				}
			}
		}
		
		// A breath point before rows 0 pushes the main rows and everything below it down by its
		// height plus a margin.
		if (CalculateBreathPoint == 0)
		{
			LyricsRollingPosition += breathPoint.height + RowsMargins;
		}
		
		LyricsRollingPosition = SetRowsRollingAnimaion(CurrentIndex, LyricsRollingPosition,
				AnimaionTime, delay, FrameRate);
		delay += animationIntervalDelayDuration;
		// The main rows gets the lightest blur: 0.1, then 0.3, 0.5, 0.7, 0.9 and 1.0 for the rows
		// below.
		if (_EnableBlur && !RowsArray[CurrentIndex].IsBlank)
		{
			RowsArray[CurrentIndex].BlurValue.Of(EndBlurPercent);
			EndBlurPercent = Math.min(blurPercent, EndBlurPercent + 0.2f);
		}
		
		// A breath point after the main rows pushes only the rows below it.
		if (CalculateBreathPoint > 0)
		{
			LyricsRollingPosition += breathPoint.height + RowsMargins;
		}
		
		// Visible rows below roll in order with growing delay; each returned position already
		// includes the sub rows above.
		for (int Index = CurrentIndex + 1; Index <= RowsLastInDisplay; Index++) {
			LyricsRollingPosition = SetRowsRollingAnimaion(Index, LyricsRollingPosition,
					AnimaionTime, delay, FrameRate);
			delay += animationIntervalDelayDuration;
			if (_EnableBlur && !RowsArray[Index].IsBlank)
			{
				// 每行模糊比例递增百分之20
				RowsArray[Index].BlurValue.Of(EndBlurPercent);
				EndBlurPercent = Math.min(blurPercent, EndBlurPercent + 0.2f);
			}
		}
		
		// 设置显示范围以下的行
		for (int Index = RowsArray.length - 1; Index > RowsLastInDisplay; Index--) {
			cur = RowsArray[Index];
			
			cur.StartPosition = cur.CurrentPosition;
			cur.EndPosition = LyricsRollingPosition + cur.BasePosition;
			
			cur.Rolling.Stop();
			if (_EnableBlur && !cur.IsBlank)
			{
				cur.BlurValue.Of(blurPercent);
			}
		}
	}
	
	/**
	 * Centers a rows of the given height on MainRowPosition, then clamps it to at least 0 and to
	 * below the top fading edge. Example: height 2000, position 0.1 and rows height 100 give 200 -
	 * 50 = 150, which becomes 165 with a 165 px fading edge.
	 */
	private int CalculateMainRowDrawPosition(final float RowsHeight)
	{
		int Height = (int)(getHeight() * OVERSAMPLING_SCALING_FACTOR);
		
		int _MainRowDrawPosition = 0 + (int)(Height * MainRowPosition) - (int)(RowsHeight * 0.5f);
		
		if (_MainRowDrawPosition < 0)
		{
			_MainRowDrawPosition = 0;
		}
		
		// keep the main row below the top fading edge
		if (_MainRowDrawPosition < fadingEdgeHeight)
		{
			int _FadeOutHeight = fadingEdgeHeight - _MainRowDrawPosition;
			_MainRowDrawPosition += _FadeOutHeight;
		}
		
		return _MainRowDrawPosition;
	}
	
	/**
	 * Simulates keeping the earlier rows at _MainRowDrawPosition: adds half its height, two
	 * RowsMargins and the current rows' height with sub rows, and is true if that bottom passes
	 * into the bottom fading edge. Example: 90 + 200/2 + 2 × 110 + 300 = 710 stays inside a 1000
	 * px view with a 90 px edge (limit 910).
	 */
	private boolean CalculateMainRowDrawPositionForIfOutOfDisplay(final int _MainRowDrawPosition,final int CurrentRowsHeight,final int LastRowsHeight){
		int Height = (int)(getHeight() * OVERSAMPLING_SCALING_FACTOR);
		
		int TempMainRowDrawPosition = _MainRowDrawPosition;
		TempMainRowDrawPosition += (int)(LastRowsHeight * 0.5f);
		int _RowsMargins = RowsMargins;
		TempMainRowDrawPosition += (_RowsMargins + _RowsMargins) + CurrentRowsHeight;
		
		if (TempMainRowDrawPosition > Height - fadingEdgeHeight)
		{
			return true;
		}
		
		return _MainRowDrawPosition > Height;
	}
	
	/**
	 * Uses EndPosition, where the rows is rolling to, not where it is drawn now; true when that
	 * top is above 0 or its bottom, sub rows included, reaches the bottom fading edge.
	 */
	private boolean CalculateIsOutOfDisplay(final Rows rows){
		int Height = (int)(getHeight() * OVERSAMPLING_SCALING_FACTOR);
		int RowsHeight = rows.Height;
		int Position = rows.EndPosition;
		
		// 结束位置在顶端以上
		if (Position < 0)
		{
			return true;
		}
		
		Position += RowsHeight + rows.OtherRowsHeight;
		
		if (Position < 0)
		{
			return true;
		}
		
		// 结束位置进入底部渐变区域
		if (Position > Height - fadingEdgeHeight)
		{
			return true;
		}
		
		return Position > Height;
	}
	
	/**
	 * Only dynamic rows with an EndTime can be playing, and only while Time <= PlayingTime <
	 * EndTime.
	 */
	private boolean IsRowsPlaying(Rows rows, int PlayingTime){
		if(!(rows.IsDynamicLyrics))
			return false;
		
		if(rows.EndTime <= 0)
			return false;
		
		if(rows.EndTime <= PlayingTime)
			return false;
		
		if(PlayingTime < rows.Time)
			return false;
		
		return true;
	}
	
	/**
	 * Steps a leader rows' rolling and moves every rows above it (index below
	 * _CurrentRowsArrayIndex) linearly between their own start and end by the leader's progress,
	 * since their own animators were stopped; a stopped leader leaves them where they are.
	 */
	private void RowsAnimationRun(final Rows CurrentRows, final int _CurrentRowsArrayIndex, final boolean EnableBlur)
	{
		if (!CurrentRows.Rolling.IsRunning)
			return;
		
		//position animation
		CurrentRows.Rolling.Run();
		// Overlays the chosen spring on the animator's progress before the position is
		// interpolated.
		CurrentRows.Rolling.OverlayAnimationProgressFromSpringAnimation(SpringAnimationForRolling);
		CurrentRows.CurrentPosition = CurrentRows.Rolling.InterpolateInt(
				CurrentRows.StartPosition, CurrentRows.EndPosition);
		
		float AnimationProgress = CurrentRows.Rolling.AnimationProgress;
		if (EnableBlur && !CurrentRows.IsBlank)
		{
			CurrentRows.BlurValue.Evaluate(AnimationProgress);
		}
		
		// the rows above follow the progress of this rows
		for (int Index = 0; Index < _CurrentRowsArrayIndex; Index++)
		{
			Rows rows = RowsArray[Index];
			rows.CurrentPosition = rows.StartPosition
					+ (int)((rows.EndPosition - rows.StartPosition) * AnimationProgress);
			if (EnableBlur && !rows.IsBlank)
			{
				rows.BlurValue.Evaluate(rows.Rolling.AnimationProgress);
			}
		}
	}
	
	/**
	 * Steps one rows unconditionally; callers check Rolling.IsRunning where it matters.
	 */
	private void RunRollingAnimation(final Rows rows, final boolean EnableBlur)
	{
		rows.Rolling.Run();
		rows.Rolling.OverlayAnimationProgressFromSpringAnimation(SpringAnimationForRolling);
		rows.CurrentPosition = rows.Rolling.InterpolateInt(rows.StartPosition, rows.EndPosition);
		if (EnableBlur && !rows.IsBlank)
		{
			rows.BlurValue.Evaluate(rows.Rolling.AnimationProgress);
		}
	}
	
	/**
	 * calculate every RowsArray animation
	 * 计算每行滚动动画
	 *
	 * @return true if any animation is still running
	 */
	private boolean CalculateAllRowsControlParmsInAnimation()
	{
		// Per-frame step; the result tells drawLyrics whether to invalidate again.
		synchronized (Lock)
		{
			Rows rows;
			boolean _EnableBlur = false;
			if (RowsArray == null)
				return false;
			
			// 判断当前行的动画是否正在执行
			boolean IsAnimationRunning = false;
			
			// The current rows is checked first, and the rest only if it is idle.
			Rows currentRows = GetRows(CurrentRowsArrayIndex);
			if (currentRows != null && currentRows.IsAnimationRunning(IsRunning))
			{
				IsAnimationRunning = true;
			}
			
			// 判断所有行是否正在动画，用于是否再次刷新UI
			if (!IsAnimationRunning)
			{
				for (int Index = 0; Index < RowsArray.length; Index++) {
					rows = RowsArray[Index];
					if (rows.IsAnimationRunning(IsRunning))
					{
						IsAnimationRunning = true;
						break;
					}
				}
			}
			
			// The focus fade keeps frames coming until it ends.
			if (lyricsFocusFadeAnimator.IsRunning)
			{
				lyricsFocusFadeAnimator.Run();
				lyricsFocus.Evaluate(lyricsFocusFadeAnimator.AnimationProgress);
				IsAnimationRunning = true;
			}
			
			//Breathing point
			if (breathPoint.AnimationRunning && IsRunning)
			{
				// The breath point only advances while playing, so it freezes on Pause.
				breathPoint.Run();
				if (breathPoint.AnimationRunning)
				{
					IsAnimationRunning = true;
				}
			}
			
			if (IsAndroidS && EnableBlur)
			{
				_EnableBlur = true;
			}
			
			// Scale, dynamic-text, touch and sub-rows animations run for every rows, visible or
			// not.
			for (int Index = 0; Index < RowsArray.length; Index++) {
				rows = RowsArray[Index];
				
				rows.RunScaleAnimation(SpringAnimationForScale);
				
				if(rows.IsDynamicLyrics)
				{
					rows.RunDynamicLyricsAnimation(IsRunning, SpringAnimationForBounce);
				}
				
				rows.RunTouchFeedbackAnimation(Interpolator);
				
				if(rows.OtherRows != null)
				{
					rows.RunOtherRowsAnimation(IsRunning, SpringAnimationForBounce, SpringAnimationForScale);
				}
			}
			
			// Rolling needs a valid current rows; right after a load the index is -1.
			if (CurrentRowsArrayIndex < 0 || CurrentRowsArrayIndex >= RowsArray.length)
				return IsAnimationRunning;
			
			int _RowsFirstInDisplay = RowsFirstInDisplay;
			int _CurrentRowsArrayIndex = CurrentRowsArrayIndex;
			// Rows above the first visible one follow it, rows between it and the current rows run
			// their own rolls, and then the current rows is stepped.
			if (_RowsFirstInDisplay >= 0 && _RowsFirstInDisplay < _CurrentRowsArrayIndex)
			{
				rows = RowsArray[_RowsFirstInDisplay];
				RowsAnimationRun(rows, _RowsFirstInDisplay, _EnableBlur);
				
				int NStart = _RowsFirstInDisplay + 1;
				int NEnd = _CurrentRowsArrayIndex - 1;
				
				// Example: first 3 and current 7 run rows 4 to 6; first 3 and current 5 give
				// NStart = NEnd = 4, and only rows 4 runs; first 3 and current 4 run nothing in
				// between.
				if (NStart != NEnd && NStart < _CurrentRowsArrayIndex && NStart < RowsArray.length &&
				    NEnd >= 0 && NEnd > _RowsFirstInDisplay)
				{
					for (int Index = NStart; Index <= NEnd; Index++) {
						rows = RowsArray[Index];
						if (rows.Rolling.IsRunning)
						{
							RunRollingAnimation(rows, _EnableBlur);
						}
					}
				}
				else if (NEnd > _RowsFirstInDisplay)
				{
					rows = RowsArray[NEnd];
					if (rows.Rolling.IsRunning)
					{
						RunRollingAnimation(rows, _EnableBlur);
					}
				}
				
				RunRollingAnimation(RowsArray[_CurrentRowsArrayIndex], _EnableBlur);
			}
			else
			{
				// The current rows leads every rows above it.
				rows = RowsArray[_CurrentRowsArrayIndex];
				RowsAnimationRun(rows, _CurrentRowsArrayIndex, _EnableBlur);
			}
			
			int _RowsLastInDisplay = RowsLastInDisplay;
			if (_RowsLastInDisplay < 0 || _RowsLastInDisplay >= RowsArray.length)
				return IsAnimationRunning;
			
			int position = _CurrentRowsArrayIndex + 1;
			if (position >= RowsArray.length)
				return IsAnimationRunning;
			
			// Rows between the current one and the last visible one, excluding the last, which is
			// stepped below and then leads.
			for (int Index = position; Index < _RowsLastInDisplay; Index++) {
				rows = RowsArray[Index];
				if (!rows.Rolling.IsRunning)
					continue;
				rows.Rolling.Run();
				rows.Rolling.OverlayAnimationProgressFromSpringAnimation(SpringAnimationForRolling);
				rows.CurrentPosition = rows.StartPosition
						+ (int)(rows.Rolling.AnimationProgress * (rows.EndPosition - rows.StartPosition));
				if (_EnableBlur && !rows.IsBlank)
				{
					rows.BlurValue.Evaluate(rows.Rolling.AnimationProgress);
				}
			}
			
			rows = RowsArray[_RowsLastInDisplay];
			// An idle last rows leaves the rows below it untouched this frame.
			if (!rows.Rolling.IsRunning)
				return IsAnimationRunning;
			
			RunRollingAnimation(rows, _EnableBlur);
			
			// the rows below the display follow the last showing rows
			position = _RowsLastInDisplay + 1;
			if (position >= RowsArray.length)
				return IsAnimationRunning;
			
			// Rows below the display copy the last visible rows' progress.
			float Progress = rows.Rolling.AnimationProgress;
			for (int Index = position; Index < RowsArray.length; Index++)
			{
				rows = RowsArray[Index];
				rows.CurrentPosition = rows.StartPosition
						+ (int)((rows.EndPosition - rows.StartPosition) * Progress);
				if (_EnableBlur && !rows.IsBlank)
				{
					rows.BlurValue.Evaluate(Progress);
				}
			}
			
			return IsAnimationRunning;
		}
	}
	
	/**
	 * True while the breath point or any rows is animating; it expects RowsArray to be non-null.
	 */
	private boolean IsUpdateDrawAnimation()
	{
		if (breathPoint.AnimationRunning)
		{
			return true;
		}
		
		synchronized (Lock)
		{
			for (int Index = 0; Index < RowsArray.length; Index++) {
				if (RowsArray[Index].IsAnimationRunning(IsRunning))
				{
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Vertical overlap test: true when a top or bottom edge of either range lies inside the other;
	 * the last two clauses also require containment on both axes. Example: visible 0..1000 and
	 * drawn 950..1100 overlap through the first clause.
	 */
	private boolean IsInDisplayRound(int VisibleLeft, int VisibleTop, int VisibleRight,
			int VisibleBottom, int DrawLeft, int DrawTop, int DrawRight, int DrawBottom)
	{
		return ((VisibleTop <= DrawTop) && (VisibleBottom >= DrawTop))
				|| ((VisibleTop <= DrawBottom) && (VisibleBottom >= DrawBottom))
				|| ((DrawTop <= VisibleTop) && (DrawBottom >= VisibleTop))
				|| ((DrawTop <= VisibleBottom) && (DrawBottom >= VisibleBottom))
				|| ((VisibleLeft <= DrawLeft) && (VisibleRight >= DrawRight)
				&& (VisibleTop <= DrawTop) && (VisibleBottom >= DrawBottom))
				|| ((DrawLeft <= VisibleLeft) && (DrawRight >= VisibleRight)
				&& (DrawTop <= VisibleTop) && (DrawBottom >= VisibleBottom));
	}
	
	/**
	 * Re-anchors the dynamic-lyrics clock to the last known play time before resuming.
	 */
	public void Start()
	{
		long systemtime = System.currentTimeMillis();
		
		LyricsPlayingStartTime = PlayingMusicPresentationTime;
		LyricsPlayingNowTime = systemtime;
		
		IsRunning = true;
		DrawView();
	}
	
	/**
	 * Stops DrawView invalidations, breath point stepping and clock sampling; the view still
	 * redraws when other code invalidates it.
	 */
	public void Pause()
	{
		IsRunning = false;
	}
	
	/**
	 * UI thread only; PostDrawView is the variant for other threads.
	 */
	private void DrawView()
	{
		if (IsRunning)
			invalidate();
	}
	
	private void PostDrawView()
	{
		if (IsRunning)
			postInvalidate();
	}
	
	/**
	 * draw all rows in display.
	 */
	private void drawLyrics(Canvas canvas)
	{
		// Animations are stepped before drawing, so this frame uses the new positions.
		if(canvas == null){
			return;
		}
		
		if ((RowsArray == null) || (RowsArray.length == 0))
			return;
		
		long startTime = System.currentTimeMillis();
		boolean isAnimationRunning = CalculateAllRowsControlParmsInAnimation();
		boolean isNeedToUpdateHighLight = false;
		
		// the focus (while touching) removes the blur and shows the time labels
		globalBlurPercent = (255 - lyricsFocus.CurrentValue) / 255f;
		// Time label opacity reaches 127 at full focus; a focus of 128 gives 63.
		int opacity = 0;
		if (lyricsFocus.CurrentValue > 0)
		{
			opacity = (int)(lyricsFocus.CurrentValue / 255f * 127f);
			isNeedToUpdateHighLight = true;
		}
		
		int drawCount = 0;
		if (RowsArray != null)
		{
			synchronized (Lock)
			{
				// Checked again inside Lock, since the draw thread can drop the array between the
				// first check and the lock.
				if (RowsArray == null)
					return;
				
				int _HighLightTextColor;
				int _TextColor;
				int _OtherLyricsTextColor;
				// Colors are re-tinted with ViewAlpha while the view fades during a lyrics swap.
				if (ViewAlpha == 255)
				{
					_HighLightTextColor = HighLightTextColor;
					_TextColor = TextColor;
					_OtherLyricsTextColor = OtherLyricsTextColor;
				}
				else
				{
					_HighLightTextColor = ColorHelper.ChangeColorOpacity(HighLightTextColor, ViewAlpha);
					_TextColor = ColorHelper.ChangeColorOpacity(TextColor, ViewAlpha);
					_OtherLyricsTextColor = ColorHelper.ChangeColorOpacity(OtherLyricsTextColor, ViewAlpha);
				}
				
				int Width = (int)(canvas.getWidth() * OVERSAMPLING_SCALING_FACTOR);
				int Height = (int)(canvas.getHeight() * OVERSAMPLING_SCALING_FACTOR);
				float DrawWidth = Width - LeftPadding - RightPadding;
				int Length = RowsArray.length;
				int LeftOffsetX = LyricsTextLeftOffsetX;
				int AlignRightDrawX = getDrawOffsetX(TextAlign_Right, Width);
				
				int DrawXOffset = LeftOffsetX;
				int DrawYOffset = ScrollY;
				// The breath point also uses the touch offset, and moves left by its width when it
				// is right aligned.
				if (breathPoint.AnimationRunning)
				{
					// 绘制呼吸点
					if (breathPoint.AlignRight)
					{
						DrawXOffset = AlignRightDrawX - breathPoint.width;
					}
					
					breathPoint.Draw(canvas, paint, DrawXOffset, DrawYOffset, ViewAlpha);
				}
				
				boolean _EnableBlur = IsAndroidS && EnableBlur;
				
				int CalculateRowsFirstInDisplay = -1;
				// Skips rows until the first visible one, then stops at the first rows that starts
				// below the bottom.
				for (int Index = 0; Index < Length; Index++)
				{
					Rows rows = RowsArray[Index];
					if (rows == null)
						continue;
					
					int BasePosition_DrawY = rows.CurrentPosition + ScrollY;
					if (BasePosition_DrawY > Height)
					{
						if (CalculateRowsFirstInDisplay != -1)
						{
							break;
						}
					}
					else if (rows.Height + rows.OtherRowsHeight + BasePosition_DrawY >= 0
							&& CalculateRowsFirstInDisplay == -1)
					{
						CalculateRowsFirstInDisplay = Index;
					}
					
					int RowsHeight = rows.Height + rows.OtherRowsHeight;
					boolean IsInDisplay = IsInDisplayRound(0, 0, Width, Height, 0, BasePosition_DrawY,
							0, BasePosition_DrawY + RowsHeight);
					
					// Hidden rows drop their blur effect; BlurProgressRecord 0 makes the effect be
					// set again once they show with a non-zero level.
					if (!IsInDisplay)
					{
						// 行不可见时清除模糊效果
						if (_EnableBlur && rows.RenderNode != null)
						{
							rows.RenderNode.setRenderEffect(null);
							rows.BlurProgressRecord = 0;
							
							if (rows.HasOtherRows){
								Rows _rows = rows.OtherRows[0];
								if(_rows != null && _rows.RenderNode != null)
								{
									_rows.RenderNode.setRenderEffect(null);
									_rows.BlurProgressRecord = 0;
								}
							}
						}
						continue;
					}
					
					boolean IsDynamicLyrics = rows.IsDynamicLyrics;
					if (IsDynamicLyrics)
					{
						// Prepares the shared fade state before each dynamic rows is drawn.
						_LyricsFadeEffect.prepareMatrixBase();
					}
					
					boolean AlignRight = rows.AlignRight;
					int RowsPositionY = BasePosition_DrawY;
					
					// the main rows scale up and light up, the other rows are scaled and blurred
					float LyricsHighLightOpacity = 0f;
					float BlurProgress = 1f;
					float ScalePercent = RowsScaleSizePercent;
					// Scale grows from RowsScaleSizePercent to 1 with the scale progress, and
					// touch feedback shrinks it by up to 0.2. Example: 0.95 at progress 0.5 gives
					// 0.975, and a full press then gives 0.775.
					if (rows.ScaleValue != null)
					{
						float AnimationProgress = rows.ScaleValue.NormalizationRestrictions();
						LyricsHighLightOpacity = AnimationProgress;
						BlurProgress = 1f - AnimationProgress;
						ScalePercent += (1f - RowsScaleSizePercent) * AnimationProgress;
						ScalePercent = Math.min(1f, ScalePercent);
						if (rows.TouchFeedbackValue != null)
						{
							ScalePercent -= 0.2f * rows.TouchFeedbackValue.NormalizationRestrictions();
							ScalePercent = Math.min(1f, Math.max(0f, ScalePercent));
						}
					}
					else if (rows.TouchFeedbackValue != null)
					{
						ScalePercent -= rows.TouchFeedbackValue.NormalizationRestrictions() * 0.2f;
						ScalePercent = Math.min(1f, Math.max(0f, ScalePercent));
					}
					
					// Scales around the text start and the vertical center of the main lines.
					float StartDrawX = !AlignRight ? LeftOffsetX : AlignRightDrawX;
					float StartDrawY = RowsPositionY + rows.Height * 0.5f;
					int saveCount = canvas.save();
					canvas.scale(ScalePercent, ScalePercent, StartDrawX, StartDrawY);
					
					// Drawn inside the scaled canvas, so the highlight shrinks with the press.
					if (rows.TouchFeedback != null)
					{
						DrawTouchFeedback(canvas, Width, rows);
					}
					
					// Rows that are showing, running or scaling count as current, which also lets
					// them draw their sub rows.
					boolean IsRowsRunning = rows.IsRunning || rows.IsShowing
							|| (rows.Scale != null && rows.Scale.IsRunning);
					boolean IsCurrentRows = (Index == CurrentRowsArrayIndex) || IsRowsRunning;
					
					boolean IsMustUpdate = false;
					boolean EnableRecodingCanvas = false;
					boolean NeedsUpdateRecodingCanvas = true;
					
					// 如果支持模糊效果，则在RenderNode中绘制
					Canvas Graphics = canvas;
					// Blur level = (1 - scale progress) × global focus blur × rows blur × 255.
					// Example: unfocused, progress 0 and BlurValue 0.5 give about 127; a rows
					// fully scaled in gives 0 and is drawn straight to the canvas, unless its
					// effect has never been set (-1).
					if (_EnableBlur && rows.RenderNode != null)
					{
						int _BlurProgress = ColorHelper.SRGBNumericalLimit(BlurProgress
								* (globalBlurPercent * rows.BlurValue.CurrentValue) * 255f);
						if (_BlurProgress > 0 || rows.BlurProgressRecord == -1)
						{
							// setRenderEffect runs only when the level changes.
							if (rows.BlurProgressRecord != _BlurProgress)
							{
								rows.BlurProgressRecord = _BlurProgress;
								rows.RenderNode.setRenderEffect(blurEffect.enumerate(_BlurProgress));
							}
							
							int _Width = (int)(Width * 1.0f);
							int _y = (int)((RowsPositionY - RowsMargins) * 1.0f);
							int _Bottom = (int)((rows.Height + RowsPositionY + RowsMargins) * 1.0f);
							
							// The node covers the rows plus RowsMargins above and below, and the
							// text is recorded at y = RowsMargins inside it.
							rows.RenderNode.setPosition(0, _y, _Width, _Bottom);
							Graphics = rows.RenderNode.beginRecording();
							Graphics.drawColor(Color.TRANSPARENT);
							Graphics.scale(1, 1);
							
							EnableRecodingCanvas = true;
							NeedsUpdateRecodingCanvas = true;
							IsMustUpdate = true;
							RowsPositionY = RowsMargins;
						}
					}
					
					LyricsRow[] LyricsRows = rows.LyricsRows;
					DrawLyricsText[] DrawLyricsTexts = rows.DrawLyricsTexts;
					
					if (NeedsUpdateRecodingCanvas && LyricsRows != null && LyricsRows.length > 0
							&& DrawLyricsTexts != null && DrawLyricsTexts.length > 0)
					{
						// Cache index from the view alpha and the highlight progress: 255 × 0.5
						// gives 127.
						int HighLightOpacity = Math.max(0, Math.min(255, (int)(ViewAlpha * LyricsHighLightOpacity)));
						LinearGradient linearGradientForHighLightTextColor = Cache_LinearGradientForHighLightTextColor[HighLightOpacity];
						for (int LyricsRowsIndex = 0; LyricsRowsIndex < LyricsRows.length; LyricsRowsIndex++)
						{
							LyricsRow lyricsRow = LyricsRows[LyricsRowsIndex];
							DrawLyricsText drawLyricsText = DrawLyricsTexts[LyricsRowsIndex];
							
							if ((lyricsRow == null) || (drawLyricsText == null) || (lyricsRow.Height <= 0))
							{
								continue;
							}
							
							// Lines outside the screen are skipped unless they are recorded into a
							// node, which needs the whole rows.
							if (IsInDisplayRound(0, 0, Width, Height, 0, BasePosition_DrawY, 0,
									BasePosition_DrawY + lyricsRow.Height) || IsMustUpdate)
							{
								IsInDisplay = true;
								drawCount++;
								
								boolean _IsDynamicLyrics = false;
								int LyricsTextTime = -1;
								// 仅第一行使用动态歌词
								if (IsDynamicLyrics && LyricsRowsIndex == 0 && lyricsRow.DynamicLyrics != null
										&& lyricsRow.DynamicLyrics.length > 0)
								{
									_IsDynamicLyrics = true;
									// Paused playback keeps the last sampled time, so the
									// highlight stops moving.
									if (IsRunning)
									{
										RecordNowTime = System.currentTimeMillis();
									}
									
									// 使用系统时间计算
									int lyricsTextTime = (int)Math.min(lyricsRow.EndTime,
											LyricsPlayingStartTime + (RecordNowTime - LyricsPlayingNowTime));
									if (lyricsTextTime > lyricsRow.EndTime || !IsRunning)
									{
										lyricsTextTime = Math.min(lyricsTextTime, lyricsRow.EndTime);
									}
									LyricsTextTime = lyricsTextTime;
								}
								
								Paint textPaint;
								int HighlightTextColor;
								if (LyricsRowsIndex == 0)
								{
									textPaint = LyricsTextPaint;
									HighlightTextColor = _HighLightTextColor;
								}
								else
								{
									textPaint = OtherLyricsTextPaint;
									HighlightTextColor = _OtherLyricsTextColor;
								}
								
								drawLyricsText.setPosition(LeftOffsetX, RowsPositionY);
								drawLyricsText.draw(Graphics, textPaint, DrawWidth, lyricsRow, HighlightTextColor,
										_TextColor, LyricsHighLightOpacity, LyricsTextTime, IsCurrentRows,
										_IsDynamicLyrics, AlignRight, linearGradientForHighLightTextColor,
										LinearGradientForTextColor, _LyricsFadeEffect);
								
								if (Debug)
								{
									canvas.drawText("Y: " + BasePosition_DrawY, LeftPadding, BasePosition_DrawY, textPaint);
								}
							}
							
							// Both the screen y and the recording y advance by the line height
							// plus the inner gap.
							BasePosition_DrawY += lyricsRow.Height + LyricsRowsMargins;
							RowsPositionY += lyricsRow.Height + LyricsRowsMargins;
						}
					}
					
					// The recorded node is drawn back while the canvas is still scaled for this
					// rows.
					if (EnableRecodingCanvas)
					{
						// 将RenderNode的记录绘制回Canvas
						if (NeedsUpdateRecodingCanvas)
						{
							rows.RenderNode.endRecording();
						}
						canvas.drawRenderNode(rows.RenderNode);
					}
					
					canvas.restoreToCount(saveCount);
					
					// Sub rows are drawn after restoring, with their own scale, and only for
					// current or still animating rows.
					if (rows.HasOtherRows && IsCurrentRows)
					{
						drawCount += DrawOtherRows(canvas, Width, Height, DrawWidth, rows, IsCurrentRows,
								ScalePercent, StartDrawX, StartDrawY);
					}
					
					// 触摸时绘制时间标签
					if (IsInDisplay && lyricsFocus.CurrentValue > 0)
					{
						DrawLyricsTime(canvas, Width, rows, opacity);
					}
				}
				
				if (Debug)
				{
					// main row position line
					paint.setColor(Color.RED);
					canvas.drawRect(0, MainRowPosition * Height - 1, Width, MainRowPosition * Height + 1, paint);
				}
			}
		}
		
		if (Debug)
		{
			int backColor = paint.getColor();
			paint.setTextSize(textSize * 0.5f);
			paint.setAlpha(255);
			paint.setColor(HighLightTextColor);
			float textHeight = paint.getFontSpacing();
			float DrawYOffset = textHeight;
			canvas.drawText("DrawCount : " + drawCount, LeftPadding, DrawYOffset, paint);
			DrawYOffset += textHeight;
			canvas.drawText("DrawTime : " + (System.currentTimeMillis() - startTime) + " ms", LeftPadding, DrawYOffset, paint);
			DrawYOffset += textHeight;
			canvas.drawText("ViewOpacity : " + ViewAlpha, LeftPadding, DrawYOffset, paint);
			DrawYOffset += textHeight;
			canvas.drawText("ScrollY : " + ScrollY, LeftPadding, DrawYOffset, paint);
			paint.setColor(backColor);
			paint.setAlpha(ViewAlpha);
			paint.setTextSize(textSize);
		}
		
		// Keeps invalidating while anything moves or the view is focused, so the time labels stay
		// refreshed until the focus fades out.
		if (isAnimationRunning || isNeedToUpdateHighLight)
		{
			invalidate();
		}
	}
	
	/**
	 * draw the sub rows below the main rows.
	 *
	 * @return the count of drawn lyrics rows
	 */
	private int DrawOtherRows(final Canvas canvas, final int Width, final int Height, float DrawWidth, Rows _Rows, boolean IsCurrentRows, float _ScalePercent, float _ScaleX, float _ScaleY) {
		// The local array shadows the field; it holds the sub rows of _Rows.
		Rows[] RowsArray = _Rows.OtherRows;
		
		if (RowsArray == null || RowsArray.length == 0)
			return 0;
		
		int _HighLightTextColor;
		int _TextColor;
		int _OtherLyricsTextColor;
		if (ViewAlpha == 255)
		{
			_HighLightTextColor = HighLightTextColor;
			_TextColor = TextColor;
			_OtherLyricsTextColor = OtherLyricsTextColor;
		}
		else
		{
			_HighLightTextColor = ColorHelper.ChangeColorOpacity(HighLightTextColor, ViewAlpha);
			_TextColor = ColorHelper.ChangeColorOpacity(TextColor, ViewAlpha);
			_OtherLyricsTextColor = ColorHelper.ChangeColorOpacity(OtherLyricsTextColor, ViewAlpha);
		}
		
		int Length = RowsArray.length;
		int LeftOffsetX = LyricsTextLeftOffsetX;
		int AlignRightDrawX = getDrawOffsetX(TextAlign_Right, Width);
		int DrawCount = 0;
		// Sub rows positions are offsets from the parent's bottom as the parent is currently
		// drawn.
		int BaseY = _Rows.CurrentPosition + _Rows.Height;
		boolean AlignRight = _Rows.AlignRight;
		boolean _EnableBlur = IsAndroidS && EnableBlur;
		
		for (int Index = 0; Index < Length; Index++)
		{
			Rows rows = RowsArray[Index];
			if (rows == null)
				continue;
			
			// Example: a parent at 500 with height 120, ScrollY 0 and a sub offset of 24 gives y
			// 644.
			int LyricsY = ScrollY + BaseY + rows.CurrentPosition;
			int LineHeight = rows.Height;
			
			if (!IsInDisplayRound(0, 0, Width, Height, 0, LyricsY, 0, LyricsY + LineHeight))
			{
				if (_EnableBlur && rows.RenderNode != null)
				{
					rows.RenderNode.setRenderEffect(null);
					rows.BlurProgressRecord = 0;
				}
				continue;
			}
			
			int DrawY = LyricsY;
			boolean IsDynamicLyrics = rows.IsDynamicLyrics;
			if (IsDynamicLyrics)
			{
				_LyricsFadeEffect.prepareSubMatrixBase();
			}
			
			// the sub rows scale and fade in with the scale animation
			float LyricsHighLightOpacity = 0f;
			float BlurProgress = 1f;
			float ScalePercent = 0f;
			// Sub rows scale and fade together from 0: progress 0.4 gives scale 0.4 and alpha 102,
			// which replaces the ViewAlpha tint for that rows.
			if (rows.ScaleValue != null)
			{
				float AnimationProgress = rows.ScaleValue.NormalizationRestrictions();
				LyricsHighLightOpacity = AnimationProgress;
				BlurProgress = 1f - AnimationProgress;
				ScalePercent = Math.min(1f, AnimationProgress);
				int Alpha = Math.round(ScalePercent * 255f);
				_HighLightTextColor = ColorHelper.ChangeColorOpacity(HighLightTextColor, Alpha);
				_TextColor = ColorHelper.ChangeColorOpacity(TextColor, Alpha);
				_OtherLyricsTextColor = ColorHelper.ChangeColorOpacity(OtherLyricsTextColor, Alpha);
			}
			
			float TranslateX;
			float TranslateY;
			float StartDrawX;
			float StartDrawY;
			// Left-aligned sub rows scale around the top-left of the text; right-aligned ones
			// scale around the right edge and the vertical center.
			if (!AlignRight)
			{
				StartDrawX = LeftOffsetX;
				StartDrawY = DrawY;
				TranslateX = 0f;
				TranslateY = 0f;
			}
			else
			{
				StartDrawX = AlignRightDrawX;
				StartDrawY = rows.Height / 2 + DrawY;
				// Example: DrawWidth 900 at scale 0.5 shifts left by 450.
				TranslateX = -DrawWidth + DrawWidth * ScalePercent;
				TranslateY = 0f;
			}
			
			int saveCount = canvas.save();
			canvas.translate(TranslateX, TranslateY);
			canvas.scale(ScalePercent, ScalePercent, StartDrawX, StartDrawY);
			
			boolean IsMustUpdate = false;
			boolean EnableRecodingCanvas = false;
			boolean NeedsUpdateRecodingCanvas = true;
			Canvas Graphics = canvas;
			
			if (_EnableBlur && rows.RenderNode != null)
			{
				// Sub-rows blur falls as they scale in and vanishes with focus.
				BlurProgress *= globalBlurPercent;
				int _BlurProgress = ColorHelper.SRGBNumericalLimit(255f * BlurProgress);
				if (_BlurProgress > 0 || rows.BlurProgressRecord == -1)
				{
					if (rows.BlurProgressRecord != _BlurProgress)
					{
						rows.BlurProgressRecord = _BlurProgress;
						rows.RenderNode.setRenderEffect(blurEffect.enumerate(_BlurProgress));
					}
					
					int _Width = (int)(Width * 1.0f);
					int _y = (int)((DrawY - RowsMargins) * 1.0f);
					int _Bottom = (int)((rows.Height + DrawY + RowsMargins) * 1.0f);
					
					rows.RenderNode.setPosition(0, _y, _Width, _Bottom);
					
					Graphics = rows.RenderNode.beginRecording();
					Graphics.drawColor(Color.TRANSPARENT);
					Graphics.scale(1, 1);
					
					EnableRecodingCanvas = true;
					NeedsUpdateRecodingCanvas = true;
					IsMustUpdate = true;
					DrawY = RowsMargins;
				}
			}
			
			LyricsRow[] LyricsRows = rows.LyricsRows;
			DrawLyricsText[] DrawLyricsTexts = rows.DrawLyricsTexts;
			
			if (NeedsUpdateRecodingCanvas && LyricsRows != null && LyricsRows.length > 0 &&
			    DrawLyricsTexts != null && DrawLyricsTexts.length > 0)
			{
				int HighLightOpacity = Math.max(0, Math.min(255, (int)(ViewAlpha * LyricsHighLightOpacity)));
				LinearGradient linearGradientForHighLightTextColor = Cache_LinearGradientForHighLightTextColor[HighLightOpacity];
				for (int LyricsRowsIndex = 0; LyricsRowsIndex < LyricsRows.length; LyricsRowsIndex++)
				{
					LyricsRow lyricsRow = LyricsRows[LyricsRowsIndex];
					DrawLyricsText drawLyricsText = DrawLyricsTexts[LyricsRowsIndex];
					if ((lyricsRow == null) || (drawLyricsText == null) || (lyricsRow.Height <= 0))
					{
						continue;
					}
					
					if (IsInDisplayRound(0, 0, Width, Height, 0, LyricsY, 0, LyricsY + lyricsRow.Height) ||
					    IsMustUpdate)
					{
						DrawCount++;
						boolean _IsDynamicLyrics = false;
						int LyricsTextTime = -1;
						if (IsDynamicLyrics && LyricsRowsIndex == 0 && lyricsRow.DynamicLyrics != null &&
						    lyricsRow.DynamicLyrics.length > 0)
						{
							_IsDynamicLyrics = true;
							if (IsRunning)
							{
								RecordNowTime = System.currentTimeMillis();
							}
							
							int lyricsTextTime = (int)Math.min(lyricsRow.EndTime,
									LyricsPlayingStartTime + (RecordNowTime - LyricsPlayingNowTime));
							if (lyricsTextTime > lyricsRow.EndTime || !IsRunning)
							{
								lyricsTextTime = Math.min(lyricsTextTime, lyricsRow.EndTime);
							}
							LyricsTextTime = lyricsTextTime;
						}
						
						Paint textPaintToUse;
						int HighlightTextColor;
						if(LyricsRowsIndex == 0){
							textPaintToUse = SubLyricsTextPaint;
							HighlightTextColor = _HighLightTextColor;
						} else {
							textPaintToUse = SubOtherLyricsTextPaint;
							HighlightTextColor = _OtherLyricsTextColor;
						}
						
						drawLyricsText.setPosition(LeftOffsetX, DrawY);
						drawLyricsText.draw(Graphics, textPaintToUse, DrawWidth,
								lyricsRow, HighlightTextColor, _TextColor, LyricsHighLightOpacity,
								LyricsTextTime, IsCurrentRows, _IsDynamicLyrics, AlignRight,
								linearGradientForHighLightTextColor, LinearGradientForTextColor, _LyricsFadeEffect);
					}
					
					// Sub lines use the sub gap.
					LyricsY += lyricsRow.Height + SubLyricsRowsMargins;
					DrawY += lyricsRow.Height + SubLyricsRowsMargins;
				}
			}
			
			if (EnableRecodingCanvas)
			{
				// 将RenderNode的记录绘制回Canvas
				if (NeedsUpdateRecodingCanvas)
				{
					rows.RenderNode.endRecording();
				}
				canvas.drawRenderNode(rows.RenderNode);
			}
			canvas.restoreToCount(saveCount);
		}
		
		return DrawCount;
	}
	
	/**
	 * convert millisecond to audio duration<p><p>
	 * 毫秒转换为音频时长
	 *
	 * @param Duration Milliseconds
	 * @return duration
	 */
	private static String GetAudioDuration(final int Duration)
	{
		// Formats as minutes : seconds with two-digit padding: 75500 gives 01 : 15 and 605000
		// gives 10 : 05; minutes do not wrap at 100.
		StringBuilder ResultDuration = new StringBuilder();
		// 计算出多少分钟
		int Minute = Duration / 1000 / 60;
		// 计算出多少秒
		int Second = (Duration / 1000) % 60;
		if (Minute < 10)
			ResultDuration.append('0');
		ResultDuration.append(Minute).append(" : ");
		if (Second < 10)
			ResultDuration.append('0');
		ResultDuration.append(Second);
		return ResultDuration.toString();
	}
	
	/**
	 * Rounded highlight behind a pressed rows: its height includes the animated sub rows, it
	 * extends half a RowsMargins above and below and reaches to half the side padding from each
	 * edge, and its alpha rises to 40 with the press.
	 */
	private void DrawTouchFeedback(final Canvas canvas, final int Width, final Rows rows)
	{
		if (rows.TouchFeedbackValue == null)
			return;
		
		int RowsHeight = rows.Height;
		if(rows.OtherRowsHeight > 0)
			RowsHeight += rows.CalculateOtherRowsHeightFromAnimation();
		
		float Margins = RowsMargins * 0.5f;
		float AnimationProgress = rows.TouchFeedbackValue.NormalizationRestrictions();
		
		int Opacity = ColorHelper.SRGBNumericalLimit(40 * AnimationProgress);
		float Position = ScrollY + rows.CurrentPosition;
		float L = LeftPadding * 0.5f;
		float T = Position - Margins;
		float R = Width - (RightPadding * 0.5f);
		float B = Position + RowsHeight + Margins;
		
		paint.setColor(ColorHelper.ChangeColorOpacity(HighLightTextColor,Opacity));
		
		CanvasCompat.drawRoundRect(canvas, L, T, R, B, Radius, Radius, paint);
	}
	
	/**
	 * Draw the start time label of the rows.
	 * @param canvas canvas
	 * @param Width View Width
	 * @param rows show rows
	 * @param Opacity draw opacity rows
	 */
	private void DrawLyricsTime(final Canvas canvas,final int Width, final Rows rows, final int Opacity)
	{
		// Half the text size; the size and alpha are restored at the end.
		paint.setTextSize(textSize * 0.5f);
		
		String TimeText = GetAudioDuration(rows.Time);
		
		Rect TextBounds = new Rect();
		paint.getTextBounds(TimeText, 0, TimeText.length(), TextBounds);
		float TimeTextWidth = TextBounds.right - TextBounds.left;
		float TimeTextHeight = TextBounds.bottom - TextBounds.top;
		
		// The pill pads the text horizontally by half its height on each side, spans twice the
		// text height vertically, ends at the right padding and is centered on the rows' main
		// lines.
		float HalfRectWidth = TimeTextHeight * 0.5f;
		float HalfRectHeight = TimeTextHeight * 0.5f;
		float Margins = rows.Height * 0.5f;
		float Position = ScrollY + rows.CurrentPosition;
		float CenterY = Position + Margins;
		
		float L = Width - RightPadding - HalfRectWidth - HalfRectWidth - TimeTextWidth;
		float T = CenterY - HalfRectHeight - HalfRectHeight;
		float R = L + HalfRectWidth + TimeTextWidth + HalfRectWidth;
		float B = CenterY + HalfRectHeight + HalfRectHeight;
		
		float TimeTextX = L + HalfRectWidth;
		// Subtracting bounds.top puts the glyph top half a text height above CenterY, so the text
		// is centered in the pill.
		float TimeTextY = -TextBounds.top + CenterY - HalfRectHeight;
		
		// The corner radius is twice the paint descent.
		float Radius = paint.descent() * 2;
		
		paint.setColor(ColorHelper.ChangeColorOpacity(OtherColor,Opacity));
		
		// 绘制圆角矩形
		CanvasCompat.drawRoundRect(canvas, L, T, R, B, Radius, Radius, paint);
		
		// 绘制时间标签
		paint.setColor(ColorHelper.ChangeColorOpacity(HighLightTextColor,Opacity));
		
		switch (TextAlign)
		{
			case TextAlign_Center:
				// With centered paints, drawText takes the center, so x moves half the text width
				// to the right.
				TimeTextX += TimeTextWidth * 0.5f;
				break;
			
			default:
				break;
		}
		
		canvas.drawText(TimeText, TimeTextX, TimeTextY, paint);
		
		//Recovery draw Settings
		paint.setAlpha(ViewAlpha);
		paint.setTextSize(textSize);
	}
	
	private void DrawHorizontalLine(Canvas canvas, float Y, Paint linePaint) {
		float endX = canvas.getWidth();
		canvas.drawLine(0, Y, endX, Y, linePaint);
	}
	
	private void DrawVerticalLine(Canvas canvas, float X, Paint linePaint) {
		float endY = canvas.getHeight();
		canvas.drawLine(X, 0, X, endY, linePaint);
	}
	
	/**
	 * Draws the same pill as DrawLyricsTime at full text size, starting at X + LeftPadding with
	 * its top half a text height above Y; it restores the paint color, alpha and size.
	 */
	private void DrawText(final Canvas canvas, final String Text, final int X, final int Y, final int Opacity)
	{
		int backColor = paint.getColor();
		paint.setTextSize(textSize * 1.0f);
		Rect TextBounds = new Rect();
		paint.getTextBounds(Text, 0, Text.length(), TextBounds);
		float TextWidth = TextBounds.right - TextBounds.left;
		float TextHeight = TextBounds.bottom - TextBounds.top;
		
		float HalfRectWidth = TextHeight * 0.5f;
		float HalfRectHeight = TextHeight * 0.5f;
		float Margins = TextHeight * 0.5f;
		float Position = Y;
		float CenterY = Position + Margins;
		
		float L = X + LeftPadding;
		float T = CenterY - HalfRectHeight - HalfRectHeight;
		float R = L + HalfRectWidth + TextWidth + HalfRectWidth;
		float B = CenterY + HalfRectHeight + HalfRectHeight;
		
		float TextX = L + HalfRectWidth;
		float TextY = -TextBounds.top + CenterY - HalfRectHeight;
		
		float Radius = paint.descent() * 2;
		
		paint.setColor(ColorHelper.ChangeColorOpacity(OtherColor,Opacity));
		
		// 绘制圆角矩形
		CanvasCompat.drawRoundRect(canvas, L, T, R, B, Radius, Radius, paint);
		
		paint.setColor(ColorHelper.ChangeColorOpacity(HighLightTextColor,Opacity));
		
		switch (TextAlign)
		{
			case TextAlign_Center:
				TextX += TextWidth * 0.5f;
				break;
			
			default:
				break;
		}
		
		canvas.drawText(Text, TextX, TextY, paint);
		
		paint.setColor(backColor);
		paint.setAlpha(ViewAlpha);
		paint.setTextSize(textSize);
	}
	
	/**
	 * 获取触摸位置，计算出此位置的行时间，以便进行跳转
	 *
	 * @return 返回该行的时间，没有则返回-1
	 */
	private int CalculateClickRows(int TouchX, int TouchY) {
		// Returns -1 with no rows loaded, or when the tap hits no visible rows.
		int Time = -1;
		if (RowsArray == null || RowsArray.length == 0)
		{
			return Time;
		}
		
		synchronized (Lock)
		{
			int CalculateRowsFirstInDisplay = -1, LyricsY;
			Rows rows;
			
			TouchX = (int)(TouchX * OVERSAMPLING_SCALING_FACTOR);
			TouchY = (int)(TouchY * OVERSAMPLING_SCALING_FACTOR);
			int width = (int)(getWidth() * OVERSAMPLING_SCALING_FACTOR);
			int height = (int)(getHeight() * OVERSAMPLING_SCALING_FACTOR);
			int Length = RowsArray.length;
			int ScrollY_DrawY = LyricsScrollY + ScrollY;
			int RowsWidth = width - LeftPadding - RightPadding;
			if (RowsWidth < 0)
			{
				RowsWidth = 0;
			}
			
			for (int Index = 0; Index < Length; ++Index) {
				rows = RowsArray[Index];
				
				// Uses the animated position plus the touch offset, as drawn.
				LyricsY = ScrollY + rows.CurrentPosition;
				if (LyricsY > height)
				{
					if (CalculateRowsFirstInDisplay != -1)
					{
						return Time;
					}
				}
				else if (rows.Height + LyricsY >= 0 && CalculateRowsFirstInDisplay == -1)
				{
					CalculateRowsFirstInDisplay = Index;
				}
				
				LyricsRow[] LyricsRows = rows.LyricsRows;
				if(LyricsRows != null && LyricsRows.length > 0){
					// The hit height includes the sub rows as currently animated; the horizontal
					// range runs from 0 to the content width, not shifted by LeftPadding.
					int RowsHeight = rows.Height;
					if(rows.OtherRowsHeight > 0)
						RowsHeight += rows.CalculateOtherRowsHeightFromAnimation();
					
					//点击范围
					int Right = RowsWidth;
					int Top = LyricsY;
					int Bottom = Top + RowsHeight;
					
					if (IsInDisplayRound(0, 0, width, height, 0, Top, 0, Bottom)
							&& TouchX >= 0 && TouchX <= Right && TouchY >= Top && TouchY <= Bottom) {
						Time = rows.Time;
						return Time;
					}
				}
			}
			return Time;
		}
	}
	
	/**
	 * 获取触摸位置，实现触摸效果
	 */
	private void CalculateTouchRows(int TouchX, int TouchY) {
		// Uses the same hit test as CalculateClickRows, but starts press feedback instead of
		// returning a time.
		if (RowsArray == null || RowsArray.length == 0)
		{
			return;
		}
		
		synchronized (Lock)
		{
			int CalculateRowsFirstInDisplay = -1, LyricsY;
			Rows rows;
			
			TouchX = (int)(TouchX * OVERSAMPLING_SCALING_FACTOR);
			TouchY = (int)(TouchY * OVERSAMPLING_SCALING_FACTOR);
			int width = (int)(getWidth() * OVERSAMPLING_SCALING_FACTOR);
			int height = (int)(getHeight() * OVERSAMPLING_SCALING_FACTOR);
			int Length = RowsArray.length;
			int ScrollY_DrawY = LyricsScrollY + ScrollY;
			int RowsWidth = width - LeftPadding - RightPadding;
			if (RowsWidth < 0)
			{
				RowsWidth = 0;
			}
			
			for (int Index = 0; Index < Length; ++Index) {
				rows = RowsArray[Index];
				
				LyricsY = ScrollY + rows.CurrentPosition;
				if (LyricsY > height)
				{
					if (CalculateRowsFirstInDisplay != -1)
					{
						return;
					}
				}
				else if (rows.Height + LyricsY >= 0 && CalculateRowsFirstInDisplay == -1)
				{
					CalculateRowsFirstInDisplay = Index;
				}
				
				LyricsRow[] LyricsRows = rows.LyricsRows;
				if(LyricsRows != null && LyricsRows.length > 0){
					int RowsHeight = rows.Height;
					if(rows.OtherRowsHeight > 0)
						RowsHeight += rows.CalculateOtherRowsHeightFromAnimation();
					
					//触摸范围
					int Right = RowsWidth;
					int Top = LyricsY;
					int Bottom = Top + RowsHeight;
					
					if (IsInDisplayRound(0, 0, width, height, 0, Top, 0, Bottom)
							&& TouchX >= 0 && TouchX <= Right && TouchY >= Top && TouchY <= Bottom) {
						// Started once per press; later move events over the same rows do nothing.
						if(!rows.IsTouching)
						{
							if(rows.TouchFeedback == null){
								rows.TouchFeedback = new Animator();
							}
							if(rows.TouchFeedbackValue == null){
								rows.TouchFeedbackValue = new FloatEvaluator();
							}
							
							rows.TouchFeedback.SetFrameCountAnimator(AnimationDurationForTouchFeedback,AnimationUtils.RefreshRate);
							rows.TouchFeedbackValue.Of(1f);
							
							rows.IsTouching = true;
						}
						// Only the first rows hit gets feedback.
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Animates every pressed rows back and restarts the timeout countdown; with no rows loaded it
	 * returns before the countdown.
	 */
	private void ReleaseTouchRows() {
		if (RowsArray == null || RowsArray.length == 0)
		{
			return;
		}
		
		synchronized (Lock)
		{
			Rows rows;
			int Length = RowsArray.length;
			for(int Index = 0; Index < Length; Index++){
				rows = RowsArray[Index];
				
				if(rows.TouchFeedback != null && rows.IsTouching)
				{
					rows.TouchFeedback.SetFrameCountAnimator(AnimationDurationForTouchFeedback,AnimationUtils.RefreshRate);
					rows.TouchFeedbackValue.Of(0f);
					rows.IsTouching = false;
				}
			}
			
			startTimeoutListener();
		}
	}
	
	/**
	 * Cancels a pending timeout before posting, so only the last release counts; the runnable
	 * fires timeElapsedAfterTimeout (3000 by default) after it.
	 */
	public void startTimeoutListener() {
		if (onTimeoutListenerRunnable != null) {
			getHandler().removeCallbacks(onTimeoutListenerRunnable);
			getHandler().postDelayed(onTimeoutListenerRunnable, timeElapsedAfterTimeout);
		}
	}
	
	public void stopTimeoutListener() {
		if (onTimeoutListenerRunnable != null) {
			getHandler().removeCallbacks(onTimeoutListenerRunnable);
		}
	}
	
	/**
	 * Get a size relative to the base screen width.
	 * 
	 * @param Size ratio of the base width
	 * @return the size
	 */
	public float getSizeFromScreenRatio(float Size) {
		// Example: 1080 × 1.0 × 0.0347 is about 37.5, the fallback text size in setup.
		return BaseWidth * BaseWidthScale * Size;
	}
	
	/**
	 * Limit the value between Min and Max.
	 * <p>
	 * 限制值的辅助函数。
	 */
	private int Range(int Number, int Min, int Max) {
		if (Number < Min) {
			return Min;
		} else if (Number > Max) {
			return Max;
		} else {
			return Number;
		}
	}
	
	/**
	 * dp to px
	 * @param context
	 * @param dpValue dp
	 * @return px
	 */
	private int DpToPx(Context context, float dpValue) {
		// Rounds to the nearest pixel: 35dp at density 2.75 is 96.25, giving 96.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * dp value convert to px and return converted value
	 */
	private int dpToPx(final float density, final float dp1) {
		// Same rounding, also multiplied by OVERSAMPLING_SCALING_FACTOR, which is 1.
		return (int) (dp1 * density * OVERSAMPLING_SCALING_FACTOR + 0.5f);
	}
	
	private int dpToPx(final float dp1) {
		return (int) (density * dp1 * OVERSAMPLING_SCALING_FACTOR + 0.5f);
	}
	
	/**
	 * Used to animate the touch focus (removes blur and shows the time labels).
	 */
	private Animator lyricsFocusFadeAnimator;
	/**
	 * 0 when unfocused and 255 when fully focused; a press fades it up, and the timeout fades it
	 * down.
	 */
	private IntEvaluator lyricsFocus;
	
	/**
	 * Order matters: springs and sizes first, then the breath point and fade effect, then setup,
	 * whose gradient init calls breathPoint.setColor and whose paints use the sizes computed here.
	 */
	private void setupLyricsView(Context context) {
		if (context == null){
			context = getContext();
		}
		
		// Touch slop and fling velocity limits for this display.
		ViewConfiguration configuration = ViewConfiguration.get(context);
		scaledTouchSlop = configuration.getScaledTouchSlop();
		scaledMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		scaledMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		
		Interpolator = new NonlinearInterpolator(1);
		Interpolator2 = new NonlinearInterpolator(1);
		
		SpringAnimationForScale = new SpringAnimation();
		// Each spring's damping, stiffness and mass are assigned before its Init call.
		SpringAnimationForScale.Damping = 191.69;
		SpringAnimationForScale.Stiffness = 1000;
		SpringAnimationForScale.Mass = 10;
		SpringAnimationForScale.AllowsOverdamping = true;
		SpringAnimationForScale.Init();
		AnimationDurationForScale = 800;
		
		SpringAnimationForBounce = new SpringAnimation();
		SpringAnimationForBounce.Damping = 405;
		SpringAnimationForBounce.Stiffness = 1000;
		SpringAnimationForBounce.Mass = 70;
		SpringAnimationForBounce.AllowsOverdamping = true;
		SpringAnimationForBounce.Init();
		
		SpringAnimation_OverDampingSpring = new SpringAnimation();
		SpringAnimation_OverDampingSpring.AllowsOverdamping = true;
		SpringAnimation_OverDampingSpring.Damping = 250;
		SpringAnimation_OverDampingSpring.Stiffness = 980;
		SpringAnimation_OverDampingSpring.Mass = 20;
		AnimationDurationFromOverDampingSpringAnimation = 800;
		MinAnimationDurationFromOverDampingSpringAnimation = 500;
		SpringAnimation_OverDampingSpring.Init();
		
		SpringAnimation_Spring = new SpringAnimation();
		SpringAnimation_Spring.AllowsOverdamping = true;
		SpringAnimation_Spring.Damping = 12;
		SpringAnimation_Spring.Stiffness = 64;
		SpringAnimation_Spring.Mass = 1;
		AnimationDurationFromSpringAnimation = 1000;
		MinAnimationDurationFromSpringAnimation = 800;
		SpringAnimation_Spring.Init();
		
		AnimationDurationForRolling = AnimationDurationFromOverDampingSpringAnimation;
		SpringAnimationForRolling = SpringAnimation_OverDampingSpring;
		
		ScrollerForScrollTouch = new Scroller(7);
		ScrollerForScrollTouch.SetFrameRate(AnimationUtils.RefreshRate);
		
		density = getResources().getDisplayMetrics().density;
		ScrollerForScrollTouch.InitFlingParams(density);
		
		// At density 2.75: the maximum is 116 px and the main size 96 px, so the other lines get
		// 57.6, sub rows about 69.1 and sub-other lines about 41.5.
		TextMaxSize = dpToPx(density, 42f);
		DefaultLyricsTextSize = dpToPx(density, 35f);
		LyricsTextSize = DefaultLyricsTextSize;
		OtherLyricsTextSize = LyricsTextSize * OtherLyricsTextSizePercent;
		SubLyricsTextSize = LyricsTextSize * SubLyricsTextSizePercent;
		SubOtherLyricsTextSize = SubLyricsTextSize * SubOtherLyricsTextSizePercent;
		textSize = LyricsTextSize;
		
		// 40dp between rows (110 px at density 2.75); the sub gap is 72% of it, 79 px.
		RowsMargins = dpToPx(density, 40f);
		DefaultRowsMargins = RowsMargins;
		SubRowsMargins = Math.round(RowsMargins * SubLyricsTextSizePercent);
		// A starting value; setup replaces it with twice the main paint's descent.
		LyricsRowsMargins = dpToPx(density, 8f);
		
		EmptySpaceLyricsHeight = dpToPx(density, 20f);
		
		LeftPadding = dpToPx(density, 20f);
		RightPadding = dpToPx(density, 20f);
		
		Radius = dpToPx(density, 20f);
		
		// Caps the fading edge at 60dp.
		fadingEdgeMaxHeight = (int)(dpToPx(density, 60f) * OVERSAMPLING_SCALING_FACTOR);
		
		// Created before setup, because setup's gradient init sets the breath point colors.
		breathPoint = new BreathPoint();
		breathPoint.setup(LyricsTextSize);
		breathPoint.setColor(HighLightTextColor, TextColor);
		
		_LyricsFadeEffect = new LyricsFadeEffect();
		_LyricsFadeEffect.setFadeWidth(LyricsTextSize,SubLyricsTextSize);
		
		lyricsFocusFadeAnimator = new Animator();
		lyricsFocus = new IntEvaluator();
		// ToEndValue jumps straight to the given value, so the view starts unfocused and fully
		// opaque.
		lyricsFocus.Of(0);
		lyricsFocus.ToEndValue();
		
		ViewAlphaFadeAnimator = new Animator();
		ViewOpacity = new IntEvaluator();
		ViewOpacity.Of(255);
		ViewOpacity.ToEndValue();
		
		onTimeoutListenerRunnable = new OnTimeoutListenerRunnable(this);
		
		if(DefaultNoLyricsShowText == null){
			// Built-in text for the no-lyrics rows; SetDefaultNoLyricsShowText replaces it.
			DefaultNoLyricsShowText = "\u656c\u8bf7\u6b23\u8d4f";
		}
		
		// setup runs once; TAG marks its completion.
		if(TAG == null && context != null)
			setup(context);
	}
	
	private void setup(Context context) {
		// Falls back to a width-based size if no size was computed.
		if (textSize <= 0)
			textSize = getSizeFromScreenRatio(0.0347f);
		
		// Applied to the canvas in onDraw.
		paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		xfermode_Overlay = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
		setupLinearGradient();
		
		boldTextTypeface = Typeface.create(Typeface.DEFAULT,Typeface.BOLD);
		
		// 设置字体属性
		paint = createPaint(textSize);
		
		if(textSize <= 0)textSize = paint.getTextSize();
		
		LyricsTextPaint = createPaint(LyricsTextSize);
		OtherLyricsTextPaint = createPaint(OtherLyricsTextSize);
		OtherLyricsTextPaint.setColor(OtherLyricsTextColor);
		SubLyricsTextPaint = createPaint(SubLyricsTextSize);
		SubOtherLyricsTextPaint = createPaint(SubOtherLyricsTextSize);
		
		// The inner line gap is twice the descent of the paint, so it follows the font.
		LyricsRowsMargins = Math.round(LyricsTextPaint.descent()*2);
		SubLyricsRowsMargins = Math.round(SubLyricsTextPaint.descent()*2);
		
		// Sets the alignment and the left text offset.
		changeDrawLyricsTextSettings();
		
		blurEffect = BlurEffect.getInstance(context);
		
		// Set last: onDraw and IsInit treat a non-null TAG as ready.
		TAG = "LyricsView";
	}
	
	/**
	 * @param onTimeoutListener 设置超时监听(触摸操作后回调)
	 * @param timeElapsedAfterTimeout 设置经过多少毫秒会触发
	 */
	public void setOnTimeoutListener(OnTimeoutListener onTimeoutListener,long timeElapsedAfterTimeout) {
		// Takes effect from the next startTimeoutListener; a countdown that is already posted
		// keeps its old delay but calls the new listener.
		if (onTimeoutListenerRunnable == null) {
			onTimeoutListenerRunnable = new OnTimeoutListenerRunnable(this);
		}
		onTimeoutListenerRunnable.setOnTimeoutListener(onTimeoutListener);
		this.timeElapsedAfterTimeout = timeElapsedAfterTimeout;
	}
	
	/**
	 * Set the View Touch Callback Interface
	 * <p><p>
	 * 设置View 触摸功能回调接口函数
	 *
	 * @param onTouchViewListener
	 */
	public void setOnTouchViewListener(OnTouchViewListener onTouchViewListener) {
		this.onTouchViewListener = onTouchViewListener;
	}

	/**
	 * All five paints share these flags and start in TextColor; bold or a custom font is applied
	 * through setPaintBoldText.
	 */
	private Paint createPaint(final float textSize)
	{
		Paint paint = new Paint();
		
		paint.setAntiAlias(true); // 抗锯齿
		paint.setDither(true); // 防抖动
		paint.setFilterBitmap(true);
		paint.setSubpixelText(true);
		paint.setColor(TextColor);
		paint.setTextSize(textSize);
		paint.setHinting(Paint.HINTING_ON);
		paint.setLinearText(true);
		setPaintBoldText(paint);
		
		return paint;
	}
	
	/**
	 * Updates the sizes and the inner gaps only; callers re-measure the lines with
	 * CalculateAllRowsDrawLyricsText.
	 */
	private void setPaintTextSize() {
		paint.setTextSize(textSize);
		LyricsTextPaint.setTextSize(LyricsTextSize);
		OtherLyricsTextPaint.setTextSize(OtherLyricsTextSize);
		SubLyricsTextPaint.setTextSize(SubLyricsTextSize);
		SubOtherLyricsTextPaint.setTextSize(SubOtherLyricsTextSize);
		LyricsRowsMargins = Math.round(LyricsTextPaint.descent()*2);
		SubLyricsRowsMargins = Math.round(SubLyricsTextPaint.descent()*2);
		updateDraw();
	}
	
	/**
	 * A custom font wins when it is enabled and set; otherwise bold uses the cached bold typeface,
	 * and regular uses null, the default.
	 */
	private void setPaintTypeface() {
		Typeface typeface = null;
		if(enableCustomFont && customFont != null)
		{
			typeface = customFont;
		}else if(BoldText){
			typeface = boldTextTypeface;
		}
		
		int style = BoldText ? Typeface.BOLD : Typeface.NORMAL;
		setPaintTypeface(paint, typeface, style);
		setPaintTypeface(LyricsTextPaint, typeface, style);
		setPaintTypeface(OtherLyricsTextPaint, typeface, style);
		setPaintTypeface(SubLyricsTextPaint, typeface, style);
		setPaintTypeface(SubOtherLyricsTextPaint, typeface, style);
	}
	
	/**
	 * Used for new paints; setPaintTypeface() updates the existing ones.
	 */
	private void setPaintBoldText(Paint paint) {
		// 设置是否粗体
		if (BoldText)
		{
			setPaintTypeface(paint, enableCustomFont && customFont != null ? customFont : boldTextTypeface, Typeface.BOLD);
		}
		else
		{
			// 重置
			paint.setTypeface(null);
			paint.setFakeBoldText(false);
		}
	}
	
	/**
	 * For a bold style the typeface is derived with that style, and fake bold is turned on when
	 * the derived typeface lacks the requested bold bit. Example: if the derived typeface reports
	 * style NORMAL (0), need = ~0 & BOLD is non-zero, so fake bold is set.
	 */
	private void setPaintTypeface(Paint paint, Typeface typeface, int style) {
		boolean fakeBoldText = false;
		if (style > Typeface.NORMAL) {
			Typeface styledTypeface;
			if (typeface == null) {
				styledTypeface = Typeface.defaultFromStyle(style);
			} else {
				styledTypeface = Typeface.create(typeface, style);
			}
			if (paint.getTypeface() != styledTypeface) {
				paint.setTypeface(styledTypeface);
			}
			
			// use fake bold when the typeface has no bold style
			int typefaceStyle = styledTypeface != null ? styledTypeface.getStyle() : Typeface.NORMAL;
			int need = ~typefaceStyle & style;
			if ((need & Typeface.BOLD) != 0) {
				fakeBoldText = true;
			}
			paint.setFakeBoldText(fakeBoldText);
		} else {
			if (paint.getTypeface() != typeface) {
				paint.setTypeface(typeface);
			}
			paint.setFakeBoldText(false);
		}
	}
	
	/**
	 * Unknown values fall back to left alignment.
	 */
	private void setPaintTextAlign(Paint paint, final int textAlign) {
		switch (textAlign) {
			case TextAlign_Center: {
				// 居中文本
				paint.setTextAlign(Paint.Align.CENTER);
				break;
			}
			case TextAlign_Left: {
				paint.setTextAlign(Paint.Align.LEFT);
				break;
			}
			case TextAlign_Right: {
				paint.setTextAlign(Paint.Align.RIGHT);
				break;
			}
			
			default: {
				paint.setTextAlign(Paint.Align.LEFT);
				break;
			}
		}
	}
	
	/**
	 * Only center changes the paints; right falls into the default branch and keeps left-aligned
	 * paints, while right alignment of single rows uses AlignRightDrawX. The left offset is half
	 * the canvas width when centered, else LeftPadding.
	 */
	private void changeDrawLyricsTextSettings() {
		// 更改歌词文本的对齐设置
		switch (TextAlign) {
			case TextAlign_Center: {
				// 居中文本
				paint.setTextAlign(Paint.Align.CENTER);
				LyricsTextPaint.setTextAlign(Paint.Align.CENTER);
				OtherLyricsTextPaint.setTextAlign(Paint.Align.CENTER);
				SubLyricsTextPaint.setTextAlign(Paint.Align.CENTER);
				SubOtherLyricsTextPaint.setTextAlign(Paint.Align.CENTER);
				// Before layout, the previous canvasWidth is kept.
				if (getWidth() > 0) {
					canvasWidth = (int)(getWidth() * OVERSAMPLING_SCALING_FACTOR);
				}
				LyricsTextLeftOffsetX = canvasWidth >> 1;
				break;
			}
			
			default: {
				paint.setTextAlign(Paint.Align.LEFT);
				LyricsTextPaint.setTextAlign(Paint.Align.LEFT);
				OtherLyricsTextPaint.setTextAlign(Paint.Align.LEFT);
				SubLyricsTextPaint.setTextAlign(Paint.Align.LEFT);
				SubOtherLyricsTextPaint.setTextAlign(Paint.Align.LEFT);
				
				LyricsTextLeftOffsetX = LeftPadding;
				break;
			}
		}
	}
	
	/**
	 * Example: width 1080 with RightPadding 55 gives 1025 for right alignment.
	 */
	private int getDrawOffsetX(final int textAlign, final int viewWidth) {
		switch (textAlign) {
			case TextAlign_Center: {
				return viewWidth >> 1;
			}
			case TextAlign_Left: {
				return LeftPadding;
			}
			case TextAlign_Right: {
				return viewWidth - RightPadding;
			}
			
			default: {
				return LeftPadding;
			}
		}
	}
	
	private BreathPoint breathPoint;
	/**
	 * Keeps the breath point size tied to the main text size; the breath point is null until
	 * setupLyricsView creates it.
	 */
	private void setupBreathPointSize() {
		if (breathPoint == null)
			return;
		
		breathPoint.setup(LyricsTextSize);
	}
	
	/**
	 * Fading edge length in draw units; the main row position and the fit checks keep rows clear
	 * of it.
	 */
	private int fadingEdgeHeight;

	/**
	 * max height of the fading edge
	 */
	private int fadingEdgeMaxHeight;
	
	/**
	 * Set the view fading edge height, used for the vertical scroll fade effect.
	 * <p>
	 * 设置视图边缘高度，垂直滚动渐变效果。
	 * 
	 * @param viewHeight View height, the measured height is used when it is 0.
	 */
	private void setViewFadingEdge(int viewHeight) {
		if (viewHeight <= 0) {
			viewHeight = getMeasuredHeight();
		}
		if (viewHeight > 0) {
			float halfHeight = viewHeight * 0.5f;
			// 15% of the height, capped at fadingEdgeMaxHeight: 2000 px gives 300, capped to 165
			// when the cap is 60dp at density 2.75.
			float fadingEdgeLength = 0.3f * halfHeight;
			// A zero cap is replaced by this first computed length.
			if (fadingEdgeMaxHeight == 0)
				fadingEdgeMaxHeight = Math.round(fadingEdgeLength);
			int fadingEdgeHeight = Math.min(fadingEdgeMaxHeight, Math.round(fadingEdgeLength));
			setVerticalFadingEdgeEnabled(true);
			setFadingEdgeLength(fadingEdgeHeight);
			this.fadingEdgeHeight = (int) (fadingEdgeHeight * OVERSAMPLING_SCALING_FACTOR);
		}
	}
	
	/**
	 * Sizes the view-level node, only on API 31 or later and only with a real size.
	 */
	private void InitRenderNode(final int Width, final int Height) {
		if (IsAndroidS && Width > 0 && Height > 0) {
			if (RenderNode == null) {
				RenderNode = new RenderNode(null);
			}
			RenderNode.setPosition(0, 0, Width, Height);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Hands the current refresh rate to the fling scroller.
		super.onAttachedToWindow();
		GetRefreshRate();
		postInvalidate();
	}
	
	private void notifyViewSizeChange(final int w, final int h, int oldw, int oldh) {
		setViewFadingEdge(h);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (w != oldw || h != oldh) {
			notifyViewSizeChange(w, h, oldw, oldh);
			
			// A height change only resizes the fading edge; a width change wraps every line again,
			// since DrawWidth depends on it.
			if (w != oldw) {
				CalculateAllRowsDrawLyricsText();
			}
		}
	}
	
	/**
	 * Set a gradient brush to draw at once.
	 * 设置一次渐变画笔用于切换绘制
	 */
	private void setupLinearGradient() {
		if (LinearGradientForTextColor == null) {
			InitLinearGradientForTextColor();
		}
		if (LinearGradientForHighLightTextColor == null) {
			InitLinearGradientForHighLightTextColor();
		}
	}
	
	/**
	 * Transparent at x=0 to TextColor at x=1 with CLAMP, so beyond 1 the shader is plain
	 * TextColor; it is built with the current ViewAlpha.
	 */
	private void InitLinearGradientForTextColor(){
		int TextColorToUse = ColorHelper.ChangeColorOpacity(TextColor, ViewAlpha);
		LinearGradientForTextColor = new LinearGradient(0, 0, 1, 0, new int[] {
			Color.TRANSPARENT, TextColorToUse}, null, Shader.TileMode.CLAMP);
	}
	
	/**
	 * Also refreshes the breath point colors. Entry i starts at TextColor and HighLightTextColor
	 * blended by the fraction i/255 (0 to 1) and fades to transparent.
	 */
	private void InitLinearGradientForHighLightTextColor() {
		breathPoint.setColor(HighLightTextColor, TextColor);
		int[] colors = new int[] {HighLightTextColor, Color.TRANSPARENT};
		LinearGradientForHighLightTextColor = new LinearGradient(0, 0, 1, 0, colors, null, Shader.TileMode.CLAMP);
		if(Cache_LinearGradientForHighLightTextColor == null){
			Cache_LinearGradientForHighLightTextColor = new LinearGradient[256];
		}
		// cache the gradients from TextColor to HighLightTextColor for every opacity
		for (int index = 0; index < 256; index++)
		{
			float percent = index / 255f;
			colors[0] = ColorHelper.GetSmoothColor(percent,TextColor,HighLightTextColor);
			Cache_LinearGradientForHighLightTextColor[index] = new LinearGradient(0, 0, 1, 0, colors, null,
					Shader.TileMode.CLAMP);
		}
		LinearGradient_Test = new LinearGradient(0, 0, 1, 0, colors, null, Shader.TileMode.CLAMP);
	}

	/**
	 * The same 256-step scheme, blending HighLightTextColor and LuminescenceTextColor;
	 * SetEnableWhiteColorStyle builds it.
	 */
	private void InitLinearGradientForLuminescenceTextColor() {
		int[] colors = new int[] {LuminescenceTextColor, Color.TRANSPARENT};
		if(Cache_LinearGradientForLuminescenceTextColor == null){
			Cache_LinearGradientForLuminescenceTextColor = new LinearGradient[256];
		}
		for (int index = 0; index < 256; index++)
		{
			float percent = index / 255f;
			colors[0] = ColorHelper.GetSmoothColor(percent,HighLightTextColor,LuminescenceTextColor);
			Cache_LinearGradientForLuminescenceTextColor[index] = new LinearGradient(0, 0, 1, 0, colors, null,
					Shader.TileMode.CLAMP);
		}
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		// Full strength at both edges regardless of the scroll, so rows always fade at the top and
		// bottom.
		return 1;
	}
	
	@Override
	protected float getBottomFadingEdgeStrength() {
		return 1;
	}
	
	private void GetRefreshRate() {
		int refreshRate = AnimationUtils.RefreshRate;
		if (ScrollerForScrollTouch != null)
			ScrollerForScrollTouch.SetFrameRate(refreshRate);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// wrap_content under a 1080 × 2000 parent gives 1024 × 1024; match_parent takes the
		// parent's size, and an unspecified spec gives 1024.
		final int Width = GetSizeFromMeasureSpec(DefaultWidth, widthMeasureSpec);
		final int Height = GetSizeFromMeasureSpec(DefaultHeight, heightMeasureSpec);
		setMeasuredDimension(Width, Height);
	}
	
	private int GetSizeFromMeasureSpec(int Default, int MeasureSpec) {
		final int Mode = View.MeasureSpec.getMode(MeasureSpec);
		final int Size = View.MeasureSpec.getSize(MeasureSpec);
		switch (Mode) {
			case View.MeasureSpec.AT_MOST:
				// 表示控件大小不能超过父控件大小，一般是wrap_content的时候传入的属性
				return Math.min(Default, Size);
			case View.MeasureSpec.EXACTLY:
				// 一般为match_parent或某个指定具体值的时候
				return Size;
			default:
				return Default;
		}
	}
	
	/**
	 * Continue the touch fling scroll.
	 * 
	 * @param AlwaysUpdateDraw
	 * @return true if the scroller is still running
	 */
	private boolean continueSettlingForScrollTouch(boolean AlwaysUpdateDraw) {
		// While the scroller runs, its distance is added to ScrollY and automatic translation is
		// blocked; once it ends, the block is lifted unless a finger is down.
		if (ScrollerForScrollTouch.ComputeScrollOffset()) {
			IsCanUpdateTranslationAnimation = false;
			int y = ScrollerForScrollTouch.GetCurrentDistanceY();
			moveScroll(y);
			return true;
		}
		if(!IsTouchView)IsCanUpdateTranslationAnimation = true;
		return false;
	}
	
	/*
	 此方法用于辅助滚动，系统会在绘制View的时候回调此方法。
	 与Scroller结合使用，直到View的内容滚动完毕为止。
	 */
	@Override
	public void computeScroll() {
		// Runs during each draw; DrawView only invalidates while playing, but moveScroll has
		// already invalidated.
		boolean more = continueSettlingForScrollTouch(true);
		if (more) {
			DrawView();
		}
	}
	
	@Override
	public boolean canScrollVertically(int Direction) {
		// Claims scrollability in both directions, so parents let this view handle vertical drags.
		return true;
	}
	
	/**
	 * Adds a delta without clamping; the fractional part is dropped, so a 3.7 px move scrolls 3.
	 */
	private void moveScroll(float Y)
	{
		int y = (int)Y;
		
		final int ScrollY = this.ScrollY + y;
		int clampedDistanceY = ScrollY;
		
		this.ScrollY = clampedDistanceY;
		invalidate();
	}
	
	/**
	 * Scroll back smoothly to the lyrics position (ScrollY = 0).
	 */
	private void startScrollForTouchRusumeAnimation() {
		if(ScrollerForScrollTouch != null && this.ScrollY != 0)
		{
			ScrollerForScrollTouch.AbortAnimation();
			// Scrolls by -ScrollY from ScrollY over AnimationDuration, which is 1000.
			ScrollerForScrollTouch.StartScroll(0, this.ScrollY, 0, -this.ScrollY,AnimationDuration,AnimationUtils.RefreshRate);
			invalidate();
		}
	}
	
	/**
	 * Tracks the active pointer's velocity for the fling; it is obtained on demand and recycled on
	 * release or detach.
	 */
	private VelocityTracker VelocityTracker;
	/**
	 * Taken from ViewConfiguration in setupLyricsView.
	 */
	private int scaledTouchSlop, scaledMaximumVelocity, scaledMinimumVelocity;
	private int ActivePointerId;
	private void InitOrResetVelocityTracker() {
		if (VelocityTracker == null) {
			VelocityTracker = android.view.VelocityTracker.obtain();
		} else {
			VelocityTracker.clear();
		}
	}
	
	private void InitVelocityTrackerIfNotExists() {
		if (VelocityTracker == null) {
			VelocityTracker = android.view.VelocityTracker.obtain();
		}
	}
	
	private void RecycleVelocityTracker() {
		if (VelocityTracker != null) {
			VelocityTracker.recycle();
			VelocityTracker = null;
		}
	}
	
	/**发送点击歌词事件*/
	private void HandleOnClickLyricsRow(int Time){
		// Exceptions from the listener are reported instead of propagating into touch handling.
		try
		{
			if (OnClickLyricsRowListener != null){
				OnClickLyricsRowListener.OnClick(Time);
			}
		}
		catch (Exception e)
		{
			Utils.showAlertMessage("点击歌词时出错："+e.toString());
		}
	}
	
	/**
	 * Receives the tapped rows' start time in milliseconds.
	 */
	public interface OnClickLyricsRowListener {
		void OnClick(int Time);
	}
	
	private LyricsView.OnClickLyricsRowListener OnClickLyricsRowListener;
	/**监听点击歌词事件*/
	public void SetOnClickLyricsListener(OnClickLyricsRowListener listener){
		this.OnClickLyricsRowListener = listener;
	}
	
	/**
	 * Consumes every event: a press focuses the view and stops a fling; moves drag ScrollY by the
	 * delta and start press feedback; a release flings, unpresses, starts the timeout and reports
	 * a tap as the rows' start time.
	 */
	private boolean ProcessTouchEvent(MotionEvent event) {
		final int Action = event.getAction() & MotionEvent.ACTION_MASK;
		InitVelocityTrackerIfNotExists();

		switch (Action) {
			case MotionEvent.ACTION_DOWN: {
				ActivePointerId = event.getPointerId(0);
				InitOrResetVelocityTracker();
				VelocityTracker.addMovement(event);
				TouchX = event.getX();
				TouchY = event.getY();
				
				DownX = TouchX;
				DownY = TouchY;
				IsDown = true;

				if (!ScrollerForScrollTouch.IsFinished()) {
					ScrollerForScrollTouch.AbortAnimation(); // 终止画面偏移（如果正在进行）
				}
				
				IsTouchView = true;
				IsCanUpdateTranslationAnimation = false;

				// The focus fades up: the blur fades away and the time labels appear.
				lyricsFocusFadeAnimator.SetFrameCountAnimator(250);
				lyricsFocus.Of(255);

				OnTouchViewListener onTouchViewListener = this.onTouchViewListener;
				if(onTouchViewListener != null) {
					onTouchViewListener.onTouchView();
				}
				
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				IsTouchView = false;
				IsCanUpdateTranslationAnimation = true;
				// This also restarts the timeout countdown.
				ReleaseTouchRows();

				final float x = event.getX(event.findPointerIndex(ActivePointerId));
				final float y = event.getY(event.findPointerIndex(ActivePointerId));
				
				int initialYVelocity = 0;
				if (VelocityTracker != null) {
					// 1000 代表一秒跑多少像素点, scaledMaximumVelocity 手指抬起来最大速度
					VelocityTracker.computeCurrentVelocity(1000, scaledMaximumVelocity);
					initialYVelocity = Math.round(VelocityTracker.getYVelocity(ActivePointerId));
					
					RecycleVelocityTracker();
				}
				
				ScrollerForScrollTouch.AbortAnimation();
				// Fling range from -(RowsTotalHeight - RowsCurrentScrollY) to RowsCurrentScrollY.
				// Example: a total of 7900 and a current scroll of 2400 give -5500 to 2400.
				ScrollerForScrollTouch.Fling(0,ScrollY,
						0,
						initialYVelocity,
						0, 0,
						-(RowsTotalHeight - RowsCurrentScrollY),
						RowsCurrentScrollY);
				
				StartMoveTime = System.currentTimeMillis();

				// TouchX/TouchY hold the last move position here, so this is the total distance
				// from the press.
				float touchSlop = scaledTouchSlop * 0.8f;
				float OffsetX = Math.abs(TouchX - DownX);
				float OffsetY = Math.abs(TouchY - DownY);
				if(OffsetX * OffsetX + OffsetY * OffsetY > touchSlop * touchSlop){
					IsDown = false;
				}
				
				TouchDirection = 0;
				
				invalidate();

				//点击歌词事件
				if (Action != MotionEvent.ACTION_CANCEL && IsDown) {
					// Hit-tests the release coordinates; a tap on a rows also scrolls back to the
					// lyrics position.
					int Time = CalculateClickRows((int)x, (int)y);
					if(Time != -1){
						HandleOnClickLyricsRow(Time);
						startScrollForTouchRusumeAnimation();
					}
				}
				IsDown = false;
				
				break;
			}
			
			case MotionEvent.ACTION_MOVE: {
				IsTouchView = true;
				IsCanUpdateTranslationAnimation = false;
				
				// Position of the tracked pointer, which can differ from the first pointer after a
				// POINTER_UP swap.
				final int activePointerIndex = event.findPointerIndex(ActivePointerId);
				
				if (VelocityTracker != null)
					VelocityTracker.addMovement(event);
				
				final float x = event.getX(activePointerIndex);
				final float y = event.getY(activePointerIndex);
				
				TouchDistanceX = x - TouchX;
				TouchDistanceY = y - TouchY;
				
				// Only the distance since the last move event is tested here, unlike the total
				// distance checked on release.
				float touchSlop = scaledTouchSlop * 0.8f;
				if(TouchDistanceX * TouchDistanceX + TouchDistanceY * TouchDistanceY > touchSlop * touchSlop){
					IsDown = false;
				}

				CalculateTouchRows((int)x,(int)y);

				// The direction updates only when the action index belongs to the active pointer.
				if (event.getPointerId(event.getActionIndex()) == ActivePointerId) {
					if (y < TouchY) {
						TouchDirection = -1;
					} else if (y > TouchY) {
						TouchDirection = 1;
					} else {
						TouchDirection = 0;
					}
				}
				
				if (!ScrollerForScrollTouch.IsFinished()) {
					ScrollerForScrollTouch.AbortAnimation(); // 终止画面偏移（如果正在进行）
				}
				
				// The drag applies the raw delta; bounds come only from the fling on release.
				moveScroll(TouchDistanceY);
				
				TouchX = x;
				TouchY = y;

				break;
			}
			
			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = event.getActionIndex();
				final int pointerId = event.getPointerId(pointerIndex);
				// Hands tracking to pointer 0 or 1, whichever did not lift, and makes its position
				// the reference so the view does not jump.
				if (ActivePointerId == pointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					ActivePointerId = event.getPointerId(newPointerIndex);
					TouchX = event.getX(newPointerIndex);
					TouchY = event.getY(newPointerIndex);
				}
				break;
			}
			
			default:
				break;
		}
		
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setup completes.
		if(canvas == null || this.TAG == null){
			return;
		}

		if(Debug)canvas.drawColor(0x55888888);

		canvas.setDrawFilter(paintFlagsDrawFilter); //防止边缘锯齿

		// The canvas size becomes the layout size used by later measurements.
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		
		width = canvasWidth;
		height = canvasHeight;

		// The centered offset depends on the width, so alignment is recomputed on any canvas size
		// change.
		if (this.oldCanvasWidth != canvasWidth || this.oldCanvasHeight != canvasHeight) {
			// change settings
			oldCanvasWidth = canvasWidth;
			oldCanvasHeight = canvasHeight;

			changeDrawLyricsTextSettings();
		}

		// The shared paint is reset each frame, since label drawing changes its color.
		paint.setAlpha(ViewAlpha);
		paint.setColor(TextColor);

		int saveCount = canvas.save();
		canvas.scale(1, 1);
		
		drawLyrics(canvas);
		
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * Only affects later SetLyrics calls that find no lyrics; a default rows already shown keeps
	 * its text.
	 */
	public void SetDefaultNoLyricsShowText(String DefaultNoLyricsShowText)
	{
		this.DefaultNoLyricsShowText = DefaultNoLyricsShowText;
		updateDraw();
	}
	
	/**
	 * Stored only; the next SetEnableCustomFont or SetBoldText applies it.
	 */
	public void SetCustomFont(Typeface Typeface)
	{
		customFont = Typeface;
	}
	
	/**
	 * Re-measures, since glyph widths change line wrapping.
	 */
	public void SetEnableCustomFont(boolean Enable)
	{
		enableCustomFont = Enable;
		setPaintTypeface();
		CalculateAllRowsDrawLyricsText();
		updateDraw();
	}
	
	/**
	 * Changes the typefaces without re-measuring the lines.
	 */
	public void SetBoldText(boolean Enable)
	{
		BoldText = Enable;
		setPaintTypeface();
		updateDraw();
	}
	
	public void SetTextMaxHeight(float MaxSize)
	{
		if (TextMaxSize != MaxSize)
		{
			TextMaxSize = Math.max(0, MaxSize);
		}
	}
	
	/**
	 * @param Size text size in dp
	 */
	public void SetTextSize(float Size)
	{
		// Converted to px and floored at 60% of the default: at density 2.75 the default is 96 px,
		// so 10dp (28 px) becomes 57.6.
		float size = dpToPx(Size);
		if (textSize != size)
		{
			textSize = Math.max(size, DefaultLyricsTextSize * 0.6f);
			LyricsTextSize = textSize;
			// The other sizes follow from the percentages: a 96 px main size gives 57.6 for other
			// lines and about 69.1 for sub rows.
			OtherLyricsTextSize = LyricsTextSize * OtherLyricsTextSizePercent;
			SubLyricsTextSize = LyricsTextSize * SubLyricsTextSizePercent;
			SubOtherLyricsTextSize = SubLyricsTextSize * SubOtherLyricsTextSizePercent;
			setupBreathPointSize();
			_LyricsFadeEffect.setFadeWidth(LyricsTextSize, SubLyricsTextSize);
			setPaintTextSize();
			CalculateAllRowsDrawLyricsText();
			updateDraw();
		}
	}
	
	/**
	 * One percentage drives the extra lines of both main rows and sub rows.
	 */
	public void SetOtherLyricsTextSizePercent(float OtherLyricsTextSizePercent)
	{
		if (this.OtherLyricsTextSizePercent != OtherLyricsTextSizePercent)
		{
			this.OtherLyricsTextSizePercent = OtherLyricsTextSizePercent;
			SubOtherLyricsTextSizePercent = OtherLyricsTextSizePercent;
			OtherLyricsTextSize = LyricsTextSize * OtherLyricsTextSizePercent;
			SubOtherLyricsTextSize = SubLyricsTextSize * SubOtherLyricsTextSizePercent;
			setupBreathPointSize();
			setPaintTextSize();
			CalculateAllRowsDrawLyricsText();
			updateDraw();
		}
	}
	
	/**
	 * The same value applies to both sides, at least 0; lines wrap again to the new width.
	 */
	public void SetPadding(int Size)
	{
		if (LeftPadding != Size || RightPadding != Size)
		{
			RightPadding = LeftPadding = Math.max(0, Size);
			CalculateAllRowsDrawLyricsText();
			updateDraw();
		}
	}
	
	/**
	 * Rebuilds the luminescence gradient cache; the flag itself is only stored.
	 */
	public void SetEnableWhiteColorStyle(boolean EnableWhiteColorStyle)
	{
		this.EnableWhiteColorStyle = EnableWhiteColorStyle;
		InitLinearGradientForLuminescenceTextColor();
	}
	
	/**
	 * The alpha is replaced with ColorAlpha (60), and the text gradient is rebuilt.
	 */
	public void _SetTextColor_(int Color)
	{
		if (TextColor != Color)
		{
			TextColor = ColorHelper.SetColorAlpha(Color, ColorAlpha);
			InitLinearGradientForTextColor();
			updateDraw();
		}
	}
	
	public void SetOtherColor(int Color)
	{
		if (OtherColor != Color)
		{
			OtherColor = Color;
		}
	}
	
	/**
	 * Rebuilds the darker other-lines color, the breath point colors and all 256 cached highlight
	 * gradients.
	 */
	public void SetHighLightTextColor(int Color)
	{
		if (HighLightTextColor != Color)
		{
			HighLightTextColor = Color;
			OtherLyricsTextColor = ColorHelper.GetSmoothColor(SmoothColorFraction, Color, SmoothColor);
			InitLinearGradientForHighLightTextColor();
			updateDraw();
		}
	}
	
	/**
	 * Clamped to 0.5..1; it applies from the next frame.
	 */
	public void SetRowsScaleSize(float Size)
	{
		if (RowsScaleSizePercent != Size)
		{
			RowsScaleSizePercent = Math.min(1f, Math.max(0.5f, Size));
			updateDraw();
		}
	}
	
	/**
	 * Clamped to 0..1; rows move there at the next animation recompute, since positions are
	 * computed when the current rows changes.
	 */
	public void SetMainRowPosition(float Position)
	{
		if (MainRowPosition != Position)
		{
			MainRowPosition = Math.min(1f, Math.max(0f, Position));
			updateDraw();
		}
	}
	
	/**
	 * @param Margins rows margins in dp
	 */
	public void SetRowsMargins(int Margins)
	{
		// Converted to px and never below the 40dp default; everything is laid out again.
		int margins = dpToPx(Margins);
		if (RowsMargins != margins)
		{
			RowsMargins = Math.max(DefaultRowsMargins, margins);
			SubRowsMargins = Math.round(RowsMargins * SubLyricsTextSizePercent);
			CalculateAllRowsDrawLyricsText();
			updateDraw();
		}
	}
	
	public float GetDefaultRowsScaleSize()
	{
		return DefaultRowsScaleSize;
	}
	
	public float GetDefaultLyricsTextSize()
	{
		return DefaultLyricsTextSize;
	}
	
	public float GetDefaultRowsMargins()
	{
		return DefaultRowsMargins;
	}
	
	/**
	 * Takes effect only on API 31 or later, where rows have RenderNodes.
	 */
	public void SetEnableBlur(boolean Enable)
	{
		EnableBlur = Enable;
		updateDraw();
	}
	
	/**
	 * Get the text of the current rows.
	 *
	 * @param NumberOfRows how many lyrics rows of the current rows are used
	 * @param OnlyOneLineLyrics only return the last used lyrics row
	 */
	public String GetCurrentLyrics(int NumberOfRows, final boolean OnlyOneLineLyrics)
	{
		String Lyrics = null;
		if (RowsArray == null || RowsArray.length == 0 || CurrentRowsArrayIndex < 0
				|| CurrentRowsArrayIndex > RowsArray.length)
			return Lyrics;
		
		Rows rows = RowsArray[CurrentRowsArrayIndex];
		if (rows == null || rows.LyricsRows == null)
			return Lyrics;
		
		int LyricsRowsLength = rows.LyricsRows.length;
		if (LyricsRowsLength == 0)
			return Lyrics;
		
		// One line: always that line. Two lines: with NumberOfRows >= 2, the second alone or both
		// joined by a space; otherwise the first.
		if (LyricsRowsLength == 1)
		{
			Lyrics = rows.LyricsRows[0].LyricsText;
		}
		else if (LyricsRowsLength == 2)
		{
			if (NumberOfRows >= 2)
			{
				if (OnlyOneLineLyrics)
				{
					Lyrics = rows.LyricsRows[1].LyricsText;
				}
				else
				{
					Lyrics = rows.LyricsRows[0].LyricsText + " " + rows.LyricsRows[1].LyricsText;
				}
			}
			else
			{
				Lyrics = rows.LyricsRows[0].LyricsText;
			}
		}
		else
		{
			if (NumberOfRows >= 2)
			{
				if (NumberOfRows >= LyricsRowsLength)
				{
					NumberOfRows = LyricsRowsLength;
				}
				if (!OnlyOneLineLyrics)
				{
					StringBuilder builder = new StringBuilder(rows.LyricsRows[0].LyricsText);
					for (int Index = 1; Index < NumberOfRows; Index++)
					{
						builder.append(' ').append(rows.LyricsRows[Index].LyricsText);
					}
					return builder.toString();
				}
				Lyrics = rows.LyricsRows[NumberOfRows - 1].LyricsText;
			}
			else
			{
				Lyrics = rows.LyricsRows[0].LyricsText;
			}
		}
		return Lyrics;
	}
	
	/**
	 * Get the lyrics rows of the current rows as array.
	 *
	 * @param NumberOfRows how many lyrics rows of the current rows are used
	 * @param OnlyOneLineLyrics only return the last used lyrics row
	 */
	public String[] GetCurrentLyricsArrays(int NumberOfRows, final boolean OnlyOneLineLyrics)
	{
		// The same selection as GetCurrentLyrics, returning the lines separately instead of
		// joined.
		String[] Lyrics = null;
		if (RowsArray == null || RowsArray.length == 0 || CurrentRowsArrayIndex < 0
				|| CurrentRowsArrayIndex > RowsArray.length)
			return Lyrics;
		
		Rows rows = RowsArray[CurrentRowsArrayIndex];
		if (rows == null || rows.LyricsRows == null)
			return Lyrics;
		
		int LyricsRowsLength = rows.LyricsRows.length;
		if (LyricsRowsLength == 0)
			return Lyrics;
		
		if (LyricsRowsLength == 1)
		{
			Lyrics = new String[]{rows.LyricsRows[0].LyricsText};
		}
		else if (LyricsRowsLength == 2)
		{
			if (NumberOfRows >= 2)
			{
				if (OnlyOneLineLyrics)
				{
					Lyrics = new String[]{rows.LyricsRows[1].LyricsText};
				}
				else
				{
					Lyrics = new String[]{rows.LyricsRows[0].LyricsText, rows.LyricsRows[1].LyricsText};
				}
			}
			else
			{
				Lyrics = new String[]{rows.LyricsRows[0].LyricsText};
			}
		}
		else
		{
			if (NumberOfRows >= 2)
			{
				if (NumberOfRows >= LyricsRowsLength)
				{
					NumberOfRows = LyricsRowsLength;
				}
				if (!OnlyOneLineLyrics)
				{
					Lyrics = new String[NumberOfRows];
					Lyrics[0] = rows.LyricsRows[0].LyricsText;
					for (int Index = 1; Index < NumberOfRows; Index++)
					{
						Lyrics[Index] = rows.LyricsRows[Index].LyricsText;
					}
					return Lyrics;
				}
				Lyrics = new String[]{rows.LyricsRows[NumberOfRows - 1].LyricsText};
			}
			else
			{
				Lyrics = new String[]{rows.LyricsRows[0].LyricsText};
			}
		}
		return Lyrics;
	}
	
	/**
	 * 0 until the first load finishes; a load with nothing parsed gives 1 for the default rows.
	 */
	public int GetLyricsRowsCount()
	{
		int Count = 0;
		if (RowsArray != null)
		{
			Count = RowsArray.length;
		}
		return Count;
	}
	
	/**
	 * postInvalidate, so it can be called from any thread.
	 */
	public void updateDraw()
	{
		postInvalidate();
	}
	
	/**
	 * Scroll extent of the whole layout, recomputed by every layout pass; it bounds the touch
	 * fling.
	 */
	private int RowsTotalHeight;
	
	//Lyrics rows array, and the new lyrics rows array waiting for the draw thread
	private LyricsHelper LyricsHelper = new LyricsHelper();
	/**
	 * Starts empty, not null, so the draw and layout code see no rows before the first load.
	 */
	private Rows[] RowsArray = new Rows[0];
	/**
	 * Set by SetLyrics and consumed by the draw thread's swap; non-null means a swap is pending.
	 */
	private Rows[] NewRowsArray = null;
	
	/**
	 * Runs on the draw thread after the fade-out: the old rows are released and the new array is
	 * installed under Lock, then the full layout runs, and the index resets so the next play-time
	 * call rolls to a rows.
	 */
	private void UpdateLyricsInThread() {
		if (RowsArray != null) {
			synchronized (Lock) {
				RemoveRowsArray(false);
				RowsArray = NewRowsArray;
				NewRowsArray = null;
			}
			// The layout runs after leaving Lock; CreateAllRowsDrawLyricsText takes the view
			// monitor and then Lock itself.
			CreateAllRowsDrawLyricsText();
			CurrentRowsArrayIndex = -1;
		} else {
			RowsArray = NewRowsArray;
			NewRowsArray = null;
			CreateAllRowsDrawLyricsText();
			CurrentRowsArrayIndex = -1;
		}
		
		// Clearing this lets the play-time setters work again and moves the thread on to the
		// fade-in.
		IsLoadingLyrics = false;
		
		// A single rows, such as the default text shown when there are no lyrics, is shown at once
		// and does not wait for a play time. This runs on the draw thread, so the call, which
		// invalidates the view, is posted to the UI thread.
		if ((RowsArray != null) && (RowsArray.length == 1)) {
			post(() -> SetCurrentPlayTimeMilliSecond(0));
		}
	}
	
	/**
	 * start draw thread.
	 * <p>
	 * 启动绘制线程。
	 */
	private void StartThread()
	{
		synchronized (ThreadLock)
		{
			// If a thread already exists or the view is hidden, nothing starts, and a pending swap
			// waits for onVisibilityChanged.
			if(DrawThread == null && !ThreadRunningFlag && getVisibility() == VISIBLE)
			{
				DrawThread = new Thread(this);
				DrawThread.setName("LyricsViewDrawThread");
				DrawThread.setPriority(Thread.MAX_PRIORITY);
				ThreadRunningFlag = true;
				DrawThread.start();
			}
		}
	}
	
	/**
	 * stop draw thread. and send exit thread flag message
	 * <p><p>
	 * 停止绘制线程。和发送退出线程标志消息
	 */
	private void StopThread() {
		Thread Thread;
		synchronized (ThreadLock) {
			if (DrawThread == null) {
				return;
			}
			// The loop exits at its next check of the flag; a fade in progress stops where it is.
			ThreadRunningFlag = false;
			Thread = DrawThread;
		}
		// Joined outside ThreadLock, which the draw thread takes as it ends.
		try {
			Thread.join();
		} catch (Exception e) {
		}
		synchronized (ThreadLock) {
			// Clears the handle only if no newer thread has replaced it in the meantime.
			if (DrawThread == Thread)
				DrawThread = null;
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		// continue loading the new lyrics when the view becomes visible
		if(visibility == VISIBLE && NewRowsArray != null){
			StartThread();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Releases the velocity tracker.
		RecycleVelocityTracker();
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return ProcessTouchEvent(event);
	}
}
