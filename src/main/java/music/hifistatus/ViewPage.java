/*
 * A horizontal pager: every child is stretched to this view's inner size and laid out side by
 * side, and paging works by changing scrollX rather than moving the children. Touch moves feed
 * per-event finger deltas into MoveViewPage, which clamps the scroll, hides pages outside the
 * viewport, updates CurrentPosition and notifies the PageTransformer and listeners. On release
 * ScrollViewPage picks a target page and starts the spring-driven Scroller, and computeScroll then
 * replays the scroller's x through MoveViewPage each frame until it finishes. onMeasure also pads
 * content views for the status and navigation bars, and onDraw paints an optional background
 * callback and status bar drawable.
 */
package music.hifistatus;

import Animation.AnimationUtils;
import Animation.NonlinearInterpolator;
import Animation.Scroller;
import Animation.SpringAnimation;

import App.Alert;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;

import java.util.ArrayList;

//线性 list view pager
public class ViewPage extends ViewGroup
{
	private static final String		 TAG                           = "ViewPage";
	private static final int DEFAULT_SCRIM_COLOR				   = 0x99000000;
	/**
	 * DragState values reported through OnPageScrollStateChanged; MoveViewPage reports IDLE when
	 * scrollX sits exactly on a page boundary and DRAGGING otherwise.
	 */
	private static final int   STATE_IDLE						   = 0;
	private static final int   STATE_DRAGGING					   = 1;
	private static final int   STATE_SETTLING					   = 2;
	private static final boolean CHILDREN_DISALLOW_INTERCEPT = true;
	 /**
	  * Converted to pixels in the constructor, rounded by adding 0.5 before truncation; at density
	  * 3 this gives 192.
	  */
	 private  final static float MIN_DRAWER_MARGIN = 64;//64dp
		private  static final float MIN_FLING_VELOCITY=400;
	public static interface PageTransformer
	{
		/**
		 * Called by MoveViewPage for every child on each scroll step, with position = max(0, 1 -
		 * (child.getLeft() - scrollX) / width). With width 1000 and scrollX 0, the page at left 0
		 * gets 1 and the page at left 1000 gets 0; pages further right also get 0, and pages
		 * scrolled off to the left get values above 1.
		 */
		void TransformPage(View page , float position);
	}

	public static interface DrawBackground
	{
		/**
		 * Given the visible rectangle in scrolled content coordinates, so the painted area follows
		 * whichever page is showing; called from onDraw, which runs only while setWillNotDraw is
		 * false.
		 */
		void OnDrawBackground(Canvas canvas , int left , int top , int right , int bottom , Paint paint);
		void OnDrawItemLayoutBackground(int position , Canvas canvas , int left , int top , int right , int bottom , Paint paint);
	}

	/**
	 * 页面变换和监听器类
	 */
	public static interface OnPageChangeListener
	{

		/**
		 * 当前页面滚动，手指拖动当前页面
		 */
		void OnPageScrolled(int position , float offset , int offsetPixels);

		/**
		 * 当前的页面滚动。这是一个简单的机会来更新UI的任何地方使用当前的滚动位置。
		 */
		void OnPageSelected(int position);

		/**
		 * 在页面滚动状态变化时候调用
		 */
		void OnPageScrollStateChanged(int state);
	}

	public class LayoutParams extends MarginLayoutParams
	{
		private static final int FLAG_IS_OPENED  = 0x1;
		private static final int FLAG_IS_OPENING = 0x2;
		private static final int FLAG_IS_CLOSING = 0x4;
		/**
		 * 布局重力，{@link Gravity#NO_GRAVITY} 表示内容视图
		 */
		public int       gravity  = Gravity.NO_GRAVITY;
		/**
		 * Fraction of the drawer's height on screen, 0 to 1; MoveDrawerToOffset reads it to work
		 * out the pixel delta, and it is written only through SetDrawerViewOffset.
		 */
		float OnScreen;
		boolean IsPeeking;

		int OpenState;

		int Position = -1;

		public LayoutParams(int width , int height)
		{
			this(width , height , Gravity.NO_GRAVITY);
		}

		public LayoutParams(int width , int height , int gravity)
		{
			super(width , height);
			this.gravity = gravity;
		}

		public LayoutParams(LayoutParams source)
		{
			super(source);
			this.gravity = source.gravity;
		}

		public LayoutParams(MarginLayoutParams source)
		{
			// Margin-only sources carry no gravity, so the child keeps NO_GRAVITY and is treated
			// as a content view.
			super(source);
		}

		public LayoutParams(android.view.ViewGroup.LayoutParams source)
		{
			super(source);
		}

		public LayoutParams(Context context , AttributeSet attr)
		{
			super(context , attr);
			// LAYOUT_ATTRS holds the single android:layout_gravity attribute, hence index 0; an
			// XML child without layout_gravity gets NO_GRAVITY and counts as a content view.
			TypedArray a = context.obtainStyledAttributes(attr , LAYOUT_ATTRS);
			this.gravity = a.getInt(0 , Gravity.NO_GRAVITY);
			a.recycle();
		}

	}

	static final int[] LAYOUT_ATTRS = new int[] { android.R.attr.layout_gravity };

	/**
	 * Duration handed to every Scroller.StartScroll; a change through SetAnimationDuration applies
	 * from the next settle onward.
	 */
	private int AnimationDuration = 500;

	private boolean DrawStatusBarBackground       = false;
	private boolean DrawNavigationBarBackground   = false;
	private boolean AlwaysDrawNavigationBarBackground   = false;
	private boolean DrawerDrawStatusBar           = false;
	private boolean DrawerDrawNavigationBar       = false;

	/**
	 * 标识窗口是否发生变化
	 */
	private boolean WindowChanged = false;

	/**
	 * Set once onApplyWindowInsets has received insets; until then onDraw falls back to
	 * StatusBarHeight for the status bar strip.
	 */
	private boolean HasWindowInsetTop = false;
	private int     WindowInsetTop    = 0;

	/**
	 * Bottom inset from the window; onMeasure uses it as content bottom padding instead of
	 * NavigationBarHeight once it has been received.
	 */
	private boolean HasWindowInsetBottom = false;
	private int     WindowInsetBottom    = 0;
	/**
	 *当前页面
	 */
	private int CurrentPosition  = 0;
	/**
	 * Child count recorded by onMeasure, onLayout and MoveViewPage, GONE children included; it
	 * bounds target positions in ScrollViewPage, and while it is 0 RecomputeScrollPosition does
	 * nothing.
	 */
	private int MaxContentView = 0;
	/**
	 * 最大滑动的距离百分比
	 */
	private float RollingDistancePercent = 0.2f;
	/**
	 * 是否禁止父视图拦截触摸事件
	 */
	private boolean DisallowInterceptTouchEvent = false;

	int DrawerChanged = -1;

	/**
	 * 记录截取
	 */
	private Path DrawerRoundRectPath;

