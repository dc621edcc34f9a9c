/*
 * Draws a "previous track" icon as two left-pointing triangles and plays a short slide animation
 * when tapped, then notifies a listener. Construction reads screen metrics, sets up the paint and
 * registers an internal click handler. Measuring, size changes and onDraw rebuild the shared Path
 * and TrianglePath from the view height. onDraw advances the shared Animator each frame, draws two
 * resting triangles or three moving ones, and keeps invalidating until the animation ends. A tap
 * during an animation is held in DownAgain and restarts the animation once the current one
 * finishes.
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

public class PreviousMusicButton extends View {
	private Context Context;
	/**
	 * Non-null only after Init has finished; IsInit, UpdateDraw, onDraw and the click handler all
	 * check it before doing work.
	 */
	private String InitMarker = null;
	boolean Debug = false;
	private int ScreenWidth = 0;
	private int ScreenHeight = 0;
	private int StatusBarHeight = 0;
	private int DefaultWidth = 50;
	private int DefaultHeight = 50;
	private int Color = 0xFFFFFFFF;
	private int X = 0;
	private int Y = 0;
	private int Width = 0;
	private int Height = 0;
	private int ViewAlpha = 255;
	private volatile boolean IsRunning = false;
	private int AnimationDuration = 500;
	private int BaseWidth = 1080;
	private float BaseWidthScale = 1.0f;
	private float Density = 1.0f;
	/**
	 * Fraction of the view height used as the diameter of each rounded corner; a height of 50
	 * gives Radius of about 13.02.
	 */
	private float RadiusPrecent = 0.26041666f;
	private float Radius = 50.0f;
	private int RightPadding,LeftPadding;
	private int CanvasWidth;
	private int CanvasHeight;
	private int OldCanvasWidth;
	private int OldCanvasHeight;
	private float TriangleWidth;
	private Path Path;
	private Path TrianglePath;
	private Paint Paint;
	/**
	 * Holds the animation state shared by click handling and onDraw; the helper methods below lock
	 * on this object while they read or step it.
	 */
	private Animator AnimatorProgressControl=new Animator();
	private NonlinearInterpolator Interpolator;
	/**
	 * Set when a click arrives while an animation runs; onDraw checks it after the animation stops
	 * and starts it again.
	 */
	private boolean DownAgain=false;
	private int TouchSlop;
	public interface OnClickButtonListener{
		void OnClick(View v);
	}
	private OnClickButtonListener OnClickButtonListener;
	public boolean IsInit(){
		return InitMarker!=null;
	}
	/**
	 * BaseWidth is set to the screen's shorter side in Init, so a 1080-wide screen with scale 1
	 * and percentage 0.5 gives 540.
	 */
	public float getSizeFromScreenRatio(float percentage) {
		return this.BaseWidth * this.BaseWidthScale * percentage;
	}
	/**
	 * Rescales a length given for a 1080-wide screen to the current shorter side: 100 on a
	 * 720-wide screen gives about 66.67.
	 */
	private float getSizeBasedOn1080p(float pixels) {
		float ScaleRate=1.0f;
		return this.ScreenWidth * (pixels / 1080f) * ScaleRate;
	}
	/**
	 * Clamps num into [min, max], so Range(300, 0, 255) returns 255.
	 */
	private int Range(int num,int min,int max){
		return num<min?min:num>max?max:num;
	}
	private int DpToPx(Context context,float dp){
		final float scale = context.getResources().getDisplayMetrics()
				.density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 20dp at
		// density 2.625 is 52.5, which becomes 53.
		return (int) (dp * scale + 0.5f);
	}
	private int DpToPx(final float Density,float dp){
		return (int) (dp * Density + 0.5f);
	}
	public PreviousMusicButton(Context context) {
		this(context, null);
	}
	public PreviousMusicButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public PreviousMusicButton(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);
		// Stored before init because InitPreviousMusicButton and Init read this field rather than
		// getContext().
		this.Context = context;
		this.InitPreviousMusicButton();
	}

	public PreviousMusicButton(Context context, AttributeSet attrs,
							   int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.Context = context;
		this.InitPreviousMusicButton();
	}

	private void InitPreviousMusicButton(){
		if (this.Context == null) {
			this.Context = this.getContext();
		}
		ViewConfiguration ViewConfiguration = android.view.ViewConfiguration.get(this.Context);
		this.TouchSlop = ViewConfiguration.getScaledTouchSlop();
		this.Interpolator=new NonlinearInterpolator(1);
		this.Density = this.getResources().getDisplayMetrics().density;
		this.LeftPadding=this.DpToPx(this.Density, 20);
		this.RightPadding=this.DpToPx(this.Density, 20);
		// Init runs at most once per instance, and only when a context is available.
		if (this.InitMarker == null&&this.Context!=null) {
			this.Init();
		}
	}
	private void Init(){
		WindowManager Wm = (WindowManager) this.Context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = Wm.getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);

		this.ScreenWidth = size.x;
		this.ScreenHeight = size.y;
		// Orders the real size as portrait, so a 2400x1080 landscape reading still gives width
		// 1080 and height 2400.
		this.ScreenWidth=Math.min(size.x, size.y);
		this.ScreenHeight=Math.max(size.x, size.y);
		this.BaseWidth = this.ScreenWidth;
		this.CanvasWidth=this.ScreenWidth;
		this.CanvasHeight=this.ScreenHeight;
		final Resources Resources = this.Context.getResources();
		// getIdentifier returns 0 when the platform has no such dimension, which leads to the
		// fallback below.
		final int ResourceId = Resources.getIdentifier(
				"status_bar_height", "dimen", "android");
		if (ResourceId > 0) {
			this.StatusBarHeight = Resources
					.getDimensionPixelSize(ResourceId);
		} else {
			this.StatusBarHeight = -1;
		}
		if (this.StatusBarHeight == -1) {
			DisplayMetrics metrics = Resources
					.getDisplayMetrics();
			// Fallback estimate: the real screen height minus the longer side the app can use,
			// e.g. 2400 - 2340 gives 60.
			this.StatusBarHeight = this.ScreenHeight
					- Math.max(metrics.widthPixels,
					metrics.heightPixels);
		}
		if(this.Width<=0){
			this.Width=this.DefaultWidth;
		}
		if(this.Height<=0){
			this.Height=this.DefaultHeight;
		}
		// Negative positions are raised to 0, while a zero or negative Y is replaced by the status
		// bar height.
		if(this.X<=0){
			this.X=0;
		}
		if(this.Y<=0){
			this.Y=this.StatusBarHeight;
		}
		this.Paint=new Paint();
		this.Paint.setAntiAlias(true);
		// Only the starting colour; onDraw overwrites it with Color and ViewAlpha on every frame.
		this.Paint.setARGB(255, 255, 220, 175);
		this.Paint.setAlpha(255);
		this.setOnClickListener(new OnClickListener());
		// Set last, so IsInit turns true only after the paint and click handler exist.
		this.InitMarker = "PreviousMusicButton";
	}

	private void GetRefreshRate(){
		final int RefreshRate=AnimationUtils.RefreshRate;
	}
	@Override
	protected void onAttachedToWindow() {
		// 当该view被绑定到一个窗口时触发
		super.onAttachedToWindow();
		this.GetRefreshRate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds the shape paths so they match the new height before the next draw.
		this.InitTriangle(w, h);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = this.GetSizeFromMeasureSpec(DefaultWidth,widthMeasureSpec);
		final int height = this.GetSizeFromMeasureSpec(DefaultHeight,heightMeasureSpec);

		this.setMeasuredDimension(width, height);
		this.Width=width;
		this.Height=height;
		this.InitTriangle(width, height);
	}
	
    /**
     * AT_MOST takes the smaller of the desired and offered sizes, EXACTLY takes the offered size,
     * and anything else takes the desired one: with a desire of 50, AT_MOST 200 gives 50 and
     * EXACTLY 200 gives 200.
     */
    private int GetSizeFromMeasureSpec(int DesireRatio,int MeasureSpec){
        final int specMode = View.MeasureSpec.getMode(MeasureSpec);
        final int specSize = View.MeasureSpec.getSize(MeasureSpec);

        switch (specMode) {
            case View.MeasureSpec.AT_MOST:
                return Math.min(DesireRatio,specSize);
            case View.MeasureSpec.EXACTLY:
                return specSize;
            case View.MeasureSpec.UNSPECIFIED:
            default:
                return DesireRatio;
        }
    }

	/**
	 * An exception from the listener is shown as an alert instead of leaving the click dispatch.
	 */
	private void HandleOnClickButton(){
		try {
			if(this.OnClickButtonListener!=null){
				this.OnClickButtonListener.OnClick(this);
			}
		} catch (Exception e) {
			Alert.showAlertMessage(this.getContext(), "点击上一首按钮出错："+e.toString());
		}
	}
	public void SetOnClickButtonListener(OnClickButtonListener OnClickButtonListener){
		this.OnClickButtonListener=OnClickButtonListener;
	}
	/**
	 * Path becomes a vertical rounded bar on the left edge: a circle of diameter Radius at the top
	 * and at the bottom, joined by a rectangle. TrianglePath is the solid interior, running from
	 * the top circle's centre to a tip at (height - Radius, height / 2). For a height of 50,
	 * Radius is 13.02 and the points are (6.51, 6.51), (36.98, 25) and (6.51, 43.49).
	 */
	private void InitTriangle(float width,float height){
		final float TriangleHeight=height;
		final float TriangleHalfHeight =TriangleHeight*0.5f;
		this.Radius=this.RadiusPrecent*TriangleHeight;
		final float HalfRadius=this.Radius*0.5f;
		if(this.Path ==null){
			this.Path =new Path();
		}
		this.Path.reset();
		PathCompat.addArc(this.Path, 0, 0, this.Radius, this.Radius, 0, 360);
		PathCompat.addArc(this.Path, 0, TriangleHeight-this.Radius, this.Radius, TriangleHeight, 0, 360);
		this.Path.addRect(0,HalfRadius,this.Radius,TriangleHeight-HalfRadius, android.graphics.Path.Direction.CW);
		if(this.TrianglePath ==null){
			this.TrianglePath =new Path();
		}
		this.TrianglePath.reset();
		this.TrianglePath.moveTo(HalfRadius,HalfRadius);
		this.TrianglePath.lineTo(TriangleHeight-this.Radius,TriangleHalfHeight);
		this.TrianglePath.lineTo(HalfRadius,TriangleHeight-HalfRadius);
		this.TrianglePath.close();
	}
	/**
	 * Builds one rounded triangle. It draws the bar as the left edge, rotates -60 degrees about
	 * the top corner's centre for the second edge, and rotates a further -60 degrees about a lower
	 * pivot for the third. It then restores the canvas and fills the interior triangle.
	 */
	private void DrawTriangle(Canvas Canvas,float canvasWidth,float canvasHeight,float radius){
		if(this.Path ==null||this.TrianglePath ==null){
			return;
		}
		final float TriangleWidth=canvasWidth;
		final float TriangleHeight=canvasHeight;
		final float HalfRadius=radius*0.5f;
		Canvas.drawPath(this.Path, this.Paint);
		int SaveCount = Canvas.save();
		Canvas.rotate(-60, HalfRadius,HalfRadius);
		Canvas.drawPath(this.Path, this.Paint);
		// sqrt(3)/2 times the side is the height of an equilateral triangle; for a width of 50
		// that is 43.30, leaving a TranslationX of 6.70.
		float TriangleCenterLineHeight=(float) (Math.sqrt(3.0)*TriangleWidth*0.5f);
		final float TranslationX=TriangleWidth-TriangleCenterLineHeight;
		Canvas.rotate(-60, HalfRadius,TriangleHeight-TranslationX);
		Canvas.drawPath(this.Path, this.Paint);
		Canvas.restoreToCount(SaveCount);
		Canvas.drawPath(this.TrianglePath, this.Paint);
	}

	/**
	 * Restarts the animator from AnimationDuration (500 ms) and the refresh rate held in
	 * AnimationUtils.
	 */
	private void CalculationAnimatorProgressControl(){
		synchronized(this.AnimatorProgressControl){
			this.AnimatorProgressControl.SetFrameCountAnimator(this.AnimationDuration, AnimationUtils.RefreshRate);
		}
	}
	private boolean IsAnimationRunning(){
		synchronized(this.AnimatorProgressControl){
			return this.AnimatorProgressControl.IsRunning;
		}
	}
	/**
	 * Steps the animator once per call and then reshapes its progress through the interpolator;
	 * nothing happens when it is idle.
	 */
	private void CalculationAnimation(){
		synchronized(this.AnimatorProgressControl){
			if(this.AnimatorProgressControl.IsRunning){
				this.AnimatorProgressControl.Run();
				this.AnimatorProgressControl.OverlayAnimationProgressFromNonlinearInterpolator(this.Interpolator);
			}
		}
	}
	private void Click(){
		if(this.IsAnimationRunning()){
			this.DownAgain=true;
		}else{
			this.DownAgain=false;
			this.CalculationAnimatorProgressControl();
		}
	}
	@Override
	protected void onDraw(Canvas Canvas) {
		super.onDraw(Canvas);
		try{
			final Canvas NowCanvas=Canvas;
			// The animator is stepped before the init check, so every draw call advances it.
			this.CalculationAnimation();
			if(NowCanvas==null||this.InitMarker == null){
				return;
			}
			if(this.Debug){
				NowCanvas.drawColor(0xFFFF8888);
			}
			this.CanvasWidth=NowCanvas.getWidth();
			this.CanvasHeight=NowCanvas.getHeight();
			float TriangleWidth=this.CanvasWidth*1.0f;
			float TriangleHeight=this.CanvasHeight*1.0f;
			float TriangleHalfWidth =TriangleWidth*0.5f;
			float TriangleHalfHeight =TriangleHeight*0.5f;
			// The paths are rebuilt only when the canvas size differs from the last draw or no
			// path exists yet.
			if(this.CanvasWidth!=this.OldCanvasWidth||this.CanvasHeight!=this.OldCanvasHeight){
				this.OldCanvasWidth=this.CanvasWidth;
				this.OldCanvasHeight=this.CanvasHeight;
				this.InitTriangle(TriangleWidth, TriangleHeight);
			}else{
				if(this.Path ==null){
					this.InitTriangle(TriangleWidth, TriangleHeight);
				}
			}
			final float TriangleCenterLineHeight=(float) (Math.sqrt(3.0)*TriangleWidth*0.5f);
			final float TranslationX=TriangleWidth-TriangleCenterLineHeight;
			// From here TriangleWidth is the equilateral height and serves as the spacing between
			// neighbouring triangles: 43.30 for a width of 50.
			TriangleWidth=TriangleWidth-TranslationX;
			this.Paint.setColor(this.Color);
			this.Paint.setAlpha(this.ViewAlpha);
			final int SaveCount = NowCanvas.save();
			float TranslationY=0;
			// Turning the canvas 180 degrees about the centre makes the right-pointing shapes
			// point left; the half-scale about the left middle fits two triangles across the view.
			NowCanvas.rotate(-180.0f, TriangleHalfWidth,TriangleHalfHeight);
			NowCanvas.translate(TranslationX*0.5f,TranslationY);
			NowCanvas.scale(0.5f, 0.5f, 0,TriangleHalfHeight);
			// In the rotated frame, the first triangle grows from nothing as it slides into slot
			// 0, the second moves from slot 0 to slot 1 at full size, and the third moves past
			// slot 1 while shrinking away. At progress 0.5 with a spacing of 43.30, they sit at
			// -10.83 (scale 0.5), 21.65 (scale 1) and 54.13 (scale 0.5).
			if(this.AnimatorProgressControl.IsRunning){
				final float AnimationProgress=this.AnimatorProgressControl.AnimationProgress;
				final float ScaleMinSize=AnimationProgress;
				final float ScaleMaxSize=1.0f;
				final int Count=3;
				float ScaleWidth,TranslationRateX;
				for(int i=0;i<Count;i++){
					if(i==0){
						final float HalfWidth=TriangleWidth*0.5f;
						TranslationRateX=-HalfWidth+HalfWidth*AnimationProgress;
						ScaleWidth=ScaleMinSize;
					}else if(i==1){
						TranslationRateX=TriangleWidth*AnimationProgress;
						ScaleWidth=ScaleMaxSize;
					}else{
						TranslationRateX=TriangleWidth+TriangleWidth*0.5f*AnimationProgress;
						ScaleWidth=ScaleMaxSize-AnimationProgress;
					}
					final int HorizontalArraySaveCount = NowCanvas.save();
					NowCanvas.translate(TranslationRateX,0);
					NowCanvas.scale(ScaleWidth, ScaleWidth, TriangleHalfWidth, TriangleHalfHeight);
					this.DrawTriangle(NowCanvas, this.CanvasWidth, this.CanvasHeight, this.Radius);
					NowCanvas.restoreToCount(HorizontalArraySaveCount);
				}
			}else{
				// At rest, two full-size triangles sit at offsets 0 and TriangleWidth.
				for(int i=0;i<2;i++){
					final float TranslationRateX=i*TriangleWidth;
					final int HorizontalArraySaveCount = NowCanvas.save();
					NowCanvas.translate(TranslationRateX,0);
					this.DrawTriangle(NowCanvas, this.CanvasWidth, this.CanvasHeight, this.Radius);
					NowCanvas.restoreToCount(HorizontalArraySaveCount);
				}
			}
			NowCanvas.restoreToCount(SaveCount);
			// Keeps requesting frames while the animation runs; once it ends, a click held in
			// DownAgain starts it again.
			if(this.IsAnimationRunning()){
				this.invalidate();
			}else{
				if(this.DownAgain){
					this.Click();
					this.invalidate();
				}
			}
		}catch (Exception e) {
		}
	}
	/**
	 * Negative sizes become 0; the view is redrawn only when a padding value changes.
	 */
	public void SetPadding(int size){
		if(this.LeftPadding !=size||this.RightPadding !=size){
			this.RightPadding =this.LeftPadding =Math.max(0, size);
			this.UpdateDraw();
		}
	}
	/**
	 * Clamps to 0..255, so 300 is stored as 255.
	 */
	public void SetAlpha(int alpha){
		if(this.ViewAlpha !=alpha){
			this.ViewAlpha =Math.max(0, Math.min(255, alpha));
			this.UpdateDraw();
		}
	}
	public void SetColor(int color){
		if(this.Color !=color){
			this.Color =color;
			this.UpdateDraw();
		}
	}
	/**
	 * postInvalidate lets these setters run off the UI thread; before Init they change state
	 * without redrawing.
	 */
	public void UpdateDraw() {
		if (this.InitMarker != null) {
			this.postInvalidate();
		}
	}

	/**
	 * Reports every key as unhandled and never passes it to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
	}
	/**
	 * Registered in Init, it receives the view's standard click callbacks.
	 */
	private class OnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(PreviousMusicButton.this.InitMarker!=null){
				// The animation state is updated and a redraw posted before the listener runs, so
				// the animation starts even if the listener fails.
				PreviousMusicButton.this.Click();
				PreviousMusicButton.this.postInvalidate();
				PreviousMusicButton.this.HandleOnClickButton();
			}
		}

	}
}