	/**
	 * Vertical direction of the last move while dragging: -1 up, 1 down, 0 none; reset to 0 on
	 * release when there is more than one page.
	 */
	private int TouchDirection = 0;

	/**
	 * 抽屉浮动阴影颜色
	 */
	private int ScrimColor = DEFAULT_SCRIM_COLOR;

	/**
	 * 阴影paint范围
	 */
	private Paint ScrimPaint           = new Paint();
	private Paint DrawBackgroundPaint  = new Paint();

	private static final int[] THEME_ATTRS = new int[] { android.R.attr.colorPrimaryDark };

	private int             MinDrawerMargin;

	/**
	 * Scaled slop in pixels; the tap test on release compares it squared with the squared travel,
	 * and interception compares it with horizontal travel alone.
	 */
	private int   TouchSlop;

	/**
	 * 基于弹簧动画的滚动器
	 */
	private Scroller Scroller;
	private SpringAnimation SpringAnimation;

	/**
	 * 非线性转换器，用于设置自定义变换效果。
	 */
	private NonlinearInterpolator Interpolator;

	private float   MaxVelocity;
	private float   MinVelocity;
	/**
	 * 当前活动触摸点标识
	 */
	private int ActivePointerId;
	/**
	 * 按下触摸点
	 */
	private float DownX;
	private float DownY;
	/**
	 * 当前触摸点
	 */
	private float TouchX;
	private float TouchY;
	private float TouchDistanceX;
	private float TouchDistanceY;

	/**
	 * 当前触摸点状态
	 */
	private int DragState;

	private Drawable StatusBarBackground;
	/**
	 * Taken from the platform's status_bar_height dimen, or 0 when that resource is not found.
	 */
	private int      StatusBarHeight;
	private int      NavigationBarHeight;
	private float ScrimOpacity;

	/**
	 * 抽屉叠加高度
	 */
	private float DrawerElevation;

	private ArrayList<View> NonDrawerViews;

	private PageTransformer         PageTransformer;
	/**
	 * Created lazily by AddOnPageChangeListener, so every dispatch site checks for null first.
	 */
	private ArrayList<OnPageChangeListener> Listeners;
	private DrawBackground DrawBackground;
	/**
	 * 抽屉的默认圆角弧度
	 */
	private float   DrawerRoundRectDefaultRadius = 60.0f;
	/**
	 *  左上，右上，右下，左下（每个角两个值）
	 */
	private float[] DrawerRoundRectRadius        = new float[] { DrawerRoundRectDefaultRadius, DrawerRoundRectDefaultRadius, DrawerRoundRectDefaultRadius, DrawerRoundRectDefaultRadius, 0, 0, 0, 0 };
	/**
	 * 动态计算后的弧度数据
	 */
	private float[] FinalDrawerRoundRectRadius   = new float[] {DrawerRoundRectRadius[0], DrawerRoundRectRadius[1], DrawerRoundRectRadius[2], DrawerRoundRectRadius[3], DrawerRoundRectRadius[4], DrawerRoundRectRadius[5], DrawerRoundRectRadius[6], DrawerRoundRectRadius[7] };

	/**
	 * 是否裁剪
	 */
	private boolean ClipByDrawerRoundRect = true;

	public ViewPage(Context context)
	{
		this(context , null);
	}

	public ViewPage(Context context , AttributeSet attrs)
	{
		this(context , attrs , 0);
	}

	public ViewPage(Context context , AttributeSet attrs , int defStyleAttr)
	{
		super(context , attrs , defStyleAttr);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		final float density = getResources().getDisplayMetrics().density;

		// At density 2.75, for example, 64 dp becomes (int) 176.5 = 176 px.
		MinDrawerMargin = (int) (MIN_DRAWER_MARGIN * density + 0.5f);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		TouchSlop = configuration.getScaledTouchSlop();
		MaxVelocity = configuration.getScaledMaximumFlingVelocity();
		//
		SpringAnimation = new SpringAnimation();
		SpringAnimation.Damping=310;
		SpringAnimation.Stiffness=1000;
		SpringAnimation.Mass=30;
		SpringAnimation.AllowsOverdamping=true;
		SpringAnimation.Init();
		//
		Scroller = new Scroller(SpringAnimation);
		// The frame rate is set again on attach through GetRefreshRate and before every scroll in
		// ScrollViewPage.
		Scroller.SetFrameRate(AnimationUtils.RefreshRate);
		Interpolator = new NonlinearInterpolator(1);

		setFocusableInTouchMode(true);
		// With splitting off, pointers landing on different children are not dispatched to them
		// separately, which keeps multi-finger drags on one touch target.
		setMotionEventSplittingEnabled(false);

		// Both branches end up loading the theme's colorPrimaryDark drawable: directly when
		// fitsSystemWindows is set, and otherwise through the DrawStatusBarBackground block below.
		if (getFitsSystemWindows())
		{
			setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			TypedArray a = context.obtainStyledAttributes(THEME_ATTRS);
			try
			{
				StatusBarBackground = a.getDrawable(0);
			}
			finally
			{
				a.recycle();
			}
		}
		else
		{
			DrawStatusBarBackground = true;
		}

		if (DrawStatusBarBackground)
		{
			TypedArray a = context.obtainStyledAttributes(THEME_ATTRS);
			try
			{
				StatusBarBackground = a.getDrawable(0);
			}
			finally
			{
				a.recycle();
			}
		}
		Resources resources = context.getResources();
		// getIdentifier returns 0 when the platform lacks the resource, so each lookup falls back
		// to 0 or false.
		int resourceId = resources.getIdentifier("status_bar_height" , "dimen" , "android");
		if (resourceId > 0)
		{
			StatusBarHeight = resources.getDimensionPixelSize(resourceId);
		}
		else
		{
			StatusBarHeight = 0;
		}

		resourceId = resources.getIdentifier("navigation_bar_height" , "dimen" , "android");
		if (resourceId > 0)
		{
			NavigationBarHeight = resources.getDimensionPixelSize(resourceId);
		}
		else
		{
			NavigationBarHeight = 0;
		}

		resourceId = resources.getIdentifier("config_showNavigationBar" , "bool" , "android");
		if (resourceId > 0)
		{
			DrawNavigationBarBackground = resources.getBoolean(resourceId);
		}
		else
		{
			DrawNavigationBarBackground = false;
		}

		// Whatever the steps above computed, all three flags end false, so bar padding and status
		// bar drawing stay off until DrawFitSystemWindow or SetAlwaysDrawNavigationBarBackground
		// turns them on; the loaded drawable is kept.
		DrawStatusBarBackground = false;
		DrawNavigationBarBackground = false;
		AlwaysDrawNavigationBarBackground=false;
		DrawerElevation = 10 * density;
		NonDrawerViews = new ArrayList<View>();
	}

	private void GetRefreshRate()
	{
		final int rate = AnimationUtils.RefreshRate;
		if (Scroller != null)
		{
			Scroller.SetFrameRate(rate);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The refresh rate can differ per display, so it is read again once the view is attached.
		GetRefreshRate();
		postInvalidate();
	}

	private boolean CheckDeviceHasNavigationBar(Context context)
	{
		if (context == null)
			return false;
		return CheckDeviceHasNavigationBar(context.getResources());
	}

	/**
	 * Returns false for null resources or when the platform has no config_showNavigationBar
	 * boolean.
	 */
	private boolean CheckDeviceHasNavigationBar(Resources resources)
	{
		if (resources == null)
			return false;
		//
		int resourceId = resources.getIdentifier("config_showNavigationBar" , "bool" , "android");
		if (resourceId > 0)
		{
			return resources.getBoolean(resourceId);
		}
		return false;
	}

	private int GetNavigationBarHeight(Resources resources)
	{
		if (resources == null)
			return 0;
		//
		int resourceId = resources.getIdentifier("navigation_bar_height" , "dimen" , "android");
		if (resourceId > 0)
		{
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		// MATCH_PARENT with NO_GRAVITY, so children added without params become content views.
		return new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext() , attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		// Only this class's own params keep their gravity; margin or plain params become
		// NO_GRAVITY content params.
		return p instanceof LayoutParams
			? new LayoutParams((LayoutParams) p)
			: p instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		// Rejecting foreign params makes addView route them through generateLayoutParams, so every
		// later cast to LayoutParams holds.
		return p instanceof LayoutParams && super.checkLayoutParams(p);
	}

	public static int GetAbsoluteGravity(int gravity , int layoutDirection)
	{
		// Resolves START and END into LEFT and RIGHT for the given layout direction.
		return Gravity.getAbsoluteGravity(gravity , layoutDirection);
	}

	/**
	 * 取给定视图按当前布局方向换算后的绝对重力值。
	 * 
	 * @param drawerView
	 *           要考虑的子视图
	 * @return 绝对重力值
	 */
	private int GetDrawerViewAbsoluteGravity(View drawerView)
	{
		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		final int result = GetAbsoluteGravity(lp.gravity , getLayoutDirection());
		return result;
	}

	float GetDrawerViewOffset(View drawerView)
	{
		return ((LayoutParams) drawerView.getLayoutParams()).OnScreen;
	}

	/**
	 * 找到第一个包含给定重力的子视图。
	 * 
	 * @param gravity
	 *           重力值
	 * @return 第一个匹配的子视图，没有则为 null
	 */
	private View FindViewWithGravity(int gravity)
	{
		// The test is (lp.gravity & gravity) == gravity, so with NO_GRAVITY (0) every child
		// matches and the first child is returned; null only when there are no children.
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final View child = getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if ((lp.gravity & gravity) == gravity)
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * 检查视图的绝对重力是否包含给定标志。
	 * 
	 * @param drawerView 要检查的视图
	 * @param checkFor 要检查的重力标志
	 * @return true 如果包含该重力值
	 */
	boolean CheckDrawerViewAbsoluteGravity(View drawerView , int checkFor)
	{
		// Uses this pager's layout direction, whereas IsDrawerView0 resolves with the child's own
		// direction.
		final int absGravity = GetDrawerViewAbsoluteGravity(drawerView);
		return (absGravity & checkFor) == checkFor;
	}

	/**
	 * @param drawerView
	 *           寻找的视图
	 * @return true视图是一个抽屉
	 */
	public boolean IsDrawerView0(View drawerView)
	{
		final int absGravity = GetAbsoluteGravity(((LayoutParams) drawerView.getLayoutParams()).gravity , drawerView.getLayoutDirection());
		return (absGravity & Gravity.LEFT) != 0||(absGravity & Gravity.RIGHT) != 0;
	}

	/**
	 * @param childView 查找的视图
	 * @return true 如果这是一个内容视图
	 */
	boolean IsContentView(View childView)
	{
		final LayoutParams lp = ((LayoutParams) childView.getLayoutParams());
		// Only an exact NO_GRAVITY counts; any gravity bit makes the child a non-content view.
		return lp.gravity == Gravity.NO_GRAVITY;
	}

	/**
	 * 移动抽屉状态视图抽屉偏移开始[从0,1]
	 * 
	 * @param drawerView
	 *           移动
	 * @param slideOffset
	 *           新的偏移量[ 从0,1]
	 */
	void MoveDrawerToOffset(View drawerView , float slideOffset)
	{
		// Both positions are recomputed from the height with truncation, so rounding does not pile
		// up over steps; height 400 from 0.25 to 0.75 gives 300 - 100 = 200 px, down for a TOP
		// drawer and up otherwise.
		final float oldOffset = GetDrawerViewOffset(drawerView);
		final int height = drawerView.getHeight();
		final int newPos = (int) (height * slideOffset);
		final int dy = newPos - (int) (height * oldOffset);

		if (CheckDrawerViewAbsoluteGravity(drawerView , Gravity.TOP))
			drawerView.offsetTopAndBottom(dy);
		else
			drawerView.offsetTopAndBottom(-dy);

		SetDrawerViewOffset(drawerView , slideOffset);
	}

	void SetDrawerViewOffset(View drawerView , float slideOffset)
	{

		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		// Returning on an unchanged offset means dispatchOnDrawerSlide fires only on real changes.
		if (slideOffset == lp.OnScreen)
		{
			return;
		}
		lp.OnScreen = slideOffset;
		dispatchOnDrawerSlide(drawerView , slideOffset);
	}

	void dispatchOnDrawerSlide(View drawerView , float slideOffset)
	{
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final int width = getWidth();
		final int height = getHeight();
		final int sx = getScrollX();
		final int sy = getScrollY();

		if (DrawBackground != null)
		{
			// Passing scrollX and scrollY keeps the rectangle over the visible area instead of the
			// first page.
			DrawBackground.OnDrawBackground(canvas , sx , sy , sx + getWidth() , sy + getHeight() , DrawBackgroundPaint);
		}

		if (!DrawStatusBarBackground)
			return;

		if (StatusBarBackground == null)
			return;

		// Received window insets take priority over the resource height; with neither, topInset
		// stays 0 and nothing is drawn.
		int topInset = 0;
		if (HasWindowInsetTop)
			topInset = WindowInsetTop;
		else
		{
			if (DrawStatusBarBackground && StatusBarHeight > 0)
				topInset = StatusBarHeight;
		}

		if (topInset > 0)
		{
			StatusBarBackground.setBounds(sx , sy , sx + getWidth() , sy + topInset);
			StatusBarBackground.draw(canvas);
		}
	}

	/**
	 * Elevation goes to every child present at the call; children added later keep their own
	 * value.
	 */
	public void SetDrawerElevation(float elevation)
	{
		DrawerElevation = elevation;
		for (int i = 0; i < getChildCount(); i++)
		{
			final View view = getChildAt(i);
			view.setElevation(DrawerElevation);
		}
	}

	private void ChangeWindow()
	{
		WindowChanged = true;
	}

	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets)
	{
		if (insets != null)
		{
			// The old bottom inset is kept so layout is redone only when it changes, since the
			// bottom inset feeds content padding in onMeasure while the top inset is read only in
			// onDraw.
			int bottomInset = WindowInsetBottom;
			WindowInsetBottom = insets.getSystemWindowInsetBottom();
			HasWindowInsetBottom = true;
			WindowInsetTop = insets.getSystemWindowInsetTop();
			HasWindowInsetTop = true;
			ChangeWindow();
			if (bottomInset != WindowInsetBottom)
			{
				requestLayout();
				invalidate();
			}
		}
		else
		{
			// A null insets object drops both flags, so onDraw and onMeasure fall back to the
			// resource heights.
			HasWindowInsetTop = false;
			HasWindowInsetBottom = false;
		}

		return super.onApplyWindowInsets(insets);
	}

	@Override
	protected void onSizeChanged(int width , int height , int oldWidth , int oldHeight)
	{
		ChangeWindow();
		// Pages sit at multiples of the width, so a width change must move scrollX; on page 2
		// going from 1000 to 800 wide, the target becomes 1600.
		if (width != oldWidth)
			RecomputeScrollPosition(width , oldWidth);
		super.onSizeChanged(width , height , oldWidth , oldHeight);
	}

	private void RecomputeScrollPosition(int width , int oldWidth)
	{
		// Skipped on the first size pass, when oldWidth is 0, and before onMeasure has counted
		// pages.
		if (oldWidth > 0 && MaxContentView != 0)
		{
			// getWidth already returns the new width here; a running settle is retargeted instead
			// of restarted, while an idle pager animates back onto CurrentPosition.
			if (!Scroller.IsFinished())
			{
				Scroller.SetFinalX(CurrentPosition * getWidth());
			}
			else
			{
				ScrollViewPage(CurrentPosition);
			}
		}
	}

	/**
	 * 设置抽屉圆角矩形
	 * 
	 * @param clip
	 *           是否裁剪
	 * @param leftTop
	 *           左上角
	 * @param rightTop
	 *           右上角
	 * @param rightBottom
	 *           右下角
	 * @param leftBottom
	 *           左下角
	 */
	public void SetDrawerRoundRectRadius(boolean clip , float leftTop , float rightTop , float rightBottom , float leftBottom)
	{
		ClipByDrawerRoundRect = clip;
		DrawerRoundRectRadius[0] = leftTop;
		DrawerRoundRectRadius[1] = leftTop;
		DrawerRoundRectRadius[2] = rightTop;
		DrawerRoundRectRadius[3] = rightTop;
		DrawerRoundRectRadius[4] = rightBottom;
		DrawerRoundRectRadius[5] = rightBottom;
		DrawerRoundRectRadius[6] = leftBottom;
		DrawerRoundRectRadius[7] = leftBottom;
		postInvalidate();
	}

	/**
	 * 设置抽屉圆角
	 */
	public void SetDrawerRoundRectRadius(boolean clip , float radius)
	{
		// Rounds only the two top corners; the bottom corners become 0.
		SetDrawerRoundRectRadius(clip , radius , radius , 0 , 0);
	}

	/**
	 * Same slot layout as the public overload, but it neither changes ClipByDrawerRoundRect nor
	 * invalidates.
	 */
	private void SetDrawerRoundRectRadius(float leftTop , float rightTop , float rightBottom , float leftBottom)
	{
		DrawerRoundRectRadius[0] = leftTop;
		DrawerRoundRectRadius[1] = leftTop;
		DrawerRoundRectRadius[2] = rightTop;
		DrawerRoundRectRadius[3] = rightTop;
		DrawerRoundRectRadius[4] = rightBottom;
		DrawerRoundRectRadius[5] = rightBottom;
		DrawerRoundRectRadius[6] = leftBottom;
		DrawerRoundRectRadius[7] = leftBottom;
	}

	/**
	 * 按比例计算圆角矩形数据
	 * @param alphaValue 比例
	 */
	private void SetFinalDrawerRoundRectRadius(float alphaValue)
	{
		FinalDrawerRoundRectRadius[0] = DrawerRoundRectRadius[0] * alphaValue;
		FinalDrawerRoundRectRadius[1] = DrawerRoundRectRadius[1] * alphaValue;
		FinalDrawerRoundRectRadius[2] = DrawerRoundRectRadius[2] * alphaValue;
		FinalDrawerRoundRectRadius[3] = DrawerRoundRectRadius[3] * alphaValue;
		FinalDrawerRoundRectRadius[4] = DrawerRoundRectRadius[4] * alphaValue;
		FinalDrawerRoundRectRadius[5] = DrawerRoundRectRadius[5] * alphaValue;
		FinalDrawerRoundRectRadius[6] = DrawerRoundRectRadius[6] * alphaValue;
		FinalDrawerRoundRectRadius[7] = DrawerRoundRectRadius[7] * alphaValue;
	}

	@Override
	protected boolean drawChild(Canvas canvas , View child , long drawingTime)
	{
		final int height = getWidth();
		final int width = getHeight();
		final int clipLeft = getScrollX();
		final int clipTop = getScrollY();

		// Restoring to the saved count discards any canvas state a child leaves behind, so one
		// child's clip or transform cannot leak into the next.
		final int sc = canvas.save();
		// The first child drawn after a size or inset change clears the flag set by ChangeWindow.
		if (WindowChanged)
		{
			WindowChanged = false;
		}
		final boolean result = super.drawChild(canvas , child , drawingTime);
		canvas.restoreToCount(sc);

		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec , int heightMeasureSpec)
	{
		int widthSize = 0;
		int heightSize = 0;

		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();

		// The pager's own size comes only from its padding and suggested minimum resolved against
		// the specs; children never widen it, so with WRAP_CONTENT it collapses to padding.
		widthSize += paddingLeft + paddingRight;
		heightSize += paddingTop + paddingBottom;
		widthSize = Math.max(widthSize , getSuggestedMinimumWidth());
		heightSize = Math.max(heightSize , getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(widthSize , widthMeasureSpec) , resolveSize(heightSize , heightMeasureSpec));

		LayoutParams lp;

		int childWidthSpec;

		int childHeightSpec;

		final int childCount = getChildCount();

		// GONE children are counted too, because MaxContentView tracks getChildCount.
		MaxContentView = childCount;
		int top = 0, left = 0, right = 0, bottom = 0;
		boolean isContent = false;
		for (int index = 0; index < childCount; index++)
		{
			final View view = getChildAt(index);

			if (view.getVisibility() == GONE)
			{
				continue;
			}

			lp = (LayoutParams) view.getLayoutParams();

			// This first pass measures with the parent's specs; after the padding is adjusted, the
			// child is measured again below with exact sizes.
			measureChildWithMargins(view , widthMeasureSpec , 0 , heightMeasureSpec , 0);

			int childWidth = view.getMeasuredWidth();
			int childHeight = view.getMeasuredHeight();
			int gravity = lp.gravity;

			left = view.getPaddingLeft();
			top = view.getPaddingTop();
			right =view.getPaddingRight();
			bottom = view.getPaddingBottom();
			isContent = IsContentView(view);
			// The child's own top padding is overwritten on every measure pass while status bar
			// drawing is on. DrawFitSystemWindow takes it back when that drawing is turned off.
			if (DrawStatusBarBackground&&isContent)
			{
					top = StatusBarHeight;
			}

		 	// With navigation bar drawing on, the content view gets StatusBarHeight at the top as
		 	// well, and at the bottom either the resource height (always mode) or the received
		 	// bottom inset, falling back to the resource height.
		 	if ((DrawNavigationBarBackground||AlwaysDrawNavigationBarBackground)&&isContent)
			{
				top = StatusBarHeight;
				if (AlwaysDrawNavigationBarBackground)
					bottom = NavigationBarHeight;
				else
					bottom = HasWindowInsetBottom ?WindowInsetBottom: NavigationBarHeight;
			}
			// When no bar flag applies, the child's own paddings are written back unchanged.
			view.setPadding(left , top , right , bottom);

			// 使用 MeasureSpec.EXACTLY 让子视图填满除去边距后的空间
			childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0 , getMeasuredWidth() - paddingLeft - paddingRight - lp.leftMargin - lp.rightMargin) , MeasureSpec.EXACTLY);


			childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0 , getMeasuredHeight() - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin) , MeasureSpec.EXACTLY);


			// 计算子视图的测量
			view.measure(childWidthSpec , childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed , int l , int t , int r , int b)
	{
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int paddingStart = paddingLeft;

		int childCount = getChildCount();
		// Shows an alert when the child count differs from the count onMeasure recorded, then
		// resyncs the count.
		if (childCount != MaxContentView)
		{
			Alert.showAlertMessage("Child != Max");
		}
		MaxContentView = childCount;

		for (int index = 0; index < childCount; index++)
		{
			View child = getChildAt(index);
			// GONE children take up no horizontal space, so the pages after them move left.
			if (child.getVisibility() == GONE)
			{
				continue;
			}

			LayoutParams lp = (LayoutParams) child.getLayoutParams();

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// Children are placed left to right: each starts after the previous child's right
			// margin plus its own left margin, so with no margins on a 1000-wide pager pages start
			// at 0, 1000, 2000.
			paddingStart = paddingStart + lp.leftMargin;

			int topMargin = paddingTop + lp.topMargin;

			final int childLeft = paddingStart;
			final int childTop = topMargin;
			// 子视图按水平方向依次排列
			child.layout(childLeft , childTop , childLeft + childWidth , childTop + childHeight);

			paddingStart += lp.rightMargin + childWidth;
		}
	}

	private boolean ContinueSettling(boolean deferCallbacks)
	{
		// While the scroller runs, dx = scrollX - scroller x; MoveViewPage subtracts it, landing
		// on the scroller's position within the clamp. From scrollX 400 toward x 450, dx is -50
		// and the new scroll is 450.
		if (Scroller.ComputeScrollOffset())
		{
			final int x = Scroller.GetCurrentX();
			final int y = Scroller.GetCurrentY();
			final int dx = getScrollX() - x;
			final int dy = getScrollY();

			MoveViewPage(dx);
			// Returning true makes computeScroll invalidate, which schedules the next frame's
			// step.
			return true;
		}

		return false;
	}

	@Override
	public void computeScroll()
	{
		if (ContinueSettling(true))
		{
			invalidate();
		}
	}

	/**
	 * Magnitudes below absMin become 0 and those above absMax are capped with their sign kept:
	 * (-5000, 400, 3000) gives -3000 and (100, 400, 3000) gives 0.
	 */
	private float ClampMag(float value , float absMin , float absMax)
	{
		final float absValue = Math.abs(value);
		if (absValue < absMin)
			return 0;
		if (absValue > absMax)
			return value > 0 ? absMax : -absMax;
		return value;
	}

	private boolean CheckTouchSlop(View child , float dx , float dy)
	{
		if (child == null)
			return false;
		// Comparing squared lengths avoids a square root; exactly the slop distance does not count
		// as a move.
		return dx * dx + dy * dy > TouchSlop * TouchSlop;
	}

	public boolean IsViewUnder(View child , int x , int y)
	{
		if (child == null)
			return false;
		// Half-open bounds: the right and bottom edges belong to the neighbour.
		final boolean isUnder = x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom();
		return isUnder;
	}

	public boolean IsTouchView(View view , int x , int y)
	{
		if (view == null)
			return false;
		if (x < view.getLeft() || x >= view.getRight())
			return false;
		if (y < view.getTop() || y >= view.getBottom())
			return false;
		return true;
	}

	public boolean IsViewUnder(int x , int y)
	{
		final boolean isUnder = x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
		return isUnder;
	}

	/**
	 * Tests local coordinates against 0 to width and height, which matches MotionEvent.getX and
	 * getY on this view.
	 */
	public boolean IsTouchView(int x , int y)
	{
		if (x < 0 || x >= getWidth())
			return false;
		if (y < 0 || y >= getHeight())
			return false;
		return true;
	}

	//------------------------------公共----- -----------------------
	public void SetPageTransformer(PageTransformer pageTransformer)
	{
		PageTransformer = pageTransformer;
	}

	public int GetCurrentItem()
	{
		return CurrentPosition;
	}

	public int GetPageCount()
	{
		// Returns 0 before the first measure pass.
		return MaxContentView;
	}

	/**
	 * 选择页
	 */
	public void SelectPagePosition(int position)
	{
		// Animated, and clamped by ScrollViewPage to the last page: asking for 10 with 3 pages
		// goes to 2.
		ScrollViewPage(position);
	}

	private void MoveViewPage(int dx)
	{
		// With one page or none there is no scroll range, so nothing moves and no callbacks fire.
		MaxContentView = getChildCount();
		if (MaxContentView <= 1)
			return;
		// The scroll range is viewWidth × (pages - 1): 2000 for three 1000-wide pages.
		final int width = getWidth() * (MaxContentView - 1);
		int itemDx = dx;
		// A positive dx (finger moving right) lowers scrollX and reveals earlier pages; from 1900
		// with dx -300, the target 2200 is clamped to 2000.
		int moveX = getScrollX() - itemDx;
		int moveY = getScrollY();

		int scX = getScrollX();
		int scY = getScrollY();
		if (itemDx != 0)
		{
			moveX = Math.max(0 , Math.min(moveX , width));
			scrollTo(getScrollX() + (moveX - scX) , 0);
		}

		if (itemDx != 0)
		{
			final int childCount = getChildCount();
			MaxContentView = childCount;

			final int height = getWidth();

			int currentX = getScrollX();
			final int leftBound = currentX;
			final int rightBound = leftBound + height;
			int scrollCentX = (currentX + (height));
			int itemCurrentX = CurrentPosition * getWidth()+height / 2;
			// With width 1000 and 0.2 this tolerance is 100 px, the same band ScrollViewPage uses
			// on release.
			final int widthoffset = (int) (height * 0.5f * RollingDistancePercent);

			for (int index = 0; index < childCount; index++)
			{
				View child = getChildAt(index);

				// Page index i is taken to cover [i × width, (i + 1) × width), matching the layout
				// of margin-free children.
				final int iWidth = index * height;
				final int iLeft = iWidth;

				final int iRight = iLeft + height;

				// 只显示与可见区域相交的页面
				if (iRight > leftBound && iLeft < rightBound)
				{
					child.setVisibility(VISIBLE);
					final int widthXOffset = itemCurrentX - widthoffset;
					final int widthXOffset2 = itemCurrentX + widthoffset;

					// A page whose left edge equals scrollX becomes current; otherwise a visible
					// page is taken when scrollX + width lies within widthoffset of the centre of
					// the page that was current when this step began.
					if (leftBound == iLeft)
					{
						CurrentPosition = index;
					}
					else if (scrollCentX >= widthXOffset && scrollCentX <= widthXOffset2)
					{
						CurrentPosition = index;
					}
				}
				else
				{
					child.setVisibility(INVISIBLE);
				}

				float offset = Math.max(0.0f , 1.0f - (child.getLeft() - leftBound) / (float) getWidth());
				if (PageTransformer != null)
				{
					PageTransformer.TransformPage(child , offset);
				}

				if (Listeners != null)
				{
					for (int i = Listeners.size() - 1; i >= 0; i--)
					{
						final OnPageChangeListener listener = Listeners.get(i);
						// Every child is reported on every step, not only the visible ones, with
						// pixels = offset × width.
						listener.OnPageScrolled(index , offset , (int) (offset * height));
					}
				}

			}

			// On a 1000-wide pager, scrollX 2000 gives 2000 % 1000 = 0 and so IDLE; anything
			// between boundaries reports DRAGGING.
			DragState = leftBound % height == 0 ? STATE_IDLE : STATE_DRAGGING;
			if (Listeners != null)
			{
				for (int index = Listeners.size() - 1; index >= 0; index--)
				{
					final OnPageChangeListener listener = Listeners.get(index);
					listener.OnPageScrollStateChanged(DragState);
					// State and selection are sent on every step, even when CurrentPosition is
					// unchanged.
					listener.OnPageSelected(CurrentPosition);
				}

			}
			invalidate();
		}
	}

	/**
	 * 根据当前滚动位置回落到目标页面
	 */
	private void ScrollViewPage()
	{
		// Compares the viewport centre with the current page centre ±(halfWidth ×
		// RollingDistancePercent). With width 1000 on page 1 the band is [1400, 1600]: scrollX
		// 1250 puts the centre at 1750 and goes to page 2, 950 stays on 1, and 800 goes to page 0.
		// Moving more than 10% of the width therefore changes page.
		int fx = CurrentPosition;
		final int width = getWidth() / 2;
		int itemX = getScrollX();
		itemX = itemX + width;

		int itemCurrentX = CurrentPosition * getWidth()+ width;
		final int widthoffset = (int) (width * RollingDistancePercent);

		int widthXOffset = itemCurrentX - widthoffset;
		int widthXOffset2 = itemCurrentX + widthoffset;

		if (itemX >= widthXOffset && itemX <= widthXOffset2)
		{
			fx = CurrentPosition;
		}
		else if (itemX < widthXOffset)
		{
			fx = Math.max(0 , CurrentPosition - 1);
		}
		else if (itemX > widthXOffset2)
		{
			fx = Math.min(MaxContentView - 1 , CurrentPosition + 1);
		}

		ScrollViewPage(fx);
	}

	private void ScrollViewPage(int toPosition)
	{
		if (Scroller == null)
			return;
		// Any running settle is cancelled so the new animation starts from the current scrollX.
		Scroller.AbortAnimation();
		// With MaxContentView 0 the upper bound is -1, so the result is still 0.
		toPosition = Math.max(0 , Math.min(toPosition , MaxContentView - 1));
		int position = toPosition;
		int duration = AnimationDuration;

		final int scrollX = getWidth() * position;
		final int startX = getScrollX();
		// Equivalent to scrollX - startX; from 1250 to page 2 on a 1000-wide pager, dx is 750.
		final int dx = scrollX > startX ? scrollX - startX : -(startX - scrollX);

		// CurrentPosition changes at once, before the animation plays, so GetCurrentItem already
		// reports the target.
		CurrentPosition = toPosition;

		Scroller.SetFrameRate(AnimationUtils.RefreshRate);
		Scroller.StartScroll(getScrollX() , 0 , dx , 0 , duration);
		postInvalidate();
	}

	/** 
	 * 请求父类分发触摸事件 
	 * @param disallow 
	 */
	private void RequestParentDisallowInterceptTouchEvent(boolean disallow)
	{
		final ViewParent parent = getParent();
		if (parent != null)
		{
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/**
	 * Children cannot stop this pager from intercepting horizontal drags, and because super is not
	 * called the request is not forwarded to the parent either.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(final boolean disallow)
	{
		// 忽略子视图的请求
	}

	private boolean ShouldInterceptTouchEvent(MotionEvent ev)
	{

		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN)
		{
			if (ev.getEdgeFlags() != 0)
			{
				return false; // Don't handle edge touches immediately -- they may actually belong to one of our
							  // descendants.
			}
		}

		boolean interceptTap = false;
		boolean interceptForTouch = false;
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// DOWN never intercepts here; it records the pointer, and updates DownX and DownY
				// only when no settle animation is running.
				ActivePointerId = ev.getPointerId(0);
				TouchX = ev.getX();
				TouchY = ev.getY();

				interceptTap = !Scroller.IsFinished();

				ActivePointerId = ev.getPointerId(0) ;

				if (!interceptTap)
				{
					DownX = TouchX = ev.getX();
					DownY = TouchY = ev.getY();
				}
				RequestParentDisallowInterceptTouchEvent(DisallowInterceptTouchEvent);
				DragState = STATE_DRAGGING;

				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				final int pointerIndex = ev.findPointerIndex(this.ActivePointerId);
				float x = ev.getX(pointerIndex);
				float y = ev.getY(pointerIndex);
				// TouchX is not advanced on a non-intercepting move, so travel keeps adding up
				// from the down position until a decision is made.
				TouchDistanceX = x - TouchX;
				TouchDistanceY = y - TouchY;

				final int dx = (int) Math.abs(x - TouchX);
				final int dy = (int) Math.abs(y - TouchY);

				// 横向滑动超过阈值且明显大于纵向时拦截
				interceptForTouch = dx >= TouchSlop && dx * 0.5f > dy;

				if (interceptForTouch)
				{
					// Resetting the reference point makes the first delta in onTouchEvent start
					// where interception happened, so the page does not jump by the slop.
					TouchX = x;
					TouchY = y;
					return true;
				}

				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				SolvePointerUp(ev);
				break;
			}
		}

		return false;
	}

	private void SolvePointerUp(MotionEvent ev)
	{
		final int pointerIndex = ev.getActionIndex();
		final int pointerId = ev.getPointerId(pointerIndex);

		if (ActivePointerId == pointerId)
		{
			// Falls back to pointer index 1 or 0, whichever did not lift, and resets the reference
			// point so the next delta starts from that finger.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

			ActivePointerId = ev.getPointerId(newPointerIndex);
			TouchX = ev.getX(newPointerIndex);
			TouchY = ev.getY(newPointerIndex);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean interceptForJTouch = ShouldInterceptTouchEvent(ev);
		return interceptForJTouch;
	}

	private void ProcessTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		switch (action)
		{
			// 按下
			case MotionEvent.ACTION_DOWN:
			{
				ActivePointerId = ev.getPointerId(0);
				TouchX = ev.getX();
				TouchY = ev.getY();
				DownX = TouchX;
				DownY = TouchY;

				// Touching inside the view during a settle stops the animation and catches the
				// page where it is.
				if (IsTouchView((int) TouchX , (int) TouchY))
				{
					RequestParentDisallowInterceptTouchEvent(false);
					DragState = STATE_DRAGGING;
					if (!Scroller.IsFinished())
					{
						Scroller.AbortAnimation();
					}
				}
				break;
			}
			// 松手
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				final float x = ev.getX(ev.findPointerIndex(ActivePointerId));
				final float y = ev.getY(ev.findPointerIndex(ActivePointerId));
				// TouchX and TouchY are advanced on each move, so this is the travel from down to
				// the last move; with a slop of 24, 10 px counts as a tap and the page re-centres
				// on CurrentPosition.
				final float dx = Math.abs(TouchX - DownX);
				final float dy = Math.abs(TouchY - DownY);
				if (dx * dx + dy * dy <= TouchSlop * TouchSlop)
				{
					ScrollViewPage(CurrentPosition);
				}
				else
				{
					ScrollViewPage();
				}
				invalidate();

				RequestParentDisallowInterceptTouchEvent(false);
				if (MaxContentView > 1)
				{
					TouchDirection = 0;
					invalidate();
				}
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				int activePointerIndex = ev.findPointerIndex(ActivePointerId);
			 	// After the active pointer has left the view the drag is idle; the first pointer
			 	// found inside the view takes over as the active one.
			 	if (DragState== STATE_IDLE)
			 	{
				 	boolean iTouchView = false;
				 	for (int j = 0; j < ev.getPointerCount(); j++)
				 	{

					 	final int pointerId = ev.getPointerId(j);
					 	final int pointerIndex = ev.findPointerIndex(pointerId);
					 	final float ix = ev.getX(pointerIndex);
					 	final float iy = ev.getY(pointerIndex);

					 	if (IsTouchView((int) ix , (int) iy))
					 	{
						 	iTouchView = true;
					 	}

					 	if (iTouchView)
					 	{
						 	ActivePointerId = pointerId;
						 	activePointerIndex = pointerIndex;
						 	TouchX = ix;
						 	TouchY = iy;
						 	DragState=STATE_DRAGGING;
						 	break;
					 	}
				 	}
			 	}
				// Find the index of the active pointer and fetch its position
				final float x = ev.getX(activePointerIndex);
				final float y = ev.getY(activePointerIndex);

				 TouchDistanceX = x - TouchX;
				 TouchDistanceY = y - TouchY;

				final float dragRange = TouchDistanceX * TouchDistanceX + TouchDistanceY * TouchDistanceY;
				final float touchSlopRange = TouchSlop * TouchSlop;

				// For ACTION_MOVE the action index is 0, so the direction updates only while the
				// active pointer is the event's first pointer.
				final boolean validChildTouch = ev.getPointerId(ev.getActionIndex()) == ActivePointerId ;

				if (validChildTouch && DragState == STATE_DRAGGING)
				{
					// 记录纵向滑动方向
					if (y < TouchY)
					{
						TouchDirection = -1;
					}
					else if (y > TouchY)
					{
						TouchDirection = 1;
					}
					else
					{
						TouchDirection = 0;
					}
		 		}

				// Each move cancels any settle, so the finger drives the scroll directly.
				if (!Scroller.IsFinished())
				{
					Scroller.AbortAnimation();
				}

				MoveViewPage((int) TouchDistanceX);

				// Storing the position makes the next move's delta incremental.
				TouchX = x;
				TouchY = y;

				break;
			}
			// 有手指从屏幕上移走时调用。
			case MotionEvent.ACTION_POINTER_UP:
			{

				final int pointerIndex = ev.getActionIndex();
				final int pointerId = ev.getPointerId(pointerIndex);

				if (ActivePointerId == pointerId)
				{
					// When the active finger lifts, the other of indices 0 and 1 takes over, and
					// the drag stays live only if that finger is inside the view.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					ActivePointerId = ev.getPointerId(newPointerIndex);
					TouchX = ev.getX(newPointerIndex);
					TouchY = ev.getY(newPointerIndex);

					if (MaxContentView > 0)
					{
						if (!IsTouchView((int) TouchX , (int) TouchY))
						{
							DragState = STATE_IDLE;
						}
						else
						{
							DragState = STATE_DRAGGING;
						}
					}
				}

				if (MaxContentView > 0)
				{
					boolean iTouchView = false;
					final int pstCount = ev.getPointerCount();
					// Every remaining pointer except the one lifting is scanned, and the first
					// inside the view becomes active; this runs even when a non-active finger
					// lifts.
					for (int i = 0; i < pstCount; i++)
					{

						if (pointerIndex == i)
							continue;

						final int otherPointerId = ev.getPointerId(i);
						final int otherPointerIndex = ev.findPointerIndex(otherPointerId);
						final float x = ev.getX(otherPointerIndex);
						final float y = ev.getY(otherPointerIndex);

						if (IsTouchView((int) x , (int) y))
						{
							iTouchView = true;
						}

						if (iTouchView)
						{
							ActivePointerId = otherPointerId;
							TouchX = x;
							TouchY = y;
							DragState = STATE_DRAGGING;
							break;
						}
					}

					// With no finger left inside the view, the pager animates back onto
					// CurrentPosition.
					if (!iTouchView)
					{
						ScrollViewPage(CurrentPosition);
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		ProcessTouchEvent(ev);

		// Always consuming keeps the rest of the gesture, MOVE and UP included, coming to this
		// view.
		return true;
	}

	public void SetAnimationDuration(int duration)
	{
		AnimationDuration = duration;
	}

	/**
	 * 设置抽屉打开时阴影部分颜色
	 * @param color 颜色
	 */
	public void SetScrimColor(int color)
	{
		ScrimColor = color;
		invalidate();
	}

	/**
	 * 设置状态条颜色
	 */
	public void SetStatusBarBackgroundColor(int color)
	{
		ColorDrawable ColorDrawable = new ColorDrawable(color);
		SetStatusBarBackgroundColor(ColorDrawable);
	}

	/**
	 * 设置状态条背景
	 */
	public void SetStatusBarBackgroundColor(Drawable drawable)
	{
		StatusBarBackground = drawable;
		// onDraw runs only while willNotDraw is false, so a null drawable also stops the
		// DrawBackground callback; whichever of this and SetDrawBackground runs last decides.
		setWillNotDraw(StatusBarBackground == null);
		invalidate();
	}

	/**
	 * 取状态条背景
	 */
	public Drawable GetStatusBarBackground()
	{
		return StatusBarBackground;
	}

	/**
	 * 设置绘制背景
	 * */
	public void SetDrawBackground(DrawBackground DrawerBackground)
	{
		DrawBackground = DrawerBackground;
		setWillNotDraw(DrawBackground == null);
		invalidate();
	}

	public int GetNavigationBarHeight()
	{
		// The resource height, not the received window inset.
		return NavigationBarHeight;
	}

	/**
	 * 绘制在系统状态导航条后面
	 * @param drawStatusBarBackground 在状态条下绘制
	 * @param drawNavigationBarBackground 在底部导航条下绘制
	 */
	public void DrawFitSystemWindow(final boolean drawStatusBarBackground , final boolean drawNavigationBarBackground)
	{
		// A call with both flags unchanged does nothing; otherwise the relayout lets onMeasure
		// apply the new padding to content views.
		if (DrawStatusBarBackground == drawStatusBarBackground && DrawNavigationBarBackground == drawNavigationBarBackground)
			return;

		// Turned off, status bar drawing takes back the top padding that onMeasure gave the
		// content views. Navigation bar drawing, if on, sets it again.
		if (DrawStatusBarBackground && !drawStatusBarBackground)
		{
			for (int index = 0; index < getChildCount(); index++)
			{
				View view = getChildAt(index);
				if (IsContentView(view))
					view.setPadding(view.getPaddingLeft() , 0 , view.getPaddingRight() , view.getPaddingBottom());
			}
		}
		DrawStatusBarBackground = drawStatusBarBackground;
		DrawNavigationBarBackground = drawNavigationBarBackground;
		requestLayout();
		invalidate();
	}
	//总是绘制底部导航条背景颜色
	public void SetAlwaysDrawNavigationBarBackground(final boolean alwaysDrawNavigationBarBackground)
	{
		if (AlwaysDrawNavigationBarBackground == alwaysDrawNavigationBarBackground)
			return;

		// When on, onMeasure gives content views StatusBarHeight at the top and the resource
		// NavigationBarHeight at the bottom, whatever insets were received.
		AlwaysDrawNavigationBarBackground = alwaysDrawNavigationBarBackground;
		requestLayout();
		invalidate();
	}
	/**
	 * 设置内容视图在系统状态导航条后面的绘制方式
	 * @param drawInBackgroundStatusBar 在状态条下绘制
	 * @param drawInNavigationBarBackground 在底部导航条下绘制
	 * @param FitStatusBar 为状态条留出外边距
	 * @param FitNavigationBar 为底部导航条留出外边距
	 */
	public void SetContentViewDrawInSystemWindowsBackground(final boolean drawInBackgroundStatusBar , final boolean drawInNavigationBarBackground , final boolean FitStatusBar , final boolean FitNavigationBar)
	{
		// Because the NO_GRAVITY mask matches every child, this targets the first child; with no
		// children nothing changes.
		View view= FindViewWithGravity(Gravity.NO_GRAVITY);
		if (view != null)
		{
			SetViewDrawSystemWindows(view,drawInBackgroundStatusBar,drawInNavigationBarBackground,FitStatusBar,FitNavigationBar);
		}
	}
	/**
	 * 设置视图在系统状态导航条后面的绘制方式
	 * @param drawInBackgroundStatusBar 在状态条下绘制
	 * @param drawInNavigationBarBackground 在底部导航条下绘制
	 * @param FitStatusBar 为状态条留出外边距
	 * @param FitNavigationBar 为底部导航条留出外边距
	 */
	public void SetViewDrawSystemWindows(View view , final boolean drawInBackgroundStatusBar , final boolean drawInNavigationBarBackground , final boolean FitStatusBar , final boolean FitNavigationBar)
	{
		if (view != null)
		{
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			// Margins feed onMeasure's exact size and onLayout's position: a 72 px status bar
			// makes the child 72 px shorter and places it 72 px lower.
			lp.topMargin=FitStatusBar ? StatusBarHeight : 0;
			lp.bottomMargin=FitNavigationBar ? NavigationBarHeight : 0;
			
			
			// For a content view, onMeasure rewrites the top padding, and the bottom one for the
			// navigation bar, on each pass while bar drawing is on, so these paddings last only
			// while those flags are off.
			int left = view.getPaddingLeft();
			int top = view.getPaddingTop();
			int right =view.getPaddingRight();
			int bottom = view.getPaddingBottom();
			if (drawInBackgroundStatusBar)
			{
					top = StatusBarHeight;
			}
			else
			{
					top = 0;
			}
			if (drawInNavigationBarBackground)
			{
					bottom = NavigationBarHeight;
			}
			else
			{
					bottom = 0;
			}

			view.setPadding(left , top , right , bottom);
		}
	}

	public void AddOnPageChangeListener(OnPageChangeListener listener)
	{
		if (listener != null)
		{
			if (Listeners == null)
				Listeners = new ArrayList<OnPageChangeListener>();
			// Duplicates are not filtered, so a listener added twice is called twice per event.
			Listeners.add(listener);
		}
	}

	public void RemoveOnPageChangeListener(OnPageChangeListener listener)
	{
		if (listener != null)
		{
			if (Listeners != null)
				Listeners.remove(listener);
		}
	}

	public void SetOnPageChangeListener(OnPageChangeListener listener)
	{
		if (Listeners != null)
		{
			// Removes one earlier copy of this same listener before adding it again; other
			// listeners stay registered.
			RemoveOnPageChangeListener(listener);
		}

		if (listener != null)
		{
			AddOnPageChangeListener(listener);
		}
	}

	private void DispatchOnPageScrolled(int position , float offset)
	{
		if (Listeners == null)
			return;
		for (int index = Listeners.size() - 1; index >= 0; index--)
		{
			final OnPageChangeListener listener = Listeners.get(index);
			listener.OnPageScrolled(0 , offset , 0);
		}
	}

}
