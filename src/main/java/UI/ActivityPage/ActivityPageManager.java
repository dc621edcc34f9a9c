/*
 * Hosts a stack of pages as children of one ViewGroup: an optional base view, and above it one
 * root view per ActivityPage that slides in from the right edge and back out. Each page has an
 * ActivityPageController in ActivityPageControllerList, whose last active entry is the top page.
 * Each controller links through BackStack to the page it covers, or marks that it covers the base
 * view. Every movement, whether from an edge drag in the touch handlers or from a controller's
 * Scroller stepped by computeScroll, goes through the controller's DrawerMoveReference and then
 * shifts the covered view left in proportion. drawChild adds a scrim, an edge shadow, rounded
 * clipping and page backgrounds, onLayout re-places pages from their controllers, and the four
 * public page operations repost themselves to a main-looper Handler when called from another
 * thread.
 */
package UI.ActivityPage;

import Animation.AnimationUtils;
import Animation.NonlinearInterpolator;
import Animation.Scroller;
import Animation.SpringAnimation;

import UI.Support.ViewCompat;
import UI.Support.ViewGroupCompat;

import Util.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ActivityPageManager extends ViewGroup {
    private static final boolean CHILDREN_DISALLOW_INTERCEPT = true;
    private static final float MIN_DRAWER_MARGIN = 64; // dp
    /**
     * Alpha sits in the top byte and RGB below it; drawChild scales only the alpha by how far a
     * page has been pulled in and keeps the RGB.
     */
    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;
    private static final int BASE_SETTLE_DURATION = 256; // ms
    private static final int MAX_SETTLE_DURATION = 600; // ms
    private static final int DIRECTION_HORIZONTAL = 1;
    private static final int DIRECTION_VERTICAL = 1 << 1;
    private static final int DIRECTION_ALL = DIRECTION_HORIZONTAL | DIRECTION_VERTICAL;
    private static final int INVALID_POINTER = -1;
    private static final int EDGE_LEFT = 1 << 0;
    private static final int EDGE_RIGHT = 1 << 1;
    private static final int EDGE_TOP = 1 << 2;
    private static final int EDGE_BOTTOM = 1 << 3;
    private static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_TOP | EDGE_BOTTOM;
    private static final int EDGE_SIZE = 20;
    private static final float MIN_FLING_VELOCITY = 400; // dp
    /**
     * Share of the view width that a covered view is pushed left when the page above fully covers
     * it; onSizeChanged turns it into pixels, e.g. 1080 × 0.32 = 345.6, rounded to 346.
     */
    private static final float PushingActivityPageOffsetSizePercent = 0.32f;
    /**
     * Only STATE_IDLE and STATE_DRAGGING are ever assigned here: the touch handlers switch to
     * dragging when a pointer lands on the top page's edge strip and back to idle on release.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 1 << 1;
    private static final int Drawer_State_IDLE = 0;
    private static final int Drawer_State_Opened = 1;
    private static final int Drawer_State_Opening = 2;
    private static final int Drawer_State_Closed = 3;
    private static final int Drawer_State_Closing = 4;
    /**
     * Theme attribute read in the constructor for the default status bar background.
     */
    private static final int[] THEME_ATTRS = new int[] {android.R.attr.colorPrimaryDark};
    private static final String TAG = "ActivityPageManager";
    private boolean ReleaseInProgress = false;
    private Activity Activity;
    private boolean DrawNavigationBarBackground = false;
    private boolean AlwaysDrawNavigationBarBackground = false;
    private boolean DrawerDrawStatusBar = false;
    private boolean DrawerDrawNavigationBar = false;
    /**
     * The base view under every page. AddBasicView sets it, FindViewByIdInFirstLayout sets it when
     * still null, and onMeasure sets it when the only child is not a page's root view;
     * FindBasicView falls back to child 0 while it is null.
     */
    private View BasicView;
    private View CapturedView;
    private float DownX;
    private float DownY;
    private int DrawingBottomViewIndex;
    private int DrawingTopViewIndex;
    /**
     * Last position of the active pointer. In ProcessTouchEvent each move measures its delta from
     * here and then stores the new position, so drag deltas are per event rather than from the
     * down point.
     */
    private float TouchX;
    private float TouchY;
    /**
     * Per-event horizontal delta that ProcessTouchEvent passes to MoveDrawerMoveReference; a
     * positive value moves the top page right, toward closed.
     */
    private float TouchDistanceX;
    private float TouchDistanceY;
    private int DragState;
    private int DrawerState;
    /**
     * Pointer id whose coordinates drive the drag; it changes when that finger lifts, or when,
     * while idle, another finger is found on the edge strip.
     */
    private int ActivePointerId;
    /**
     * Width in pixels of the strip at the top page's left edge where a touch starts a drag, and of
     * the strip excluded from system gestures; 60 dp, e.g. 180 pixels at density 3.
     */
    private int DefaultEdgeSize;
    private int EdgeSize;
    /**
     * Scaled platform touch slop; ShouldInterceptTouchEvent needs a horizontal move at least this
     * long, and longer than the vertical move, before it takes the gesture.
     */
    private int TouchSlop;
    private float MaxVelocity;
    private float MinVelocity;
    /**
     * One spring configuration handed to every controller's Scroller, so all page animations share
     * the same damping, stiffness and mass.
     */
    private SpringAnimation SpringAnimation;
    private NonlinearInterpolator Interpolator;
    /**
     * Duration in milliseconds passed to every StartScroll call; SetAnimationDuration changes it
     * only for animations started afterwards.
     */
    private int AnimationDuration = 662;
    /**
     * ChangeWindow raises all three together when the width or insets change; drawChild clears
     * WindowChanged when it draws the base view.
     */
    private boolean WindowChanged = false;
    private boolean WindowChangedForBottomView = false;
    private boolean WindowChangedForDrawerView = false;
    /**
     * WindowInsets from the last SetChildInsets call, kept as Object and cast back in onMeasure
     * and onDraw; null means children get no insets.
     */
    private Object LastInsets;
    private boolean DrawStatusBarBackground;
    private Bitmap DrawerShadowBitmap;
    /**
     * Horizontal gradient for the page edge shadow; ShadowWidth and ShadowHeight record the size
     * it was built for, and it is rebuilt only when that size changes.
     */
    private LinearGradient LinearGradientShadow;
    private Matrix Matrix;
    private Paint ShadowPaint;
    /**
     * Pixels the base view is pushed left when a page fully covers it: 120 dp from the constructor
     * until onSizeChanged replaces it with 32% of the width.
     */
    private int PushingActivityPageOffsetSize;
    private Paint DrawBackgroundPaint;
    /**
     * Optional painter for page backgrounds; when set it draws once behind all children in onDraw
     * and again behind each child in drawChild.
     */
    private ActivityPageDrawBackground ActivityPageDrawBackground;
    /**
     * Insets recorded by onApplyWindowInsets, with flags telling whether a real insets object
     * supplied them.
     */
    private boolean HasWindowInsetTop = false;
    private int WindowInsetTop = 0;
    private boolean HasWindowInsetBottom = false;
    private int WindowInsetBottom = 0;
    private int WindowBottomOffset = 0;
    private int OriginalBottomViewHeight = 0;
    private int TopViewIndex;
    private int BottomViewIndex;
    /**
     * Left edge in pixels of the page that moved last, written by the controllers and by
     * MoveActivityPage.
     */
    private int TopViewOffset;
    /**
     * Left edge of the base view after MoveActivityPage last shifted it, or 0 when there was no
     * base view to move.
     */
    private int BottomViewOffset;
    private int MinDrawerMargin;
    private boolean IsDrawDrawerShadow = true;
    private boolean DisallowInterceptTouchEvent = false;
    private boolean IsBeingDragged = false;
    private boolean IsUnableToDrag = false;
    private int ScrimColor = DEFAULT_SCRIM_COLOR;
    private float ScrimOpacity;
    private Paint ScrimPaint = new Paint();
    /**
     * Sign of the last horizontal move while dragging: -1 left, 1 right, 0 none. Release handling
     * uses it to choose between reopening and leaving, and ACTION_UP or ACTION_CANCEL resets it to
     * 0.
     */
    private int TouchDirection = 0;
    /**
     * Opaque fill painted over each child's bounds in drawChild before the child draws; 0 skips
     * the fill.
     */
    private int ActivityPageDefaultBackgroundColor = 0xFF2E2E2E;
    /**
     * Controllers in stack order, newest last. Lookups walk from the end so the most recent entry
     * wins, and only entries with IsActive set count as the top page.
     */
    private ArrayList<ActivityPageController> ActivityPageControllerList = new ArrayList<>();
    /**
     * Pages whose root view CreateContentView built; DispatchRemoveActivityPage takes them out
     * again, and onMeasure uses the list to tell page views from the base view.
     */
    private ArrayList<ActivityPage> ActivityPageList = new ArrayList<>();
    /**
     * Runs page operations posted from other threads: what 0 starts a page, 1 goes back, 2
     * finishes and 3 delivers an Intent, each with its arguments in the Object[] that
     * UpdateInMainThread stores as obj. Any exception is shown through Utils.showAlertMessage
     * instead of escaping the looper.
     */
    private final Handler Handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Codes outside 0 to 3 are ignored, and a message whose obj is missing or not an
                // array is dropped.
                if (0 <= msg.what && msg.what <= 3) {
                    Object[] Obj = null;
                    if (msg.obj == null)
                        return;
                    if (msg.obj instanceof Object[]) {
                        Obj = (Object[]) msg.obj;
                    }
                    if (Obj == null)
                        return;
                    switch (msg.what) {
                        case 0:
                            //启动Activity
                            if (Obj.length < 2)
                                return;
                            // Obj[1] is the source page and may be null; StartActivityPage then
                            // takes the current top page as the source.
                            StartActivityPage((Intent) Obj[0], (ActivityPage) Obj[1]);
                            break;
                        case 1:
                            //返回上一Activity
                            if (Obj.length < 1)
                                return;
                            BackPreviousActivityPage((ActivityPage) Obj[0]);
                            break;
                        case 2:
                            //结束Activity
                            if (Obj.length < 1)
                                return;
                            FinishActivityPage((ActivityPage) Obj[0]);
                            break;
                        case 3:
                            //发送Intent信息
                            if (Obj.length < 1)
                                return;
                            SendIntentAction((Intent) Obj[0]);
                            break;
                    }
                }
            } catch (Exception E) {
                Utils.showAlertMessage(E.toString());
            }
        }
    };
    /**
     * Size the current shadow gradient was built for; CreateLinearGradientShadow returns early
     * when a request rounds to the same size.
     */
    private int ShadowWidth = 0;
    private int ShadowHeight = 0;
    /**
     * Top page left edge for which DrawerRoundRectPath was last built; starting at -1 forces a
     * build on the first draw.
     */
    private int DrawerChanged = -1;
    private boolean ClipByDrawerRoundRect = false;
    private Path DrawerRoundRectPath;
    private float DrawerRoundRectDefaultRadius = 60f;
    /**
     * Eight radii in Path.addRoundRect order, an x and a y radius for the top-left, top-right,
     * bottom-right and bottom-left corners; by default only the two top corners are rounded.
     */
    private float[] DrawerRoundRectRadius = new float[] {
            DrawerRoundRectDefaultRadius,
            DrawerRoundRectDefaultRadius,
            DrawerRoundRectDefaultRadius,
            DrawerRoundRectDefaultRadius,
            0,
            0,
            0,
            0
    };
    /**
     * Scaled copy of DrawerRoundRectRadius handed to addRoundRect; SetFinalDrawerRoundRectRadius
     * rewrites all eight entries each time the path is rebuilt.
     */
    private float[] FinalDrawerRoundRectRadius = new float[] {
            DrawerRoundRectRadius[0],
            DrawerRoundRectRadius[1],
            DrawerRoundRectRadius[2],
            DrawerRoundRectRadius[3],
            DrawerRoundRectRadius[4],
            DrawerRoundRectRadius[5],
            DrawerRoundRectRadius[6],
            DrawerRoundRectRadius[7],
    };
    private long TestNumber = 0;
    /**
     * Reused list for setSystemGestureExclusionRects, cleared and refilled on each call.
     */
    private ArrayList<Rect> SystemGestureExclusionRects;
    /**
     * Bar heights from the platform dimension resources, 0 where a resource is absent;
     * SetViewDrawSystemWindows applies them as margins and padding.
     */
    private int StatusBarHeight;
    private int NavigationBarHeight;
    /**
     * Drawable painted over the top inset in onDraw; it comes from the theme's colorPrimaryDark
     * when this view fits system windows, or from SetStatusBarBackgroundColor.
     */
    private Drawable StatusBarBackground;

    public ActivityPageManager(Context context) {
        this(context, null);
    }

    public ActivityPageManager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads density-dependent sizes and sets up the shared spring and the touch constants. Only
     * when this view fits system windows does it also install the insets listener and the status
     * bar drawable. The bar sizes are read from platform resources last.
     */
    public ActivityPageManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShadowPaint = new Paint();
        ShadowPaint.setColor(Color.TRANSPARENT);
        ShadowPaint.setAntiAlias(true);
        DrawBackgroundPaint = new Paint();
        DrawBackgroundPaint.setAntiAlias(true);
        DrawBackgroundPaint.setFilterBitmap(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        final float Density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 64 dp at density 2.75 is
        // 176.0, plus 0.5, giving 176.
        MinDrawerMargin = (int) (MIN_DRAWER_MARGIN * Density + 0.5f);
        final ViewConfiguration Conf = ViewConfiguration.get(context);
        TouchSlop = Conf.getScaledTouchSlop();
        MaxVelocity = Conf.getScaledMaximumFlingVelocity();
        DefaultEdgeSize = (int) (context.getResources().getDisplayMetrics().density * 60 + .5f);
        EdgeSize = DefaultEdgeSize;
        // Provisional value; onSizeChanged replaces it with a share of the real width once the
        // view has a size.
        PushingActivityPageOffsetSize = (int) (context.getResources().getDisplayMetrics().density * 120 + .5f);
        SpringAnimation = new SpringAnimation();
        SpringAnimation.Damping = 1000f;
        SpringAnimation.Stiffness = 1000;
        SpringAnimation.Mass = 8;
        SpringAnimation.AllowsOverdamping = false;
        // Init runs only after damping, stiffness, mass and the overdamping flag have been set.
        SpringAnimation.Init();
        Interpolator = new NonlinearInterpolator(1);
        setFocusableInTouchMode(true);
        // Multi-touch events stay whole in this group instead of being split across children, so
        // the touch handlers see every pointer and can switch the active one.
        ViewGroupCompat.setMotionEventSplittingEnabled(this, false);
        // With child drawing order enabled the platform consults getChildDrawingOrder, which keeps
        // index order, so later children, the newer pages, draw on top.
        setChildrenDrawingOrderEnabled(true);
        // The listener passes insets to SetChildInsets, drawing the status bar band only when
        // there is a top inset, and consumes them; onMeasure later hands the stored insets to each
        // child itself.
        if (ViewCompat.getFitsSystemWindows(this)) {
            setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    ActivityPageManager drawerLayout = (ActivityPageManager) v;
                    drawerLayout.SetChildInsets(insets,
                            insets.getSystemWindowInsetTop() > 0);
                    return insets.consumeSystemWindowInsets();
                }
            });
            // Lets content lay out under the status and navigation bars, which is why insets are
            // then handled by hand in this class.
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            final TypedArray a = context.obtainStyledAttributes(THEME_ATTRS);
            try {
                StatusBarBackground = a.getDrawable(0);
            } finally {
                // Recycling in finally returns the TypedArray even if reading the drawable throws.
                a.recycle();
            }
        }
        Resources res = context.getResources();
        // getIdentifier yields 0 when the resource does not exist, hence the fallbacks to 0 and
        // false.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            StatusBarHeight = res.getDimensionPixelSize(resourceId);
        } else {
            StatusBarHeight = 0;
        }
        resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            NavigationBarHeight = res.getDimensionPixelSize(resourceId);
        } else {
            NavigationBarHeight = 0;
        }
        resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            DrawNavigationBarBackground = res.getBoolean(resourceId);
        } else {
            DrawNavigationBarBackground = false;
        }
        DrawStatusBarBackground = false;
        DrawNavigationBarBackground = false;
        DrawerElevation = 10 * getResources().getDisplayMetrics().density;
    }

    public void SetActivity(Activity activity) {
        Activity = activity;
    }

    public Activity GetActivity() {
        return Activity;
    }

    /**
     * Only drops the Activity reference; pages and controllers are left as they are.
     */
    public void Release() {
        try {
            Activity = null;
        } catch (Exception E) {
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Release();
        super.finalize();
    }

    /**
     * 设置每个Activity的默认背景
     *
     * @param Color
     */
    public synchronized void SetActivityPageDefaultBackgroundColor(final int Color) {
        // drawChild paints this color behind every child, and 0 turns that fill off. Nothing is
        // invalidated here, so the change shows at the next redraw.
        ActivityPageDefaultBackgroundColor = Color;
    }

    /**
     * 设置背景绘画接口
     *
     * @param drawBackground
     */
    public void SetDrawBackground(ActivityPageDrawBackground drawBackground) {
        // The painter gets the size right away only when this view is already laid out; otherwise
        // onSizeChanged fills in ViewWidth and ViewHeight later. The update hook lets the painter
        // ask for redraws, and onDraw is enabled only while a painter is set.
        ActivityPageDrawBackground = drawBackground;
        int Width = getWidth();
        int Height = getHeight();
        if (drawBackground != null && Width > 0 && Height > 0) {
            drawBackground.SetSize(Width, Height);
        }
        if (drawBackground != null) drawBackground.UpdateDrawHander = new ActivityPageDrawBackground.UpdateDraw() {
            @Override
            public void PostInvalidate() {
                postInvalidate();
            }

            @Override
            public void PostInvalidateDelayed(long DelayMilliSeconds) {
                ActivityPageManager.this.postInvalidateDelayed(DelayMilliSeconds);
            }
        };
        setWillNotDraw(drawBackground == null);
        postInvalidate();
    }

    /**
     * 从列表里面去除一个控制器
     *
     * @param controller
     */
    private void RemoveActivityPageController(final ActivityPageController controller) {
        // After removing the controller, clears every BackStack link still pointing at it, so no
        // later movement targets the removed page, and finally clears its own link. Links to a
        // controller that was not in the list are cleared too.
        if (controller == null) {
            return;
        }
        ActivityPageControllerList.remove(controller);
        int Size = ActivityPageControllerList.size();
        for (int Index = Size - 1; Index >= 0; Index --) {
            ActivityPageController ActivityPageControllerRemoveThis = ActivityPageControllerList.get(Index);
            if (ActivityPageControllerRemoveThis != null) {
                if (ActivityPageControllerRemoveThis.BackStack != null) {
                    if (ActivityPageControllerRemoveThis.BackStack == controller) {
                        ActivityPageControllerRemoveThis.BackStack = null;
                    }
                }
            }
        }
        controller.BackStack = null;
    }

    /**
     * 退出一个控制器并且让它关闭后删除
     *
     * @param controller 要停止并且删除的控制器
     */
    private void GoToFinishForActivityPageController(ActivityPageController controller) {
        // Exit takes the controller out of the active set first, so it stops counting as the top
        // page while GoToFinish animates it out and removes it once fully closed.
        if (controller == null) {
            return;
        }
        controller.Exit();
        controller.GoToFinish();
    }

    /**
     * 把一个控制器移动到Stack的最后面，不存在时新建
     *
     * @param activityPage
     * @return
     */
    private ActivityPageController MoveToTopStack(ActivityPage activityPage) {
        // Searches from the end for the page's controller and moves it to the end; a page without
        // a controller gets a new one appended. Returns null only for a null page.
        if (activityPage == null) {
            return null;
        }
        int Size = ActivityPageControllerList.size();
        for (int Index = Size - 1; Index >= 0; Index --) {
            ActivityPageController controller = ActivityPageControllerList.get(Index);
            if (controller != null) {
                if (controller.ActivityPage != null) {
                    if (controller.ActivityPage == activityPage) {
                        ActivityPageControllerList.remove(Index);
                        ActivityPageControllerList.add(controller);
                        return controller;
                    }
                }
            }
        }

        ActivityPageController controller = new ActivityPageController(activityPage);
        ActivityPageControllerList.add(controller);
        return controller;
    }

    /**
     * 把一个控制器移动到Stack的最后面
     *
     * @param moveController
     */
    private void MoveToTopStack(ActivityPageController moveController) {
        // Moves the given controller to the end, appending it if it was not in the list.
        if (moveController == null) {
            return;
        }
        int Size = ActivityPageControllerList.size();
        for (int Index = Size - 1; Index >= 0; Index --) {
            ActivityPageController controller = ActivityPageControllerList.get(Index);
            if (controller != null) {
                if (controller == moveController) {
                    ActivityPageControllerList.remove(Index);
                    ActivityPageControllerList.add(controller);
                    return;
                }
            }
        }

        ActivityPageControllerList.add(moveController);
    }

    /**
     * 获取ActivityPageControllerList最后的活动控制器
     *
     * @return
     */
    private ActivityPageController GetTopStackForActivityPageControllerList() {
        // Walks from the end and returns the first controller that has a page and is active,
        // skipping ones that have exited, such as a page sliding out after going back; null when
        // there is none.
        int Size = ActivityPageControllerList.size();
        if (Size > 0) {
            for (int Index = Size - 1; Index >= 0; Index --) {
                ActivityPageController controller = ActivityPageControllerList.get(Index);
                if (controller != null) {
                    if (controller.ActivityPage != null) {
                        if (controller.IsActive) {
                            return controller;
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same walk as GetTopStackForActivityPageControllerList, passing over one given controller.
     */
    private ActivityPageController GetTopStackButNotThisForActivityPageControllerList(ActivityPageController exclude) {
        int Size = ActivityPageControllerList.size();
        if (Size > 0) {
            for (int Index = Size - 1; Index >= 0; Index --) {
                ActivityPageController controller = ActivityPageControllerList.get(Index);
                if (controller != null) {
                    if (controller.ActivityPage != null) {
                        if (controller.IsActive && controller != exclude) {
                            return controller;
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 获取ActivityPageControllerList.Stack栈顶的ActivityPage
     *
     * @return
     */
    private ActivityPage GetTopStackActivityPageForActivityPageControllerList() {
        ActivityPageController controller = GetTopStackForActivityPageControllerList();
        if (controller != null) {
            return controller.ActivityPage;
        }
        return null;
    }

    /**
     * 返回ActivityPageControllerList的BackStack
     *
     * @return
     */
    private ActivityPageController GetBackStackForActivityPageControllerList() {
        // Requires at least two controllers, then returns the top controller's BackStack, which
        // may itself be null.
        if (ActivityPageControllerList.size() >= 2) {
            ActivityPageController controller = GetTopStackForActivityPageControllerList();
            return controller.BackStack;
        }
        return null;
    }

    /**
     * Root view of the current top page, or null when there is no active page.
     */
    private View GetTopStackViewForActivityPageControllerList() {
        ActivityPageController controller = GetTopStackForActivityPageControllerList();
        if (controller != null) {
            if (controller.ActivityPage != null) {
                return controller.ActivityPage.Decor;
            }
        }
        return null;
    }

    private View GetBackStackViewForActivityPageControllerList() {
        ActivityPageController controller = GetBackStackForActivityPageControllerList();
        if (controller != null) {
            if (controller.ActivityPage != null) {
                return controller.ActivityPage.Decor;
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 禁止BackStack为指定控制器的控制器移动底部View；
     * 为null时禁止移动BasicView的控制器移动底部View
     *
     * @param controller 需要处理的控制器
     */
    private void NotificationNotAllowMoveThisActivityPageController(ActivityPageController controller) {
        // Used when a page takes over the view below it: older pages linked to that same view stop
        // moving it, so only the newest one drives it in ContinueSettling and ProcessTouchEvent.
        if (controller == null) {
            int Size = ActivityPageControllerList.size();
            if (Size > 0) {
                for (int Index = Size - 1; Index >= 0; Index --) {
                    ActivityPageController ActivityPageController = ActivityPageControllerList.get(Index);
                    if (ActivityPageController != null) {
                        if (ActivityPageController.ActivityPage != null) {
                            if (ActivityPageController.BackStack == null) {
                                if (ActivityPageController.IsMoveBasic) {
                                    ActivityPageController.AllowMoveOthderForBottom = false;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            int Size = ActivityPageControllerList.size();
            if (Size > 0) {
                for (int Index = Size - 1; Index >= 0; Index --) {
                    ActivityPageController other = ActivityPageControllerList.get(Index);
                    if (other != null) {
                        if (other.ActivityPage != null) {
                            if (other.BackStack != null) {
                                if (other.BackStack == controller) {
                                    other.AllowMoveOthderForBottom = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for null, for a view that is not a child and for child 0 alike, so callers cannot
     * tell these cases apart.
     */
    private int GetViewIndex(View view) {
        if (view == null) {
            return 0;
        }
        int Size = getChildCount();
        if (Size >= 1) {
            for (int I = 0; I < Size; I ++) {
                if (getChildAt(I) == view) {
                    return I;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * 查找指定ActivityPage是否存在ControllerList的一个Controller的ActivityPage
     *
     * @return
     */
    private boolean HasActivityPageForActivityPageControllerList(ActivityPage activityPage) {
        // Matches by identity, newest controller first.
        if (activityPage == null) {
            return false;
        }
        int Size = ActivityPageControllerList.size();
        for (int Index = Size - 1; Index >= 0; Index --) {
            ActivityPageController controller = ActivityPageControllerList.get(Index);
            if (controller != null) {
                if (controller.ActivityPage != null) {
                    if (controller.ActivityPage == activityPage) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 查找指定Class的ActivityPage是否存在ControllerList的一个Controller的ActivityPage
     *
     * @return
     */
    private boolean HasActivityPageForActivityPageControllerList(Class<?> activityPageClass) {
        // Compares the class name with each page's ComponentName, or with its runtime class name
        // when that is unset, ignoring case.
        if (activityPageClass == null) {
            return false;
        }
        String ActivityPageClassName = activityPageClass.getName();
        String ActivityPageClassName2 = null;
        int Size = ActivityPageControllerList.size();
        for (int Index = Size - 1; Index >= 0; Index --) {
            ActivityPageController controller = ActivityPageControllerList.get(Index);
            if (controller != null) {
                if (controller.ActivityPage != null) {
                    if (controller.ActivityPage.ComponentName != null) {
                        ActivityPageClassName2 = controller.ActivityPage.ComponentName;
                    } else {
                        ActivityPageClassName2 = controller.ActivityPage.getClass().getName();
                    }
                    if (ActivityPageClassName.equalsIgnoreCase(ActivityPageClassName2)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 查找指定View是否存在ControllerList的一个Controller中
     *
     * @return
     */
    private boolean HasViewForActivityPageControllerList(View view) {
        if (view == null) {
            return false;
        }
        int Size = ActivityPageControllerList.size();
        for (int Index = Size - 1; Index >= 0; Index --) {
            ActivityPageController controller = ActivityPageControllerList.get(Index);
            if (controller != null) {
                if (controller.ActivityPage != null) {
                    if (controller.ActivityPage.Decor != null) {
                        if (controller.ActivityPage.Decor == view) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 通过View获取控制器
     *
     * @param view
     * @return 如果不存在返回null
     */
    private ActivityPageController GetActivityPageControllerByView(View view) {
        // Finds the controller whose page's root view is exactly this view, newest first; onLayout
        // relies on it to tell pages from the base view.
        if (view == null) {
            return null;
        }
        int Size = ActivityPageControllerList.size();
        for (int Index = Size - 1; Index >= 0; Index --) {
            ActivityPageController controller = ActivityPageControllerList.get(Index);
            if (controller != null) {
                if (controller.ActivityPage != null) {
                    if (controller.ActivityPage.Decor != null) {
                        if (controller.ActivityPage.Decor == view) {
                            return controller;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 通过ActivityPage获取控制器
     *
     * @param activityPage
     * @return 如果不存在返回null
     */
    private ActivityPageController GetActivityPageControllerByActivityPage(ActivityPage activityPage) {
        // Identity lookup of a page's controller, newest first; null when the page has none.
        if (activityPage == null) {
            return null;
        }
        int Size = ActivityPageControllerList.size();
        for (int Index = Size - 1; Index >= 0; Index --) {
            ActivityPageController controller = ActivityPageControllerList.get(Index);
            if (controller != null) {
                if (controller.ActivityPage != null) {
                    if (controller.ActivityPage == activityPage) {
                        return controller;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 如果在子线程调用时需要调用这个方法在主线程运行
     *
     * @param What 要执行的代码
     * @param Obj  要传递的参数
     */
    private void UpdateInMainThread(int What, Object... Obj) {
        // The varargs array becomes msg.obj and What selects the Handler case, 0 to 3. sendMessage
        // only queues, so the work runs later on the main thread and the caller cannot learn its
        // result.
        Message message = Message.obtain();
        message.what = What;
        message.obj = Obj;
        Handler.sendMessage(message);
    }

    private boolean IsMainThread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return true;
        }
        return false;
    }

    /**
     * 向指定ActivityPage的上一个ActivityPage发送一个Intent表示这个Activity的结果
     *
     * @param activityPage 发送结果的ActivityPage
     * @param intent       发送的消息Intent
     */
    public void SendIntentBackToPreviousActivityPage(ActivityPage activityPage, Intent intent) {
        // Stores the result under the extra name Intent on the covered page's own Intent;
        // BackPreviousActivityPage and FinishActivityPage later pass that page's Extras to its
        // OnReStart. Nothing happens when the page has no controller or BackStack, or the covered
        // page has no Intent.
        if (activityPage == null) {
            return;
        }
        if (intent != null) {
            int Size = ActivityPageControllerList.size();
            if (Size > 0) {
                ActivityPageController controller = GetActivityPageControllerByActivityPage(activityPage);
                if (controller == null) {
                    return;
                }
                ActivityPageController BackStack = controller.BackStack;
                if (BackStack != null && BackStack.ActivityPage != null) {
                    Intent BackStackActivityPageIntent = BackStack.ActivityPage.GetIntent();
                    if (BackStackActivityPageIntent != null) {
                        BackStackActivityPageIntent.PutExtras("Intent", intent);
                    }
                }
            }
        }
    }

    /**
     * Reads the source page that StartActivityPage(Intent) stored under this key; null when the
     * page has no Intent, the key is absent or it holds something other than an ActivityPage.
     */
    private ActivityPage GetRecordBackStack(ActivityPage activityPage) {
        if (activityPage == null) {
            return null;
        }
        Intent ActivityPageIntent = activityPage.GetIntent();
        if (ActivityPageIntent == null) {
            return null;
        }
        Object O = ActivityPageIntent.GetObjectExtra("UI.ActivityPage.ByActivityPage");
        ActivityPage ByActivityPage = null;
        if (O != null) {
            if (O instanceof ActivityPage) {
                ByActivityPage = (ActivityPage) O;
            }
        }
        return ByActivityPage;
    }

    /**
     * Same lookup as above, applied to an Intent directly.
     */
    private ActivityPage GetRecordBackStack(Intent intent) {
        if (intent == null) {
            return null;
        }
        Intent ActivityPageIntent = intent;
        if (ActivityPageIntent == null) {
            return null;
        }
        Object O = ActivityPageIntent.GetObjectExtra("UI.ActivityPage.ByActivityPage");
        ActivityPage ByActivityPage = null;
        if (O != null) {
            if (O instanceof ActivityPage) {
                ByActivityPage = (ActivityPage) O;
            }
        }
        return ByActivityPage;
    }

    /**
     * 删除一个ActivityPage的View
     * @param activityPage 目标ActivityPage
     */
    protected void ClearContentView(ActivityPage activityPage) {
        // Acts only on pages listed in ActivityPageList: it empties the root view but leaves the
        // view in the layout and the controller in the stack.
        if (activityPage == null) {
            return;
        }
        int IndexOf = ActivityPageList.indexOf(activityPage);
        if (IndexOf >= 0) {
            if (activityPage.Decor != null) {
                activityPage.Decor.removeAllViews();
            }
        }
    }

    /**
     * 创建ContentView
     *
     * @param contentView ContentView
     */
    protected ActivityPageRootView CreateContentView(ActivityPage activityPage, View contentView) {
        // Wraps a page's content in a root view and puts the page on top of the stack, linked
        // either to the page it was started from or to the base view. A page that already has a
        // controller and a root view is reused instead of getting a second root view.
        if (activityPage == null || contentView == null) {
            return null;
        }

        //处理重复ActivityPage
        if (HasActivityPageForActivityPageControllerList(activityPage) && activityPage.Decor != null) {
            // Reuse path: only the content is swapped, and relinking and reopening happen only if
            // the root view is still one of this group's children; the existing root view is
            // returned either way.
            ActivityPageController controller;
            Utils.showAlertMessage("=?=");
            activityPage.Decor.removeAllViews();
            activityPage.Decor.addView(contentView);
            int ChildCount = getChildCount();
            for (int Index = ChildCount - 1; Index >= 0; Index --) {
                final View Child = getChildAt(Index);
                if (Child == activityPage.Decor) {
                    activityPage.IsActive = true;
                    activityPage.Hide = false;
                    activityPage.IsCanGoToBackStack = true;
                    controller = GetActivityPageControllerByActivityPage(activityPage);
                    if (controller != null) {
                        {
                            // The recorded source decides what this page covers. With none, it
                            // pushes the base view and every other base-view mover stops moving
                            // it. Otherwise the source's controller becomes BackStack, leaves the
                            // active set so it no longer counts as top, loses its other movers and
                            // has its animation stopped.
                            ActivityPage Back = GetRecordBackStack(activityPage);
                            if (Back == null) {
                                //处理为移动BasicView
                                NotificationNotAllowMoveThisActivityPageController(null);
                                controller.IsMoveBasic = true;
                            } else {
                                //关联BackStack
                                ActivityPageController BackStack = GetActivityPageControllerByActivityPage(Back);
                                if (BackStack != null) {
                                    controller.BackStack = BackStack;
                                    BackStack.Exit();
                                    NotificationNotAllowMoveThisActivityPageController(BackStack);
                                    BackStack.StopDrawer();
                                }
                            }
                        }
                        controller.AllowMoveOthderForBottom = true;
                        controller.Enter();
                        controller.OpenDrawer();
                    }
                    break;
                }
            }
            return activityPage.Decor;
        }

        // New page: a fresh root view with default full-size params, recorded in ActivityPageList
        // before the controller is created or moved to the end of the stack.
        ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
        ActivityPageRootView RootView = new ActivityPageRootView(getContext());
        RootView.setLayoutParams(layoutParams);
        RootView.addView(contentView);
        activityPage.Decor = RootView;
        { ActivityPageList.add(activityPage); }
        ActivityPageController controller = MoveToTopStack(activityPage);
        if (controller != null) {
            controller.AllowMoveOthderForBottom = true;
            {
                // Same source-based linking as in the reuse path above.
                ActivityPage Back = GetRecordBackStack(activityPage);
                if (Back == null) {
                    //处理为移动BasicView
                    NotificationNotAllowMoveThisActivityPageController(null);
                    controller.IsMoveBasic = true;
                } else {
                    ActivityPageController BackStack = GetActivityPageControllerByActivityPage(Back);
                    if (BackStack != null) {
                        controller.BackStack = BackStack;
                        BackStack.Exit();
                        NotificationNotAllowMoveThisActivityPageController(BackStack);
                        BackStack.StopDrawer();
                    }
                }
            }
            controller.AllowMoveOthderForBottom = true;
            controller.Enter();
        }

        // Appended as the last child so it draws above every earlier page; addViewInLayout skips
        // the immediate layout pass, hence the requestLayout that follows.
        addViewInLayout(RootView, -1, layoutParams);
        requestLayout();

        activityPage.IsActive = true;
        activityPage.Hide = false;
        activityPage.IsCanGoToBackStack = true;
        // The slide-in setup below runs only when the new root view really is the last child.
        View Child = getChildAt(Math.max(0, getChildCount() - 1));
        if (Child != RootView) {
            Utils.showAlertMessage("CreateContentView() Error : Last View != CreateView");
        } else {
            //从右侧移入
            int DistanceX = getWidth() - Child.getLeft();
            if (controller != null) {
                controller.SetWindowWidth(getWidth());
                // The child is not laid out yet, so its left is 0 and DistanceX is the full width;
                // added to the initial reference and clamped to WindowWidth it parks the page
                // fully off to the right. With width 1080 the reference becomes 1080 and the
                // percent 1, and OpenDrawer then animates from 1080 by -1080.
                controller.MoveDrawerMoveReference(DistanceX);
            }
            if (controller != null) {
                controller.Enter();
                controller.OpenDrawer();
            }
            invalidate();
        }
        return RootView;
    }

    /**
     * Records the current top page in the Intent under UI.ActivityPage.ByActivityPage, which
     * GetRecordBackStack later reads so the new page links to the page it covers, and marks that
     * page active before starting with no explicit source.
     */
    public boolean StartActivityPage(Intent intent) {
        if (intent == null) {
            return false;
        }
        ActivityPage activityPage = GetCurrentActivityPage();
        if (activityPage != null) {
            activityPage.IsActive = true;
            activityPage.IsCanGoToBackStack = true;
            intent.PutExtra("UI.ActivityPage.ByActivityPage", activityPage);
        }
        return StartActivityPage(intent, null);
    }

    /**
     * 启动一个ActivityPage
     *
     * @param intent               ActivityPage信息的intent
     * @param ByActivityPageIntent 来源ActivityPage,如果null则使用栈顶的ActivityPage
     * @return 如果为true启动ActivityPage成功,否则创建ActivityPage失败
     */
    public boolean StartActivityPage(final Intent intent, ActivityPage ByActivityPageIntent) {
        // Off the main thread it only posts the request and reports true. On the main thread it
        // either brings back an existing page of the same component whose single-instance mode
        // accepts the new extras, calling OnReStart, or builds a new page by reflection and runs
        // its OnCreate. Returns false for a missing component name, for a refused single-instance
        // start from the top page, and for any exception while creating.
        if (intent == null) {
            return false;
        }
        if (!IsMainThread()) {
            UpdateInMainThread(0, intent, ByActivityPageIntent);
            return true;
        }
        String ClassName = intent.GetComponentName();
        if (ClassName == null) {
            return false;
        }
        // With no source given, the top page becomes the source; if it already is this component
        // and has single-instance mode on, nothing is started.
        if (ByActivityPageIntent == null) {
            ByActivityPageIntent = GetTopStackActivityPageForActivityPageControllerList();
            if (ByActivityPageIntent != null) {
                if (ClassName.equalsIgnoreCase(ByActivityPageIntent.ComponentName)) {
                    if (ByActivityPageIntent.GetEnableSingleCass()) {
                        return false;
                    }
                }
            }
        }
        ActivityPage activityPage;
        try {
            // Searches from the newest controller for a live page of the same component. A page
            // without single-instance mode, or one whose CanSingleCass rejects the new extras,
            // ends the search and a new instance is created.
            for (int Index = ActivityPageControllerList.size() - 1; Index >= 0; Index --) {
                ActivityPageController control = ActivityPageControllerList.get(Index);
                if (control != null) {
                    ActivityPage Page = control.ActivityPage;
                    if (Page != null && Page.Decor != null) {
                        Intent PageIntent = Page.GetIntent();
                        if (PageIntent != null && PageIntent.GetComponentName() != null
                                && ClassName.equalsIgnoreCase(PageIntent.GetComponentName())) {
                            if (!Page.GetEnableSingleCass()) {
                                break;
                            }
                            Bundle bundle = new Bundle(intent.Extras);
                            if (!Page.CanSingleCass(bundle) || !Page.GetEnableSingleCass() || !Page.IsAlive
                                    || Page.Decor == null) {
                                break;
                            }
                            // The reused page takes the new Intent in place of its old one and any
                            // pending finish is cancelled; if the controller had already been
                            // removed, Remove is called and a new instance is created instead.
                            PageIntent.Clear();
                            Page.SetIntent(intent);
                            bundle = intent.GetExtras();
                            control.CancelGoToFinish();
                            if (control.IsGoToFinish) {
                                //控制器已经完成销毁，无法重新使用
                                control.Remove();
                                break;
                            }
                            final int ChildCount = getChildCount();
                            for (int ChildIndex = ChildCount - 1; ChildIndex >= 0; ChildIndex --) {
                                View Child = getChildAt(ChildIndex);
                                // The page is brought back only when its root view is a child
                                // above index 0: made active, moved to the end of the stack,
                                // relinked to the source page or the base view, and animated open
                                // from its current reference.
                                if (Child == Page.Decor && ChildIndex > 0) {
                                    Page.IsActive = true;
                                    Page.Hide = false;
                                    Page.IsCanGoToBackStack = true;

                                    //把这个Activity放到最后
                                    ActivityPageController controller = MoveToTopStack(Page);
                                    controller.AllowMoveOthderForBottom = true;

                                    // Without a source the page covers the base view, so an old
                                    // BackStack link is dropped, and that old controller is
                                    // removed if it was already finishing.
                                    if (ByActivityPageIntent == null) {
                                        NotificationNotAllowMoveThisActivityPageController(null);
                                        controller.IsMoveBasic = true;
                                        if (controller.BackStack != null) {
                                            if (controller.BackStack.IsGoToFinish) {
                                                controller.BackStack.Remove();
                                            }
                                        }
                                        controller.BackStack = null;
                                    } else {
                                        ActivityPageController BackStack = GetActivityPageControllerByActivityPage(ByActivityPageIntent);
                                        if (BackStack != null) {
                                            controller.BackStack = BackStack;
                                            BackStack.Exit();
                                            NotificationNotAllowMoveThisActivityPageController(BackStack);
                                            BackStack.StopDrawer();
                                        }
                                    }

                                    controller.AllowMoveOthderForBottom = true;
                                    controller.Enter();
                                    controller.OpenDrawer();
                                    invalidate();
                                    Page.OnReStart(bundle);
                                    Page.Hide = false;
                                }
                            }
                            return true;
                        }
                    }
                }
            }
            // New instance: the named class needs a public no-argument constructor and must be an
            // ActivityPage, otherwise an exception reaches the catch and the call returns false.
            final Class<?> cls = Class.forName(ClassName);
            Constructor<?> constructor = cls.getConstructor();
            constructor.setAccessible(true);
            activityPage = (ActivityPage) constructor.newInstance();
            if (activityPage != null) {
                //使用反射调用私有方法初始化ActivityPage
                Method method = ActivityPage.class.getDeclaredMethod("InitActivityPage", ActivityPageManager.class);
                method.invoke(activityPage, this);

                //处理Intent
                activityPage.SetIntent(new Intent(intent));
                // The page keeps the Intent it was given and the component name, which later
                // lookups compare ignoring case; Hide is true only while OnCreate runs.
                activityPage.ComponentName = ClassName;
                activityPage.Hide = true;
                activityPage.IsActive = true;
                activityPage.OnCreate(new Bundle(intent.Extras));
                activityPage.Hide = false;
            }
            postInvalidate();
        } catch (Exception E) {
            Utils.showAlertMessage("StartActivityPage() Error : " + E.toString());
            return false;
        }
        return activityPage != null;
    }

    /**
     * 指定ActivityPage返回上一个ActivityPage
     *
     * @param activityPage
     */
    public void BackPreviousActivityPage(ActivityPage activityPage) {
        // Off the main thread the call is only posted. Otherwise the page is marked inactive and
        // hidden, gets OnStop, and the page it covers is made active before this one exits, so
        // that page becomes the top. The uncovered page then gets OnReStart with its own Intent's
        // extras, or an empty Bundle when it has no Intent. Beyond the two flags nothing happens
        // when the page has no controller or no root view.
        if (activityPage == null) {
            return;
        }
        if (!IsMainThread()) {
            UpdateInMainThread(1, activityPage);
            return;
        }
        activityPage.IsActive = false;
        activityPage.Hide = true;

        {
            ActivityPageController control = GetActivityPageControllerByActivityPage(activityPage);
            boolean Has = control != null;
            if (Has) {
                Has = activityPage.Decor != null;
            }
            ActivityPage StartingActivityPage = null;
            if (Has) {
                if (control.ActivityPage != null) {
                    control.ActivityPage.OnStop();
                }
                control.AllowMoveOthderForBottom = true;
                if (control.BackStack != null) {
                    control.BackStack.IsActive = true;
                } else {
                    control.IsMoveBasic = true;
                }
                if (control.BackStack != null) {
                    StartingActivityPage = control.BackStack.ActivityPage;
                }
                // GoToFinishForActivityPageController closes and removes once off-screen; the
                // other branch only closes, so StartActivityPage can later bring the same page
                // back.
                if (activityPage.IsBackToFinish()) {
                    GoToFinishForActivityPageController(control);
                } else {
                    control.Exit();
                    control.CloseDrawer();
                }
                invalidate();
                if (StartingActivityPage != null) {
                    Intent intent = StartingActivityPage.GetIntent();
                    final Bundle bundle;
                    if (intent != null) {
                        bundle = intent.Extras;
                    } else {
                        bundle = new Bundle();
                    }
                    StartingActivityPage.OnReStart(bundle);
                    StartingActivityPage.Hide = false;
                }
                postInvalidate();
            }
        }
    }

    /**
     * 直接退出一个Activity
     *
     * @param activityPage
     */
    public void FinishActivityPage(ActivityPage activityPage) {
        // Same steps as BackPreviousActivityPage, except that the page is marked Finished and a
        // missing root view does not skip the controller handling; IsBackToFinish still decides
        // whether the controller is removed after the close animation.
        if (activityPage == null) {
            return;
        }
        if (!IsMainThread()) {
            UpdateInMainThread(2, activityPage);
            return;
        }
        activityPage.IsActive = false;
        activityPage.Finished = true;

        {
            ActivityPage page = null;
            ActivityPageController control = GetActivityPageControllerByActivityPage(activityPage);
            if (control != null) {
                if (control.ActivityPage != null) {
                    control.ActivityPage.OnStop();
                }
                control.AllowMoveOthderForBottom = true;
                if (control.BackStack != null) {
                    control.BackStack.IsActive = true;
                } else {
                    control.IsMoveBasic = true;
                }
                if (control.BackStack != null) {
                    page = control.BackStack.ActivityPage;
                }
                if (activityPage.IsBackToFinish()) {
                    GoToFinishForActivityPageController(control);
                } else {
                    control.Exit();
                    control.CloseDrawer();
                }
                invalidate();
                if (page != null) {
                    Intent intent = page.GetIntent();
                    final Bundle bundle;
                    if (intent != null) {
                        bundle = intent.Extras;
                    } else {
                        bundle = new Bundle();
                    }
                    page.OnReStart(bundle);
                    page.Hide = false;
                }
            }
        }
        postInvalidate();
    }

    /**
     * 栈顶ActivityPage返回上一个ActivityPage
     */
    public void BackPreviousActivityPage() {
        BackPreviousActivityPage(GetTopStackActivityPageForActivityPageControllerList());
    }

    /**
     * 结束栈顶ActivityPage
     */
    public void FinishActivityPage() {
        FinishActivityPage(GetTopStackActivityPageForActivityPageControllerList());
    }

    /**
     * 是否有正在显示的ActivityPage
     */
    public boolean IsHasActivityPageShowing() {
        // True while any controller with a page is active.
        return GetTopStackActivityPageForActivityPageControllerList() != null;
    }

    /**
     * 检测上层是否为某个Activity
     *
     * @param activityPageClass 需要检测的Activity
     * @return 如果是返回true
     */
    public boolean IsTopStackActivityPage(Class<?> activityPageClass) {
        // Compares runtime class names ignoring case, not the stored ComponentName.
        if (activityPageClass == null) {
            return false;
        }
        ActivityPage TopStackActivityPage = GetTopStackActivityPageForActivityPageControllerList();
        if (TopStackActivityPage != null) {
            String ClassName = TopStackActivityPage.getClass().getName();
            String ActivityPageClassName = activityPageClass.getName();
            if (ClassName.equalsIgnoreCase(ActivityPageClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否具有指定ActivityPage
     *
     * @param activityPageClass 需要检测的ActivityPage Class
     * @return 如果存在返回true
     */
    public boolean IsHasActivityPage(Class<?> activityPageClass) {
        return  HasActivityPageForActivityPageControllerList(activityPageClass);
    }

    /**
     * Delivers the Intent to the first page, walking from the oldest controller, whose own Intent
     * names the same component ignoring case, then clears the Intent after that single delivery.
     * Off the main thread it is posted instead; without a match, or with a null or empty name,
     * nothing happens.
     */
    public void SendIntentAction(Intent intent) {
        if (intent == null) {
            return;
        }
        if (!IsMainThread()) {
            UpdateInMainThread(3, intent);
            return;
        }
        int Size = ActivityPageControllerList.size();
        String Name = intent.GetComponentName();
        if (Size > 0) {
            if (Name != null) {
                if (!Name.isEmpty()) {
                    for (int Index = 0; Index < Size; Index ++) {
                        ActivityPageController controller = ActivityPageControllerList.get(Index);
                        if (controller != null) {
                            ActivityPage activityPage = controller.ActivityPage;
                            if (activityPage != null) {
                                Intent ActivityPageIntent = activityPage.GetIntent();
                                if (ActivityPageIntent != null) {
                                    if (ActivityPageIntent.GetComponentName() != null) {
                                        if (Name.equalsIgnoreCase(ActivityPageIntent.GetComponentName())) {
                                            activityPage.OnIntentAction(intent);
                                            intent.Clear();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private ActivityPage GetCurrentActivityPage() {
        ActivityPageController controller = GetTopStackForActivityPageControllerList();
        if (controller == null) {
            return null;
        }
        if (controller.ActivityPage == null) {
            return null;
        }
        return controller.ActivityPage;
    }

    /**
     * Like IsTopStackActivityPage, comparing the top page's runtime class name with C's, ignoring
     * case.
     */
    public boolean IsCurrentActivityPageForClass(Class C) {
        if (C == null) {
            return false;
        }
        ActivityPageController controller = GetTopStackForActivityPageControllerList();
        if (controller == null) {
            return false;
        }
        if (controller.ActivityPage == null) {
            return false;
        }
        return  controller.ActivityPage.getClass().getName().equalsIgnoreCase(C.getName());
    }
    /**
     * Index of the page's root view among the children, searching from the top; 0 when it is
     * absent, the same as for child 0.
     */
    private int FindViewIndexByActivityPage(ActivityPage activityPage) {
        if (activityPage == null) {
            return 0;
        }
        final int ChildCount = getChildCount();
        for (int Index = ChildCount - 1; Index >= 0; Index --) {
            View Child = getChildAt(Index);
            if (Child == activityPage.Decor) {
                if (Index >= 0) {
                    return Index;
                }
            }
        }
        return 0;
    }

    /**
     * Searches ActivityPageList, newest first, for the page whose root view is this view;
     * onMeasure uses it to decide whether a lone child is the base view.
     */
    private ActivityPage FindActivityPageByView(View view) {
        int Size = ActivityPageList.size();
        for (int I = Size - 1; I >= 0; I --) {
            ActivityPage activityPage = ActivityPageList.get(I);
            if (activityPage.Decor != null) {
                if (activityPage.Decor == view) {
                    return activityPage;
                }
            }
        }
        return null;
    }

    /**
     * 卸载ActivityPageRootView并且从布局中删除
     *
     * @param Page
     */
    protected void DispatchRemoveActivityPage(ActivityPage Page) {
        // Tears a page down after its controller has left the stack: OnDestroy runs while the root
        // view is still attached, then the page's name, back-stack record and Intent are cleared
        // and the root view removed. Page.Decor must be non-null here.
        if (Page == null) {
            return;
        }
        Page.OnDestroy();
        Page.Decor.clearAnimation();
        Page.Decor.clearFocus();
        Page.ComponentName = null;
        Page.BackStackRecord.clear();
        Intent intent = Page.GetIntent();
        if (intent != null) {
            intent.Clear();
            Page.SetIntent(null);
        }
        // removeViewInLayout does not trigger layout itself, hence the requestLayout and
        // invalidate that follow.
        removeViewInLayout(Page.Decor);
        ActivityPageList.remove(Page);
        requestLayout();
        invalidate();
    }

    /**
     * Searches only inside child 0, and adopts that child as the base view when none has been set.
     */
    public View FindViewByIdInFirstLayout(int Id) {
        if (getChildCount() >= 1) {
            View view = getChildAt(0);
            if (view instanceof ViewGroup) {
                if (BasicView == null) {
                    BasicView = view;
                }
                return ((ViewGroup) view).findViewById(Id);
            }
        }
        return null;
    }

    /**
     * 加入一个View作为BasicView
     */
    public void AddBasicView(View view) {
        // Appends the view after any existing children, so if it is added after pages it draws
        // above them. It has no controller, so onLayout keeps its current left, which is 0 when it
        // is first added.
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
        addViewInLayout(view, -1, layoutParams);
        BasicView = view;
        requestLayout();
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        return super.addViewInLayout(child, index, params);
    }

    /**
     * 当一个按键被按下时分发给当前ActivityPage
     *
     * @param KeyCode  按键代码
     * @param KeyEvent 按键事件
     * @return 当前ActivityPage的处理结果
     */
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent KeyEvent) {
        // Returns false when no page is active, leaving the key unhandled.
        ActivityPage activityPage = GetCurrentActivityPage();
        if (activityPage != null) {
            return activityPage.OnKeyDown(KeyCode, KeyEvent);
        }
        return false;
    }

    /**
     * 捕获准备返回
     */
    public void onBackPressed() {
        // Nothing happens when no page is active; a ViewGroup receives no back press of its own,
        // so this runs only when something calls it.
        ActivityPage activityPage = GetCurrentActivityPage();
        if (activityPage != null) {
            activityPage.OnBackPressed();
        }
    }

    /**
     * Stores the insets for onMeasure and the band flag for onDraw, keeps onDraw enabled while
     * there is anything to draw, and requests a layout so children receive the new insets.
     */
    public void SetChildInsets(Object insets, boolean draw) {
        LastInsets = insets;
        DrawStatusBarBackground = draw;
        setWillNotDraw(!draw && getBackground() == null && ActivityPageDrawBackground == null);
        requestLayout();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        return super.fitSystemWindows(insets);
    }

    /**
     * Per-child state kept by this group: OnScreen, the visible fraction of a page written by
     * MoveActivityPageForTop, and TopViewOffsetX, the left edge of the page covering this view,
     * which drawChild uses to clip it.
     */
    public class LayoutParams extends ViewGroup.MarginLayoutParams {
        private static final int FLAG_IS_OPENED = 0x1;
        private static final int FLAG_IS_OPENING = 0x2;
        private static final int FLAG_IS_CLOSING = 0x4;
        float OnScreen;
        int TopViewOffsetX;

        public LayoutParams(int width, int height) {
            this(width, height, 0);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            final TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);

            a.recycle();
        }

        public LayoutParams(LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

    }
    /**
     * Applies the insets as relative padding when the view fits system windows and always returns
     * false, so _SetFitSystemWindows goes on to every direct child of the group.
     */
    private boolean _FitSystemWindows(View view, Rect insets) {
        if (ViewCompat.getFitsSystemWindows(view)) {
            view.setPaddingRelative(insets.left, insets.top, insets.right, insets.bottom);
        }
        return false;
    }

    private boolean _SetFitSystemWindows(ViewGroup group, Rect insets) {
        boolean Done = _FitSystemWindows(group, insets);
        if (!Done) {
            int Count = group.getChildCount();
            for (int I = 0; I < Count; I ++) {
                Done = _FitSystemWindows(group.getChildAt(I), insets);
                if (Done) {
                    return Done;
                }
            }
            return Done;
        }
        return Done;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidate();
    }

    /**
     * On API level R and above, reserves a strip EdgeSize wide and the measured height at the left
     * edge from system gestures, so edge drags reach this view; false clears the list instead.
     * Below R nothing is set.
     */
    private void SetEnableSystemGestureExclusionRects(final boolean Enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (SystemGestureExclusionRects == null) {
                SystemGestureExclusionRects = new ArrayList<>();
            } else {
                SystemGestureExclusionRects.clear();
            }
            if (Enable) {
                //左侧边缘不交给系统返回手势
                Rect rect = new Rect(0, 0, EdgeSize, getMeasuredHeight());
                SystemGestureExclusionRects.add(rect);
            }
            setSystemGestureExclusionRects(SystemGestureExclusionRects);
        }
    }

    /**
     * Only Height is used: the shadow color is built from the scrim's alpha and RGB, and the
     * corner radius, 60, is passed as the shape's left, top and right and as both offsets. That
     * yields a gradient 180 pixels wide and Height + 120 high, made even: 2340 gives 2460.
     */
    private void CreateLinearGradientShadow(int X, int Y, int Width, int Height) {
        // Masking and the unsigned shift isolate the alpha byte as a value from 0 to 255; it is
        // then put back together with the scrim's RGB unchanged.
        final int BaseAlpha = (ScrimColor & 0xff000000) >>> 24;
        int opacity = (int) (BaseAlpha * 1.0f);
        opacity = opacity << 24 | (ScrimColor & 0x00ffffff);
        int ShadowR = (int) DrawerRoundRectDefaultRadius;
        CreateLinearGradientShadow(ShadowR, ShadowR, ShadowR, Height, ShadowR, opacity, ShadowR, ShadowR, ShadowR);
    }

    /**
     * Grows the box by each offset on the side it points to, sums the edges into a width and a
     * height rounded up to even, and builds a horizontal gradient from transparent at x 0 to
     * ShadowColor at x Width, clamped beyond. A request of the cached size keeps the existing
     * gradient.
     */
    private void CreateLinearGradientShadow(int Left, int Top, int Right, int Bottom, int ShapeRadius, int ShadowColor, int ShadowRadius, int OffsetX, int OffsetY) {
        float RectLeft = Left;
        float RectTop = Top;
        float RectRight = Right;
        float RectBottom = Bottom;
        if (OffsetX < 0) {
            RectLeft += OffsetX;
        } else if (OffsetX > 0) {
            RectRight += OffsetX;
        }
        if (OffsetY < 0) {
            RectTop += OffsetY;
        } else if (OffsetY > 0) {
            RectBottom += OffsetY;
        }
        int Width = (int) (RectLeft + RectRight);
        if (Width % 2 != 0) {
            Width ++;
        }
        int Height = (int) (RectTop + RectBottom);
        if (Height % 2 != 0) {
            Height ++;
        }
        if (LinearGradientShadow != null && ShadowWidth == Width && ShadowHeight == Height) {
            return;
        }
        LinearGradientShadow = new LinearGradient(
                0, 0, Width, 0,
                new int[] {Color.TRANSPARENT, ShadowColor},
                null, Shader.TileMode.CLAMP);
        ShadowPaint.setShader(LinearGradientShadow);
        ShadowWidth = Width;
        ShadowHeight = Height;
    }

    /**
     * Moves the gradient's local matrix to the rectangle's origin so the ramp starts at OffsetX,
     * then draws the cached size with paint alpha Opacity scaling the shader. drawChild starts it
     * 60 pixels left of the page and clips at the page's left, so only the first 60 of 180 pixels
     * show, ramping from transparent to about a third of the shadow color's alpha at the page
     * edge.
     */
    private void DrawLinearGradientShadow(Canvas canvas, int OffsetX, int OffsetY, int Opacity) {
        if (LinearGradientShadow == null) {
            return;
        }
        if (ShadowPaint == null) {
            return;
        }
        float RectLeft = OffsetX;
        float RectTop = OffsetY;
        float RectRight = ShadowWidth + OffsetX;
        float RectBottom = ShadowHeight + OffsetY;
        if (Matrix == null) {
            Matrix = new Matrix();
        }
        Matrix.setTranslate(OffsetX, OffsetY);
        LinearGradientShadow.setLocalMatrix(Matrix);
        ShadowPaint.setShader(LinearGradientShadow);
        ShadowPaint.setColor(0xFF000000);
        ShadowPaint.setAlpha(Opacity);
        canvas.drawRect(RectLeft, RectTop, RectRight, RectBottom, ShadowPaint);
    }

    private boolean CheckDeviceHasNavigationBar(Context context) {
        if (context == null) {
            return false;
        }
        return CheckDeviceHasNavigationBar(context.getResources());
    }

    /**
     * Reads the platform's config_showNavigationBar flag; false when the resource is missing.
     */
    private boolean CheckDeviceHasNavigationBar(Resources resources) {
        if (resources == null) {
            return false;
        }
        int ResourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (ResourceId > 0) {
            return resources.getBoolean(ResourceId);
        } else {
            return false;
        }
    }

    /**
     * Platform navigation bar height in pixels, 0 when the resource is missing.
     */
    private int GetNavigationBarHeight(Resources resources) {
        if (resources == null) {
            return 0;
        }
        int NavigationBarHeight;
        int ResourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (ResourceId > 0) {
            NavigationBarHeight = resources.getDimensionPixelSize(ResourceId);
        } else {
            NavigationBarHeight = 0;
        }
        return NavigationBarHeight;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof LayoutParams
                ? new LayoutParams((LayoutParams) layoutParams)
                : layoutParams instanceof MarginLayoutParams
                ? new LayoutParams((MarginLayoutParams) layoutParams)
                : new LayoutParams(layoutParams);
    }

    /**
     * Only this class's LayoutParams pass, so children added with other params are converted
     * through generateLayoutParams; the casts in onMeasure, onLayout and the offset helpers rely
     * on that.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    /**
     * Stores into the child's LayoutParams, which must be this class's type.
     */
    private void SetViewOffset(View view, float Offset) {
        final LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (Offset != lp.OnScreen) {
            lp.OnScreen = Offset;
        }
    }

    private void SetTopViewOffsetX(View view, int Offset) {
        final LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (Offset != lp.TopViewOffsetX) {
            lp.TopViewOffsetX = Offset;
        }
    }

    /**
     * Left edge of the page covering this view, as last recorded by MoveActivityPage or
     * MoveActivityPageForBottom.
     */
    private int GetTopViewOffsetX(View view) {
        final LayoutParams lp = (LayoutParams) view.getLayoutParams();
        return lp.TopViewOffsetX;
    }

    /**
     * 搜索BasicView
     *
     * @return
     */
    private View FindBasicView() {
        // Falls back to child 0 without storing it, which can be a page's root view if no base
        // view was ever added.
        if (BasicView != null) {
            return BasicView;
        }
        View View = null;
        if (getChildCount() >= 1) {
            View = getChildAt(0);
        }
        return View;
    }

    /**
     * 捕获一个View作为BasicView
     *
     * @return
     */
    private boolean CaptureBasicView() {
        View CaptureView = FindBasicView();
        if (CaptureView != null) {
            if (BasicView != CaptureView) {
                BasicView = CaptureView;
            }
        }
        return BasicView != null;
    }

    /**
     * Raises the window-changed flags; drawChild clears WindowChanged the next time it draws the
     * base view.
     */
    private void ChangeWindow(int Offset) {
        WindowChanged = true;
        WindowChangedForBottomView = true;
        WindowChangedForDrawerView = true;
    }

    /**
     * Runs only when no OnApplyWindowInsetsListener is set, since the platform calls the listener
     * instead, and the constructor sets one when this view fits system windows. It records the bar
     * insets and raises the window-changed flags before a new layout and redraw.
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        if (windowInsets != null) {
            WindowInsetBottom = windowInsets.getSystemWindowInsetBottom();
            HasWindowInsetBottom = true;
            WindowInsetTop = windowInsets.getSystemWindowInsetTop();
            HasWindowInsetTop = true;
            ChangeWindow(getWidth());
            requestLayout();
            invalidate();
        } else {
            HasWindowInsetTop = false;
            HasWindowInsetBottom = false;
        }
        return super.onApplyWindowInsets(windowInsets);
    }

    @Override
    protected void onSizeChanged(int Width, int Height, int OldWidth, int OldHeight) {
        // 32% of the new width, rounded: a width of 1080 gives 346.
        PushingActivityPageOffsetSize = Math.round(Width * PushingActivityPageOffsetSizePercent);
        if (ActivityPageDrawBackground != null) {
            ActivityPageDrawBackground.ViewWidth = Width;
            ActivityPageDrawBackground.ViewHeight = Height;
        }
        // The shadow gradient is built when both dimensions change and the height grows, which
        // includes the first sizing from 0 × 0.
        if (Width != 0 && Height != 0) {
            if (Width != OldWidth && Height != OldHeight) {
                {
                    if (IsDrawDrawerShadow) {
                        if (Height > OldHeight) {
                            int ShadowR = 9;
                            CreateLinearGradientShadow(0, ShadowR, Width, Height);
                        }
                    }
                }
            }
        }
        if (Width != OldWidth) {
            ChangeWindow(Width);
        }
        // Refreshed on every size change so the exclusion strip follows the new height.
        SetEnableSystemGestureExclusionRects(true);
        super.onSizeChanged(Width, Height, OldWidth, OldHeight);
    }

    /**
     * 是否把Drawer边沿裁剪成圆角
     * @param isSet 是否进行裁剪
     * @param LeftTop 设置裁剪的圆角
     * @param RightTop 设置裁剪的圆角
     * @param RightBottom 设置裁剪的圆角
     * @param LeftBottom 设置裁剪的圆角
     */
    public void SetDrawerRoundRectRadius(boolean isSet, float LeftTop, float RightTop, float RightBottom, float LeftBottom) {
        // Each corner's value fills both its x and its y slot. drawChild applies the radii scaled
        // by the page's position and rebuilds the path only when a page's left edge changes.
        ClipByDrawerRoundRect = isSet;
        DrawerRoundRectRadius[0] = LeftTop;
        DrawerRoundRectRadius[1] = LeftTop;
        DrawerRoundRectRadius[2] = RightTop;
        DrawerRoundRectRadius[3] = RightTop;
        DrawerRoundRectRadius[4] = RightBottom;
        DrawerRoundRectRadius[5] = RightBottom;
        DrawerRoundRectRadius[6] = LeftBottom;
        DrawerRoundRectRadius[7] = LeftBottom;
        postInvalidate();
    }

    /**
     * 是否把Drawer边沿裁剪成圆角，只设置上方两个圆角
     * @param isSet 是否进行裁剪
     * @param Radius 设置裁剪的圆角
     */
    public void SetDrawerRoundRectRadius(boolean isSet, float Radius) {
        SetDrawerRoundRectRadius(isSet, Radius, Radius, 0, 0);
    }

    /**
     * Sets the radii without touching the clipping flag or redrawing.
     */
    private void SetDrawerRoundRectRadius(float LeftTop, float RightTop, float RightBottom, float LeftBottom) {
        DrawerRoundRectRadius[0] = LeftTop;
        DrawerRoundRectRadius[1] = LeftTop;
        DrawerRoundRectRadius[2] = RightTop;
        DrawerRoundRectRadius[3] = RightTop;
        DrawerRoundRectRadius[4] = RightBottom;
        DrawerRoundRectRadius[5] = RightBottom;
        DrawerRoundRectRadius[6] = LeftBottom;
        DrawerRoundRectRadius[7] = LeftBottom;
    }

    /**
     * Scales all eight base radii by Per into the array used for the path: Per 0.5 turns a radius
     * of 60 into 30.
     */
    private void SetFinalDrawerRoundRectRadius(float Per) {
        FinalDrawerRoundRectRadius[0] = DrawerRoundRectRadius[0] * Per;
        FinalDrawerRoundRectRadius[1] = DrawerRoundRectRadius[1] * Per;
        FinalDrawerRoundRectRadius[2] = DrawerRoundRectRadius[2] * Per;
        FinalDrawerRoundRectRadius[3] = DrawerRoundRectRadius[3] * Per;
        FinalDrawerRoundRectRadius[4] = DrawerRoundRectRadius[4] * Per;
        FinalDrawerRoundRectRadius[5] = DrawerRoundRectRadius[5] * Per;
        FinalDrawerRoundRectRadius[6] = DrawerRoundRectRadius[6] * Per;
        FinalDrawerRoundRectRadius[7] = DrawerRoundRectRadius[7] * Per;
    }

    /**
     * 是否绘画阴影
     * @param isSet 是否绘画阴影
     */
    public void SetDrawDrawerShadow(boolean isSet) {
        // Read in drawChild for each page and in onSizeChanged when the gradient would be built.
        IsDrawDrawerShadow = isSet;
    }

    /**
     * Paints under all children: the page background over the whole view, asking for another frame
     * when the painter says so, then the status bar drawable over the top inset of the stored
     * insets. Runs only while willNotDraw is off.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int Width = getWidth();
        final int Height = getHeight();
        if (ActivityPageDrawBackground != null) {
            int Save = canvas.save();
            canvas.clipRect(0, 0, Width, Height);
            boolean IsNeedUpdateDraw = ActivityPageDrawBackground.OnDrawPageBackground(canvas, 0, 0, Width, Height, DrawBackgroundPaint);
            canvas.restoreToCount(Save);
            if (IsNeedUpdateDraw) {
                postInvalidate();
            }
        }
        if (DrawStatusBarBackground) {
            if (StatusBarBackground != null) {
                final int Inset = LastInsets != null ? ((WindowInsets) LastInsets).getSystemWindowInsetTop() : 0;
                if (Inset > 0) {
                    StatusBarBackground.setBounds(0, 0, getWidth(), Inset);
                    StatusBarBackground.draw(canvas);
                }
            }
        }
    }

    /**
     * Draws one child with page decoration. The base view draws plainly; any other child at left >
     * 0 gets the scrim and edge shadow over the strip to its left and may be clipped to a rounded
     * shape. A child pushed left of 0 is clipped to the part not covered by the page above, and
     * every child gets the default fill and page background behind it.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long DrawingTime) {
        final int Width = getWidth();
        final int Height = getHeight();
        boolean IsBasicContent = FindBasicView() == child;
        int SaveCount = canvas.save();
        final int ViewLeft = child.getLeft();
        final int ViewTop = child.getTop();
        final int ViewRight = child.getRight();
        final int ViewBottom = child.getBottom();
        boolean result = false;
        if (IsBasicContent) {
            if (WindowChanged) {
                WindowChanged = false;
            }
        } else {
            if (ViewLeft > 0) {
                // Scrim strength falls as the page moves right: width 1080 and left 270 give 0.75,
                // so with the default scrim alpha of 153 the strip is drawn at alpha 114.
                final float ScrimOpacity = (float) (1 - (double) ViewLeft / (double) Width);
                final float clampedOpacity = Math.min(1f, Math.max(0, ScrimOpacity));
                final int BaseAlpha = (ScrimColor & 0xff000000) >>> 24;
                int opacity = (int) (BaseAlpha * clampedOpacity);
                opacity = opacity << 24 | (ScrimColor & 0x00ffffff);
                ScrimPaint.setColor(opacity);
                canvas.drawRect(0, 0, ViewLeft, Height, ScrimPaint);
            }

            // OffsetSizePer stays 1 while the left edge is within the left half and falls linearly
            // to 0 at the right edge: width 1080 and left 810 give 1 − 270/540 = 0.5, and a page
            // at 0 gets 0.
            float OffsetSizePer = 0;
            final int MaxWidth = Width;
            if (ViewLeft == 0) {
                OffsetSizePer = 0;
            } else if (ViewLeft <= MaxWidth) {
                float HalfWidth = ((float) MaxWidth * 0.5f);
                double Min = Math.max(0f, (float) ViewLeft - HalfWidth);
                double Max = MaxWidth - HalfWidth;
                OffsetSizePer = (float) (1 - (Min / Max));
            }

            if (IsDrawDrawerShadow) {
                int TopViewShadow = (int) DrawerRoundRectDefaultRadius;
                int Opacity = (int) Math.min(255f, Math.max(0, (255f * OffsetSizePer)));
                final int SaveT = canvas.save();
                canvas.clipRect(0, 0, ViewLeft, Height);
                DrawLinearGradientShadow(canvas, ViewLeft - TopViewShadow, -TopViewShadow, Opacity);
                canvas.restoreToCount(SaveT);
            }
            // The rounded path is rebuilt only when the left edge has changed since the last
            // build.
            if (ClipByDrawerRoundRect) {
                if (DrawerChanged != ViewLeft) {
                    DrawerChanged = ViewLeft;
                    if (DrawerRoundRectPath == null) {
                        DrawerRoundRectPath = new Path();
                    }
                    DrawerRoundRectPath.reset();
                    //靠近左边时逐渐缩小圆角
                    int TempOffsetSize = (int) (DrawerRoundRectRadius[0] + DrawerRoundRectRadius[2]) / 2;
                    if (ViewLeft < TempOffsetSize) {
                        float Per = (float) ((double) (TempOffsetSize - ViewLeft) / (double) TempOffsetSize);
                        OffsetSizePer -= Per;
                    }
                    int ClipSize = ViewLeft;
                    SetFinalDrawerRoundRectRadius(OffsetSizePer);
                    DrawerRoundRectPath.addRoundRect(new RectF(ClipSize, 0, Width, Height), FinalDrawerRoundRectRadius, Path.Direction.CW);
                }
                if (DrawerRoundRectPath != null) {
                    canvas.clipPath(DrawerRoundRectPath);
                }
            }
        }

        //裁剪被推到左侧的底部View
        if (ViewLeft < 0) {
            // TopViewOffsetX holds the left edge of the page above, so only the strip from this
            // view's left to that edge is drawn: with this view at -173 and the page above at 540,
            // x from -173 to 540.
            final int TopViewX = GetTopViewOffsetX(child);
            canvas.clipRect(ViewLeft, 0, TopViewX, Height);
        }

        // The fill covers the child's own bounds, so a page with transparent content still hides
        // what lies beneath it.
        if (ActivityPageDefaultBackgroundColor != 0) {
            DrawBackgroundPaint.setColor(ActivityPageDefaultBackgroundColor);
            canvas.drawRect(ViewLeft, ViewTop, ViewRight, ViewBottom, DrawBackgroundPaint);
        }
        // The painter draws in whole-view coordinates, clipped to this child's horizontal span, so
        // the backgrounds of neighbouring pages line up.
        if (ActivityPageDrawBackground != null) {
            int Save = canvas.save();
            canvas.clipRect(ViewLeft, 0, ViewRight, Height);
            boolean IsNeedUpdateDraw = ActivityPageDrawBackground.OnDrawPageBackground(canvas, 0, 0, Width, Height, DrawBackgroundPaint);
            canvas.restoreToCount(Save);
            if (IsNeedUpdateDraw) {
                postInvalidate();
            }
        }
        result = super.drawChild(canvas, child, DrawingTime);
        canvas.restoreToCount(SaveCount);
        return result;
    }

    /**
     * Keeps index order, so later children draw above earlier ones.
     */
    @Override
    protected int getChildDrawingOrder(int ChildCount, int DrawingPosition) {
        return super.getChildDrawingOrder(ChildCount, DrawingPosition);
    }

    /**
     * Every child is measured exactly to this view's size minus its margins. With stored insets
     * and fitsSystemWindows on this view, children that fit system windows receive the insets, and
     * the rest get them as margins: a 1080 × 2340 view with top inset 80 and bottom inset 120
     * measures such a child at 1080 × 2140.
     */
    @Override
    protected void onMeasure(int WidthMeasureSpec, int HeightMeasureSpec) {
        final int ModeWidth = MeasureSpec.getMode(WidthMeasureSpec);
        final int ModeHeight = MeasureSpec.getMode(HeightMeasureSpec);
        final int SizeWidth = MeasureSpec.getSize(WidthMeasureSpec);
        final int SizeHeight = MeasureSpec.getSize(HeightMeasureSpec);
        setMeasuredDimension(SizeWidth, SizeHeight);
        final boolean ApplyInsets = LastInsets != null && ViewCompat.getFitsSystemWindows(this);

        //处理BasicView
        int ChildCount = getChildCount();
        // A lone child that is not a page's root view becomes the base view; with no children
        // nothing is measured.
        if (ChildCount == 1) {
            View view = getChildAt(0);
            if (FindActivityPageByView(view) == null) {
                BasicView = view;
            }
        } else if (ChildCount <= 0) {
            return;
        }

        for (int I = 0; I < ChildCount; I ++) {
            final View child = getChildAt(I);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams LP = (LayoutParams) child.getLayoutParams();
            if (ApplyInsets) {
                if (ViewCompat.getFitsSystemWindows(child)) {
                    WindowInsets CopyLastInsets = (WindowInsets) LastInsets;
                    int ConsumedTop = 0;
                    CopyLastInsets = CopyLastInsets.replaceSystemWindowInsets(CopyLastInsets.getSystemWindowInsetLeft(), CopyLastInsets.getSystemWindowInsetTop() - ConsumedTop, CopyLastInsets.getSystemWindowInsetRight(), CopyLastInsets.getSystemWindowInsetBottom());
                    child.dispatchApplyWindowInsets(CopyLastInsets);
                } else {
                    WindowInsets CopyLastInsets = (WindowInsets) LastInsets;
                    int ConsumedTop = 0;
                    CopyLastInsets = CopyLastInsets.replaceSystemWindowInsets(CopyLastInsets.getSystemWindowInsetLeft(), CopyLastInsets.getSystemWindowInsetTop() - ConsumedTop, CopyLastInsets.getSystemWindowInsetRight(), CopyLastInsets.getSystemWindowInsetBottom());
                    LP.leftMargin = CopyLastInsets.getSystemWindowInsetLeft();
                    LP.topMargin = CopyLastInsets.getSystemWindowInsetTop();
                    LP.rightMargin = CopyLastInsets.getSystemWindowInsetRight();
                    LP.bottomMargin = CopyLastInsets.getSystemWindowInsetBottom();
                }
            }

            final int MatchedWidthSpec = MeasureSpec.makeMeasureSpec(SizeWidth
                    - LP.leftMargin - LP.rightMargin, MeasureSpec.EXACTLY);
            final int MatchedHeightSpec = MeasureSpec.makeMeasureSpec(SizeHeight
                    - LP.topMargin - LP.bottomMargin, MeasureSpec.EXACTLY);
            child.measure(MatchedWidthSpec, MatchedHeightSpec);
        }
    }

    /**
     * Pages start at the right edge and the base view at the left padding, then a page's
     * controller decides its real left.
     */
    @Override
    protected void onLayout(boolean Changed, int Left, int Top, int Right, int Bottom) {
        final int ParentLeft = getPaddingLeft();
        final int ParentRight = Right - Left - getPaddingRight();
        final int ParentTop = getPaddingTop();
        final int ParentBottom = getPaddingBottom();
        final int ChildCount = getChildCount();
        for (int I = 0; I < ChildCount; I ++) {
            final View child = getChildAt(I);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int ChildWidth = child.getMeasuredWidth();
            final int ChildHeight = child.getMeasuredHeight();
            // Making every child clickable lets it consume touches in its area, so they do not
            // fall through to views beneath it.
            child.setClickable(true);
            int ChildLeft = 0;
            int ChildTop = 0;
            if (BasicView != null && BasicView == child) {
                ChildLeft = lp.leftMargin + ParentLeft;
                ChildTop = lp.topMargin + ParentTop;
            } else {
                ChildLeft = lp.leftMargin + ParentRight;
                ChildTop = lp.topMargin + ParentTop;
            }
            ActivityPageController controller = GetActivityPageControllerByView(child);
            if (controller != null) {
                //114514 表示控制器尚未初始化位置
                if (controller.DrawerMoveReference != 114514 && controller.IsCreateInit) {
                    controller.SetWindowWidth(ChildWidth);
                    if (!controller.IsScrollFinished()) {
                        ChildLeft = (int) (controller.DrawerMoveReferencePercent * ParentRight);
                    } else {
                        ChildLeft = child.getLeft();
                    }
                } else {
                    controller.SetWindowWidth(ParentRight);
                    ChildLeft = ParentRight;
                    if (controller.IsActive) {
                        controller.MoveDrawerMoveReference(0);
                    }
                }
                controller.IsCreateInit = true;
            } else {
                // Views without a controller, the base view among them, keep their current left,
                // so a push offset from MoveActivityPage survives layout; the left computed from
                // margins above is not used for them.
                ChildLeft = child.getLeft();
            }
            child.layout(ChildLeft, ChildTop, ChildLeft + ChildWidth, ChildTop + ChildHeight);
        }
    }

    private void SetDragState(int State) {
        if (DragState != State) {
            DragState = State;
        }
    }

    /**
     * Steps every controller's Scroller, not just the top one's. For each one that moved and may
     * move the view below, the covered page, or the base view for a base-view mover, follows
     * NewTopViewX. Returns true while any controller is still moving.
     */
    private boolean ContinueSettling(boolean Continue) {
        boolean IsContinueSettling = false;
        int Width = getWidth();
        int Size = ActivityPageControllerList.size();
        for (int Index = Size - 1; Index >= 0; Index --) {
            ActivityPageController controller = ActivityPageControllerList.get(Index);
            if (controller != null) {
                if (controller.ContinueSettling(true)) {
                    IsContinueSettling = true;
                    if (controller.AllowMoveOthderForBottom) {
                        if (controller.BackStack != null) {
                            controller.BackStack.MoveActivityPageForBottom(controller.NewTopViewX, Width);
                        } else {
                            if (controller.IsMoveBasic) {
                                MoveActivityPage(BasicView, controller.NewTopViewX);
                            }
                        }
                    }
                }
            }
        }
        return IsContinueSettling;
    }

    /**
     * The platform calls this as part of drawing; invalidating while anything still settles
     * schedules the next frame, so the animations advance one step per frame until every Scroller
     * has stopped.
     */
    @Override
    public void computeScroll() {
        if (ContinueSettling(true)) {
            invalidate();
        }
    }

    /**
     * Pushes the base view left in step with the page above it: with width 1080, push size 346 and
     * the top page at left 540, PerOffset is 0.5 and the target left -173. Once the top page
     * reaches 0 and fully covers, a base view is moved out to left = width, while any other view
     * is made invisible instead. TopViewOffsetX records the top page's left so drawChild clips the
     * pushed view to its uncovered part.
     */
    private void MoveActivityPage(View BottomView, final int NewTopViewX) {
        if (BottomView != null) {
            int Width = getWidth();
            TopViewOffset = NewTopViewX;
            float PerOffset = (float) (1 - ((double) NewTopViewX / (double) Width));
            int BottomViewX = (int) (PushingActivityPageOffsetSize * PerOffset);
            int BottomViewNeedMoveX = -Math.max(0, Math.min(BottomViewX, PushingActivityPageOffsetSize));
            int ExitViewClampedDistanceY = BottomViewNeedMoveX - BottomView.getLeft();
            BottomView.offsetLeftAndRight(ExitViewClampedDistanceY);
            if (FindBasicView() != BottomView) {
                BottomView.setVisibility(NewTopViewX <= 0 ? INVISIBLE : VISIBLE);
            } else {
                if (NewTopViewX <= 0) {
                    BottomView.offsetLeftAndRight(Width - BottomView.getLeft());
                }
            }
            BottomViewOffset = BottomView.getLeft();
            SetTopViewOffsetX(BottomView, NewTopViewX);
            invalidate();
        } else {
            BottomViewOffset = 0;
        }
    }

    /**
     * With drag ranges on both axes, the squared distance is compared with the squared slop: slop
     * 8 and moves of 6 and 6 give 72 against 64, which passes. With one range only that axis is
     * checked, and with none the check fails.
     */
    private boolean CheckTouchSlop(View view, int ViewHorizontalDragRange, int ViewVerticalDragRange, float DistanceX, float DistanceY) {
        if (view == null) {
            return false;
        }
        boolean CheckX = ViewHorizontalDragRange > 0;
        boolean CheckY = ViewVerticalDragRange > 0;
        if (CheckX && CheckY) {
            float DragRange = DistanceX * DistanceX + DistanceY * DistanceY;
            float TouchSlopRange = TouchSlop * TouchSlop;
            return (DragRange > TouchSlopRange);
        } else if (CheckX) {
            return Math.abs(DistanceX) > TouchSlop;
        } else if (CheckY) {
            return Math.abs(DistanceY) > TouchSlop;
        }
        return false;
    }

    /**
     * Returns the topmost child containing the point, checking from the last child, with left and
     * top inclusive and right and bottom exclusive.
     */
    private View FindTopChildUnder(int X, int Y) {
        final int ChildCount = getChildCount();
        for (int I = ChildCount - 1; I >= 0; I --) {
            final View ChildAt = getChildAt(I);
            {
                if (X < ChildAt.getLeft()
                        || (X  >= ChildAt.getRight())
                        || (Y < ChildAt.getTop())
                        || (Y >= ChildAt.getBottom())) {
                    continue;
                }
            }
            return ChildAt;
        }
        return null;
    }

    /**
     * Half-open bounds test against the view's current position in this group's coordinates.
     */
    public boolean IsViewUnder(View view, int X, int Y) {
        if (view == null) {
            return false;
        }
        if (X < view.getLeft()
                || (X  >= view.getRight())
                || (Y < view.getTop())
                || (Y >= view.getBottom())) {
            return false;
        }
        return true;
    }

    /**
     * Same test as IsViewUnder.
     */
    public boolean IsTouchView(View view, int X, int Y) {
        if (view == null) {
            return false;
        }
        if (X < view.getLeft()
                || (X  >= view.getRight())
                || (Y < view.getTop())
                || (Y >= view.getBottom())) {
            return false;
        }
        return true;
    }

    /**
     * True only in the strip EdgeSize wide at the view's left edge: with the page at 0 and
     * EdgeSize 180, x from 0 to 179 within its height.
     */
    public boolean IsTouchViewEdge(View view, int X, int Y) {
        if (view == null) {
            return false;
        }
        if (X < view.getLeft()
                || (X  >= view.getLeft() + EdgeSize)
                || (Y < view.getTop())
                || (Y >= view.getBottom())) {
            return false;
        }
        return true;
    }

    /**
     * Records the request and passes it on to the parent as usual.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(final boolean Disallow) {
        DisallowInterceptTouchEvent = Disallow;
        super.requestDisallowInterceptTouchEvent(Disallow);
    }

    /**
     * True when the point lies on the edge strip of the controller's root view; false for a
     * missing controller, page or view.
     */
    private boolean IsTouch(ActivityPageController controller, int TouchX, int TouchY) {
        if (controller != null) {
            if (controller.ActivityPage != null) {
                if (controller.ActivityPage.Decor != null) {
                    return IsTouchViewEdge(controller.ActivityPage.Decor, TouchX, TouchY);
                }
            }
        }
        return false;
    }

    /**
     * Decides whether this group takes a gesture from its children. A down only records the start
     * and marks dragging when it lands on the top page's edge strip, but is never intercepted, so
     * children still receive it. A move is taken once it runs at least the touch slop
     * horizontally, further than vertically, with its start point on that strip: with slop 8, a
     * down at (20, 500) on a page at left 0 followed by (35, 503) gives 15 against 3 and is
     * intercepted.
     */
    private boolean ShouldInterceptTouchEvent(MotionEvent motionEvent) {
        final int ACTION = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        if (ACTION == MotionEvent.ACTION_DOWN) {
            // A down that carries edge flags is never intercepted.
            final int Edge = motionEvent.getEdgeFlags();
            if (Edge != 0) {
                return false;
            }
        }
        boolean IsIntercept = false;
        switch (ACTION) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ResetTouch();
                break;
            case MotionEvent.ACTION_DOWN: {
                ActivePointerId = motionEvent.getPointerId(0);
                TouchX = motionEvent.getX();
                TouchY = motionEvent.getY();

                IsIntercept = false;
                ActivePointerId = motionEvent.getPointerId(0);

                if (!IsIntercept) {
                    TouchX = motionEvent.getX();
                    DownX = TouchX;
                    TouchY = motionEvent.getY();
                    DownY = TouchY;
                }

                final ActivityPageController controller = GetTopStackForActivityPageControllerList();
                boolean IsTouchView = IsTouch(controller, (int) TouchX, (int) TouchY);
                if (IsTouchView) {
                    SetDragState(STATE_DRAGGING);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int PointerIndex = motionEvent.findPointerIndex(ActivePointerId);
                final float MoveX = motionEvent.getX(PointerIndex);
                final float MoveY = motionEvent.getY(PointerIndex);

                // TouchX and TouchY still hold the down point here unless an earlier move was
                // intercepted, so distances are measured from where the finger started.
                TouchDistanceX = MoveX - TouchX;
                TouchDistanceY = MoveY - TouchY;

                final int DistanceX = (int) Math.abs(MoveX - TouchX);
                final int DistanceY = (int) Math.abs(MoveY - TouchY);

                if (DistanceX < TouchSlop || (DistanceX <= DistanceY)) {
                    if (DistanceY >= TouchSlop) {
                        IsIntercept = false;
                        IsUnableToDrag = false;
                    }
                } else {
                    final int CurrentTempX = (int) TouchX;
                    final int CurrentTempY = (int) TouchY;

                    final ActivityPageController controller = GetTopStackForActivityPageControllerList();
                    boolean IsTouchView = IsTouch(controller, CurrentTempX, CurrentTempY);
                    if (IsTouchView) {
                        SetDragState(STATE_DRAGGING);
                        IsIntercept = true;
                    }
                }
                // On interception the reference moves to the current point, so ProcessTouchEvent
                // measures its first delta from here.
                if (IsIntercept) {
                    TouchX = MoveX;
                    TouchY = MoveY;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                SolvePointerUp(motionEvent);
                break;
            }
        }
        return false;
    }

    /**
     * When the active finger lifts, the other of the first two pointers takes over and becomes the
     * reference point, so the drag does not jump.
     */
    private void SolvePointerUp(MotionEvent motionEvent) {
        final int PointerIndexForLeave = motionEvent.getActionIndex();
        final int PointerIdForLeave = motionEvent.getPointerId(PointerIndexForLeave);
        if (ActivePointerId == PointerIdForLeave) {
            final int ResetPointerIndex = PointerIndexForLeave == 0 ? 1 : 0;
            ActivePointerId = motionEvent.getPointerId(ResetPointerIndex);
            TouchX = motionEvent.getX(ResetPointerIndex);
            TouchY = motionEvent.getY(ResetPointerIndex);
        }
    }

    private void ResetTouch() {
        IsUnableToDrag = false;
    }

    /**
     * 判断指定方向上是否可以Scroll
     */
    protected boolean CanScroll(View view, boolean CheckView, int DistanceY, int X, int Y) {
        // Hit-tests recursively from the topmost child, shifting the point by each group's scroll
        // offset and each child's position, and reports whether any view under the point, or the
        // view itself when CheckView is set, can scroll vertically in the direction opposite to
        // DistanceY.
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final int ScrollX = view.getScrollX();
            final int ScrollY = view.getScrollY();
            final int Count = group.getChildCount();
            for (int I = Count - 1; I >= 0; I --) {
                final View Child = group.getChildAt(I);
                if (X + ScrollX < Child.getLeft()
                        || (X + ScrollX >= Child.getRight())
                        || (Y + ScrollY < Child.getTop())
                        || (Y + ScrollY >= Child.getBottom())) {
                    continue;
                }
                if (CanScroll(Child, true, DistanceY, X + ScrollX - Child.getLeft(), Y + ScrollY - Child.getTop())) {
                    return true;
                }
            }
        }
        return CheckView &&view.canScrollVertically(-DistanceY);
    }

    /**
     * Interception is decided entirely by ShouldInterceptTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return ShouldInterceptTouchEvent(motionEvent);
    }

    /**
     * Drives the top page from the gesture once this group owns it: a down on the edge strip
     * starts a drag, each move shifts the page and the view it covers, and a release or lost
     * pointer settles the page open or sends it away.
     */
    private void ProcessTouchEvent(MotionEvent motionEvent) {
        final int ACTION = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        switch (ACTION) {
            case MotionEvent.ACTION_DOWN: {
                // A down on the top page's edge strip starts a drag and aborts that page's running
                // animation so the finger takes over.
                ActivePointerId = motionEvent.getPointerId(0);
                TouchX = motionEvent.getX();
                TouchY = motionEvent.getY();
                ActivityPageController controller = GetTopStackForActivityPageControllerList();
                boolean IsTouchView = IsTouch(controller, (int) TouchX, (int) TouchY);
                if (IsTouchView) {
                    SetDragState(STATE_DRAGGING);
                    if (!controller.Scroller.IsFinished()) {
                        controller.Scroller.AbortAnimation();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                final float NewX = motionEvent.getX(motionEvent.findPointerIndex(ActivePointerId));
                final float NewY = motionEvent.getY(motionEvent.findPointerIndex(ActivePointerId));
                ActivityPageController controller = GetTopStackForActivityPageControllerList();
                if (controller == null) {
                    TouchX = NewX;
                    TouchY = NewY;
                    break;
                }
                View CaptureView = null;
                if (controller.ActivityPage != null) {
                    CaptureView = controller.ActivityPage.Decor;
                }
                if (CaptureView == null) {
                    break;
                }
                // A finger still over the page lets ScrollActivityPage decide. A finger left of
                // the page reopens it when the page is less than 10% of the shorter side from the
                // left, and otherwise sends it back or finishes it; on a 1080 × 2340 view that
                // threshold is 108 pixels.
                if (IsTouchView(CaptureView, (int) TouchX, (int) TouchY)) {
                    controller.ScrollActivityPage();
                } else {
                    final int DrawerLeft = CaptureView.getLeft();
                    int Width = Math.round((getWidth()  < getHeight() ? getWidth() : getHeight()) * 0.1f);
                    if (DrawerLeft < Width) {
                        if (DrawerLeft != 0) {
                            controller.OpenDrawer();
                        }
                    } else {
                        if (DrawerLeft != getWidth()) {
                            final ActivityPage controlPage = controller.ActivityPage;
                            if (controlPage != null) {
                                if (controlPage.GetEnableSingleCass()) {
                                    BackPreviousActivityPage(controlPage);
                                } else {
                                    FinishActivityPage(controlPage);
                                }
                            }
                        }
                    }
                }
                TouchDirection = 0;
                DragState = STATE_IDLE;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int PointerIndex = motionEvent.findPointerIndex(ActivePointerId);
                ActivityPageController controller = GetTopStackForActivityPageControllerList();
                if (controller == null) {
                    final float NewX = motionEvent.getX(PointerIndex);
                    final float NewY = motionEvent.getY(PointerIndex);
                    TouchX = NewX;
                    TouchY = NewY;
                    break;
                }
                View CaptureView = null;
                if (controller.ActivityPage != null) {
                    CaptureView = controller.ActivityPage.Decor;
                }
                boolean IsTouch = false;
                //未拖动时查找按在边缘的手指
                if (DragState == STATE_IDLE) {
                    if (CaptureView != null) {
                        for (int I = 0; I < motionEvent.getPointerCount(); I ++) {
                            final int PointerId = motionEvent.getPointerId(I);
                            final int PointerIdIndex = motionEvent.findPointerIndex(PointerId);
                            float X = motionEvent.getX(PointerIdIndex);
                            float Y = motionEvent.getY(PointerIdIndex);
                            IsTouch = IsTouchViewEdge(CaptureView, (int) X, (int) Y);
                            if (IsTouch) {
                                ActivePointerId = PointerId;
                                PointerIndex = PointerIdIndex;
                                TouchX = X;
                                TouchY = Y;
                                SetDragState(STATE_DRAGGING);
                                break;
                            }
                        }
                    }
                }
                // The delta is taken against the stored position of the active pointer, which may
                // just have switched to a finger found on the edge strip.
                final float NewX = motionEvent.getX(PointerIndex);
                final float NewY = motionEvent.getY(PointerIndex);
                TouchDistanceX = NewX - TouchX;
                TouchDistanceY = NewY - TouchY;

                // The direction sign is updated only while dragging, and only when the pointer at
                // the event's action index is the active one.
                if (motionEvent.getPointerId(motionEvent.getActionIndex()) == ActivePointerId) {
                    if (DragState == STATE_DRAGGING) {
                        if (NewX < TouchX) {
                            TouchDirection = -1;
                        } else if (NewX > TouchX) {
                            TouchDirection = 1;
                        } else {
                            TouchDirection = 0;
                        }
                    }
                }
                if (CaptureView == null) {
                    break;
                }
                // While dragging, a running animation is stopped so the reference matches the
                // page's current left, other pages covering this one stop moving it, and the
                // reference moves by this event's delta, clamped between 0 and the width; the
                // covered page or the base view then follows.
                if (DragState == STATE_DRAGGING) {
                    if (controller != null) {
                        if (!controller.IsScrollFinished()) {
                            controller.StopDrawer();
                        }
                        NotificationNotAllowMoveThisActivityPageController(controller);
                        controller.MoveDrawerMoveReference(TouchDistanceX);
                        if (controller.AllowMoveOthderForBottom) {
                            if (controller.BackStack != null) {
                                controller.BackStack.MoveActivityPageForBottom(controller.NewTopViewX, getWidth());
                            } else {
                                MoveActivityPage(BasicView, controller.NewTopViewX);
                            }
                        }
                        postInvalidate();
                    }
                }
                TouchX = NewX;
                TouchY = NewY;
                break;
            }
            // When the active finger lifts, the other of the first two pointers takes over and
            // dragging stops unless it is on the edge strip; any remaining finger on the strip can
            // still take over, and when none does the page settles by its position.
            case MotionEvent.ACTION_POINTER_UP: {
                ActivityPageController controller = GetTopStackForActivityPageControllerList();
                if (controller == null) {
                    break;
                }
                View CaptureView = null;
                if (controller.ActivityPage != null) {
                    CaptureView = controller.ActivityPage.Decor;
                }
                if (CaptureView == null) {
                    break;
                }
                final int PointerIndexForLeave = motionEvent.getActionIndex();
                final int PointerIdForLeave = motionEvent.getPointerId(PointerIndexForLeave);
                if (ActivePointerId == PointerIdForLeave) {
                    final int ResetPointerIndex = PointerIndexForLeave == 0 ? 1 : 0;
                    ActivePointerId = motionEvent.getPointerId(ResetPointerIndex);
                    TouchX = motionEvent.getX(ResetPointerIndex);
                    TouchY = motionEvent.getY(ResetPointerIndex);
                    if (!IsTouchViewEdge(CaptureView, (int) TouchX, (int) TouchY)) {
                        DragState = STATE_IDLE;
                    }
                }
                //查找剩余手指中按在边缘的一个继续拖动
                boolean IsTouch = false;
                int PointerCount = motionEvent.getPointerCount();
                for (int I = 0; I < PointerCount; I ++) {
                    if (PointerIndexForLeave != I) {
                        final int PointerId = motionEvent.getPointerId(I);
                        final int PointerIdIndex = motionEvent.findPointerIndex(PointerId);
                        float X = motionEvent.getX(PointerIdIndex);
                        float Y = motionEvent.getY(PointerIdIndex);
                        IsTouch = IsTouchViewEdge(CaptureView, (int) X, (int) Y);
                        if (IsTouch) {
                            ActivePointerId = PointerId;
                            TouchX = X;
                            TouchY = Y;
                            SetDragState(STATE_DRAGGING);
                            break;
                        }
                    }
                }
                if (!IsTouch) {
                    controller.ScrollActivityPage();
                }
                break;
            }
        }
    }

    /**
     * Always returns true, so after a down this group keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        ProcessTouchEvent(motionEvent);
        return true;
    }

    public void SetAnimationDuration(int Duration) {
        AnimationDuration = Duration;
    }

    /**
     * 设置Activity弹出窗口的蒙板颜色
     * @param Color 颜色
     */
    public void SetScrimColor(int Color) {
        // The alpha byte sets the strongest scrim, approached as a page's left nears 0; alpha and
        // RGB also colour the edge shadow, but only when its gradient is next built in
        // onSizeChanged.
        ScrimColor = Color;
        postInvalidate();
    }

    /**
     * 设置状态栏背景颜色
     * @param Color 颜色
     */
    public void SetStatusBarBackgroundColor(int Color) {
        // Wraps the color in a ColorDrawable and goes through the Drawable overload.
        ColorDrawable StatusBarBackgroundDrawable = new ColorDrawable(Color);
        SetStatusBarBackgroundColor(StatusBarBackgroundDrawable);
    }

    /**
     * 设置状态栏背景图
     *
     * @param drawable 图片Drawable。如果是Color则必须使用new ColorDrawable(Color)
     */
    public void SetStatusBarBackgroundColor(Drawable drawable) {
        // Drawn over the top inset in onDraw only while DrawStatusBarBackground is on and the
        // stored insets have a top inset.
        StatusBarBackground = drawable;
        setWillNotDraw(StatusBarBackground == null);
        postInvalidate();
    }

    /**
     * 返回状态栏背景
     */
    public Drawable GetStatusBarBackground() {
        return StatusBarBackground;
    }

    public int GetEdgeSize() {
        return EdgeSize;
    }

    public int GetNavigationBarHeight() {
        return NavigationBarHeight;
    }

    /**
     * Returns early when neither flag changes, skipping a needless layout and redraw.
     */
    public void DrawFitSystemWindow(final boolean drawStatusBar, final boolean drawNavigation) {
        if (DrawStatusBarBackground == drawStatusBar && DrawNavigationBarBackground == drawNavigation) {
            return;
        }
        DrawStatusBarBackground = drawStatusBar;
        DrawNavigationBarBackground = drawNavigation;
        requestLayout();
        postInvalidate();
    }

    public void SetAlwaysDrawNavigationBarBackground(final boolean drawNavigation) {
        if (AlwaysDrawNavigationBarBackground == drawNavigation) {
            return;
        }
        AlwaysDrawNavigationBarBackground = drawNavigation;
        requestLayout();
        postInvalidate();
    }

    /**
     * 按状态栏和导航栏高度设置View的Margin与Padding
     *
     * @param view                          设置的View
     * @param DrawInStatusBarBackground     顶部Padding为状态栏高度
     * @param DrawInNavigationBarBackground 底部Padding为导航栏高度
     * @param DrawFitStatusBar              顶部Margin为状态栏高度
     * @param DrawFitNavigationBar          底部Margin为导航栏高度
     */
    public void SetViewDrawSystemWindows(View view,
                                         final boolean DrawInStatusBarBackground,
                                         final boolean DrawInNavigationBarBackground,
                                         final boolean DrawFitStatusBar,
                                         final boolean DrawFitNavigationBar) {
        // The view must carry this class's LayoutParams for the cast to work. Margins and top and
        // bottom padding are replaced, not added to: with a 72-pixel status bar and
        // DrawInStatusBarBackground on, top padding becomes 72 whatever it was, while left and
        // right padding stay. Nothing here requests a layout, so the margins take effect at the
        // next pass.
        if (view != null) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.topMargin = DrawFitStatusBar ? StatusBarHeight : 0;
            params.bottomMargin = DrawFitNavigationBar ? NavigationBarHeight : 0;
            int Left = view.getPaddingLeft();
            int Top = view.getPaddingTop();
            int Right = view.getPaddingRight();
            int Bottom = view.getPaddingBottom();
            if (DrawInStatusBarBackground) {
                Top = StatusBarHeight;
            } else {
                Top = 0;
            }
            if (DrawInNavigationBarBackground) {
                Bottom = NavigationBarHeight;
            } else {
                Bottom = 0;
            }
            view.setPadding(Left, Top, Right, Bottom);
        }
    }

    private float DrawerElevation;

    /**
     * 控制单个ActivityPage的移动与动画
     */
    class ActivityPageController {
        /**
         * A controller holds one page's position as DrawerMoveReference, a left edge from 0, fully
         * open, to the page width, fully closed, and routes every move through
         * MoveDrawerMoveReference, which also places the root view. These constants are the values
         * written to DrawerState: Opening or Closing when an animation starts, Opened or Closed
         * when SetDrawerViewMoveX sees the page reach an end.
         */
        private static final int Drawer_State_IDLE = 0;
        private static final int Drawer_State_Opened = 1;
        private static final int Drawer_State_Opening = 2;
        private static final int Drawer_State_Closed = 3;
        private static final int Drawer_State_Closing = 4;
        /**
         * Share of the width a covered page is pushed left; MoveActivityPageForBottom applies it
         * with truncation, so 1080 gives 345 where the manager's rounding gives 346.
         */
        public static final float PushingActivityPageOffsetSizePercent = 0.32f;
        private int DrawerState;
        /**
         * Built over the manager's shared spring; OpenDrawer and CloseDrawer start it, and the
         * manager's ContinueSettling steps it once per frame.
         */
        public Scroller Scroller;
        /**
         * Controller of the page this one covers and pushes aside; null when it covers the base
         * view or has been unlinked.
         */
        public ActivityPageController BackStack;
        public ActivityPage ActivityPage;
        public final int Mode_AnimationComplete = 0;
        public final int Mode_AnimationToHide = Mode_AnimationComplete + 1;
        public final int Mode_AnimationToShow = Mode_AnimationComplete + 2;
        public int AnimationMode = Mode_AnimationComplete;
        public final int Type_NoAnimation = 0;
        public final int Type_TopAnimation = Type_NoAnimation + 1;
        public final int Type_BottomAnimation = Type_NoAnimation + 2;
        /**
         * Type_TopAnimation while OpenDrawer or CloseDrawer runs; reset to Type_NoAnimation when
         * the Scroller stops or StopDrawer is called.
         */
        public int AnimationType = Type_NoAnimation;
        public boolean IsAnimationRunning = false;
        /**
         * Set by GoToFinish; MoveDrawerMoveReference removes the controller once the reference
         * reaches the width.
         */
        public boolean IsGoToFinish = false;
        /**
         * Set after the first onLayout that places this page.
         */
        public boolean IsCreateInit = false;
        /**
         * Set once the controller has been removed, after which CancelGoToFinish can no longer
         * undo the finish.
         */
        public boolean IsFinish = false;
        /**
         * Only active controllers count as the top page.
         */
        public boolean IsActive = false;
        public boolean IsAlive = false;
        /**
         * Whether this page's motion moves the view it covers; cleared for older pages when a
         * newer page takes over the same view.
         */
        public boolean AllowMoveOthderForBottom = false;
        /**
         * Marks a page that covers the base view, which then follows its motion.
         */
        public boolean IsMoveBasic = false;
        /**
         * Left edge of the page after its last move; the covered view follows this value.
         */
        public int NewTopViewX = 0;
        /**
         * Pixels this page is pushed when it is covered; computed from the width on first use and
         * kept afterwards.
         */
        public int PushingActivityPageOffsetSize = 0;
        //114514 表示尚未初始化位置
        public int DrawerMoveReference = 114514;
        /**
         * Reference divided by the width, 1 for fully closed; onLayout uses it to re-place a page
         * in mid-animation.
         */
        public float DrawerMoveReferencePercent = 1;
        /**
         * Fallback width set by CreateContentView and onLayout before the root view has a width of
         * its own.
         */
        public int WindowWidth = 0;
        int MoveTopViewForBottomX = 0;
        public ActivityPageController() {
            Scroller = new Scroller(SpringAnimation);
        }
        /**
         * A controller for a page starts active and alive but not yet linked to anything it
         * covers.
         */
        public ActivityPageController(ActivityPage activityPage) {
            Scroller = new Scroller(SpringAnimation);
            ActivityPage = activityPage;
            IsActive = true;
            IsAlive = true;
        }
        public void SetWindowWidth(int Width) {
            WindowWidth = Width;
        }

        /**
         * Uses the root view's width once it is laid out and WindowWidth before that, so clamping
         * already works for a page that has not been laid out.
         */
        public int GetWindowWidth() {
            int ViewWidth = getWidth();
            if (ViewWidth > 0) {
                return ViewWidth;
            }
            return WindowWidth;
        }

        /**
         * Makes the controller count as the top page again and lets it move the view it covers.
         */
        public void Enter() {
            IsActive = true;
            IsAlive = true;
            AllowMoveOthderForBottom = true;
        }

        /**
         * Removes it from the active set only; its view stays where it is.
         */
        public void Exit() {
            IsActive = false;
        }

        /**
         * Inside this class getWidth means the page root view's width, 0 when there is none, not
         * the manager's; getHeight, which this class does not define, still reaches the manager.
         */
        public int getWidth() {
            if (ActivityPage != null) {
                if (ActivityPage.Decor != null) {
                    return ActivityPage.Decor.getWidth();
                }
            }
            return 0;
        }

        public View GetView() {
            if (ActivityPage != null) {
                if (ActivityPage.Decor != null) {
                    return ActivityPage.Decor;
                }
            }
            return null;
        }

        /**
         * When ComputeScrollOffset reports progress, the reference moves by the gap between the
         * Scroller's current X and itself: reference 800 with the Scroller at 650 moves by -150.
         * Otherwise the controller stops counting as animating, so MoveActivityPageForBottom may
         * move it again.
         */
        public boolean ContinueSettling(boolean Continue) {
            if (ActivityPage == null) {
                return false;
            }
            View view = ActivityPage.Decor;
            if (view != null && Scroller.ComputeScrollOffset()) {
                final int ClampedX = Scroller.GetCurrentX();
                final int OldLeft = DrawerMoveReference;
                final int DistanceX = ClampedX - OldLeft;
                MoveDrawerMoveReference(DistanceX);
                return true;
            }
            AnimationType = Type_NoAnimation;
            return false;
        }

        /**
         * Width used for clamping, never negative.
         */
        public int GetDrawerMoveReferenceMaxSize() {
            int Size = GetWindowWidth();
            return Math.max(0, Size);
        }

        public int ClampPositionForDrawerMoveReference() {
            return ClampPositionForDrawerMoveReference(DrawerMoveReference);
        }

        /**
         * Clamps to 0..width: with width 1080, -20 gives 0 and 1200 gives 1080.
         */
        public int ClampPositionForDrawerMoveReference(int MoveReference) {
            int Size = GetDrawerMoveReferenceMaxSize();
            final int ClampedY = Math.max(0, Math.min(MoveReference, Size));
            return ClampedY;
        }

        /**
         * Rounds the distance, adds it to the reference, clamps to 0..width and offsets the root
         * view by exactly the gap to that value. With reference 500, a move of 37.6 and width
         * 1080, the reference becomes 538 and the percent about 0.498. A controller marked by
         * GoToFinish is removed from the stack the moment the reference reaches the width.
         */
        public void MoveDrawerMoveReference(float MoveDistance) {
            int Distance = Math.round(MoveDistance);
            int MoveReference = DrawerMoveReference + Distance;
            int Size = GetDrawerMoveReferenceMaxSize();
            final int Clamped = Math.max(0, Math.min(MoveReference, Size));
            DrawerMoveReference = Clamped;
            DrawerMoveReferencePercent = (float) DrawerMoveReference / (float) Size;
            final int DrawerMove = DrawerMoveReference;
            View DrawerView = null;
            if (ActivityPage != null) {
                DrawerView = ActivityPage.Decor;
            }
            if (DrawerView != null) {
                final int NewX = DrawerMove;
                final int DrawerViewMoveDistanceX = NewX - DrawerView.getLeft();
                DrawerView.offsetLeftAndRight(DrawerViewMoveDistanceX);
                SetDrawerViewMoveX(NewX);
            }
            //关闭完成后移除
            if (IsGoToFinish) {
                if (DrawerMoveReference >= Size) {
                    IsAlive = false;
                    IsFinish = true;
                    IsActive = false;
                    AllowMoveOthderForBottom = false;
                    Remove();
                }
            }
        }

        /**
         * Reads the root view's current left rather than MoveX: at or left of 0 the page counts as
         * opened, at or beyond the page width as closed, and in between the state stays unchanged.
         * A fully closed page is made invisible.
         */
        private void SetDrawerViewMoveX(int MoveX) {
            View DrawerView = null;
            if (ActivityPage != null) {
                DrawerView = ActivityPage.Decor;
            }
            if (DrawerView == null) {
                return;
            }
            DrawerView.getWidth();
            int Width = getWidth();

            final int DrawerLeft = DrawerView.getLeft();
            if (DrawerLeft <= 0) {
                DrawerState = Drawer_State_Opened;
            } else if (DrawerLeft  >= Width) {
                DrawerState = Drawer_State_Closed;
            }
            NewTopViewX = DrawerView.getLeft();
            TopViewOffset = NewTopViewX;
            DrawerView.setVisibility(NewTopViewX < Width ? VISIBLE : INVISIBLE);
        }

        /**
         * 移动View
         *
         * @param MoveDistanceX 移动的距离
         */
        public void MoveActivityPageForTop(float MoveDistanceX) {
            // Offsets the root view by a distance truncated to int, clamping the result to
            // 0..width only for nonzero distances, and records the new left and the visible
            // fraction: left 270 on a 1080 page gives OnScreen 0.75. It works on the view directly
            // and leaves DrawerMoveReference untouched.
            View TopView = null;
            if (ActivityPage != null) {
                TopView = ActivityPage.Decor;
            }
            if (TopView == null) {
                return;
            }
            final int DistanceX = (int) MoveDistanceX;
            int NeedMoveX = TopView.getLeft() + DistanceX;
            {
                final int Width = getWidth();
                {
                    final int ClampedX = NeedMoveX;
                    final int OldLeft = TopView.getLeft();
                    final int ClampedDistanceX;

                    if (DistanceX != 0) {
                        NeedMoveX = Math.max(0, Math.min(ClampedX, Width));
                    }
                    ClampedDistanceX = NeedMoveX - OldLeft;
                    TopView.offsetLeftAndRight(ClampedDistanceX);
                    NewTopViewX = TopView.getLeft();
                    TopViewOffset = NewTopViewX;
                    float Offset = ((float) Width - NewTopViewX) / (float) Width;
                    SetViewOffset(TopView, Offset);
                    TopView.setVisibility(NewTopViewX >= Width ? INVISIBLE : VISIBLE);
                }
            }
        }

        /**
         * Called on the covered page's controller with the top page's left, and does nothing while
         * this page runs its own open or close animation. With width 1080, push size 345 and the
         * top page at 270, PerOffset is 0.75, the target 258, and this page moves to left -258.
         * When the top page has fully closed or this page is back at 0, its reference resets to 0,
         * so it counts as fully open again.
         */
        private void MoveActivityPageForBottom(final int NewTopViewX, final int Width) {
            MoveTopViewForBottomX = NewTopViewX;
            if (AnimationType != Type_NoAnimation) {
                return;
            }
            if (ActivityPage == null) {
                return;
            }
            if (ActivityPage.Decor == null) {
                return;
            }
            if (PushingActivityPageOffsetSize == 0) {
                PushingActivityPageOffsetSize = (int) (Width * PushingActivityPageOffsetSizePercent);
            }
            {
                View BottomView = ActivityPage.Decor;
                if (BottomView != null) {
                    float PerOffset = (float) (1 - ((double) NewTopViewX / (double) Width));
                    int BottomViewX = (int) (PushingActivityPageOffsetSize * PerOffset);
                    int BottomViewNeedMoveX = -Math.max(0, Math.min(BottomViewX, PushingActivityPageOffsetSize));
                    int ExitViewClampedDistanceY = BottomViewNeedMoveX - BottomView.getLeft();
                    BottomView.offsetLeftAndRight(ExitViewClampedDistanceY);
                    BottomView.setVisibility(NewTopViewX > 0 ? VISIBLE : INVISIBLE);
                    {
                        int X = BottomView.getLeft();
                        if (X == 0 || NewTopViewX >= Width) {
                            DrawerMoveReference = 0;
                        }
                    }
                    SetTopViewOffsetX(BottomView, NewTopViewX);
                }
            }
        }

        /**
         * 根据位置和滑动方向滑开或收回Drawer
         */
        private void ScrollDrawer() {
            // Chooses open or close from position and last direction, with Width as half the page
            // width. On a 1080 page the half is 540: to its left the page opens below 135 or when
            // moving left and closes otherwise; from 540 on it closes beyond 900 or when moving
            // right and opens otherwise. The animation starts at the view's left, not at
            // DrawerMoveReference.
            View TopView = GetView();
            if (TopView == null) {
                return;
            }
            if (Scroller != null) {
                final int Duration = AnimationDuration;
                final int DrawerLeft;
                final int ScrollDistance;
                {
                    final int Width = getWidth() / 2;
                    if (TopView.getLeft() < Width) {
                        if (TopView.getLeft() < (Width / 2) - (Width / 4)
                                || (TouchDirection == -1)) {
                            DrawerLeft = TopView.getLeft();
                            ScrollDistance = -DrawerLeft;
                            DrawerState = Drawer_State_Opening;
                        } else {
                            DrawerLeft = TopView.getLeft();
                            ScrollDistance = getWidth() - DrawerLeft;
                            DrawerState = Drawer_State_Closing;
                        }
                    } else {
                        if (TopView.getLeft() > (Width / 2) + Width + (Width / 6)
                                || (TouchDirection == 1)) {
                            DrawerLeft = TopView.getLeft();
                            ScrollDistance = getWidth() - DrawerLeft;
                            DrawerState = Drawer_State_Closing;
                        } else {
                            DrawerLeft = TopView.getLeft();
                            ScrollDistance = -DrawerLeft;
                            DrawerState = Drawer_State_Opening;
                        }
                    }
                }
                Scroller.SetFrameRate(AnimationUtils.RefreshRate);
                Scroller.StartScroll(DrawerLeft, 0, ScrollDistance, 0, Duration);
            }
        }

        public boolean IsScrollFinished() {
            if (Scroller != null) {
                return Scroller.IsFinished();
            }
            return true;
        }

        /**
         * 停止Drawer
         */
        public void StopDrawer() {
            // Only when an animation was running are the scroller coordinates zeroed and the
            // reference set to the page's current left, clamped. The view itself is not moved
            // here, so the next MoveDrawerMoveReference offsets from where the page is.
            if (Scroller != null) {
                if (!Scroller.IsFinished()) {
                    Scroller.AbortAnimation();
                    Scroller.CurrentX = 0;
                    Scroller.StartX = 0;
                    Scroller.FinalX = 0;
                    View view = GetView();
                    DrawerMoveReference = ClampPositionForDrawerMoveReference(view != null ? view.getLeft() : DrawerMoveReference);
                    DrawerMoveReferencePercent = GetDrawerMoveReferenceMaxSize() > 0 ? (float) DrawerMoveReference / (float) GetDrawerMoveReferenceMaxSize() : 0;
                }
            }
            AnimationType = Type_NoAnimation;
        }

        /**
         * 打开Drawer
         */
        public void OpenDrawer() {
            // Restarts the animation from DrawerMoveReference to 0, not from the view's left, so
            // callers set the reference first; AnimationType then marks the page as animating,
            // which keeps MoveActivityPageForBottom from moving it.
            View view = GetView();
            if (view == null) {
                return;
            }
            if (Scroller != null) {
                if (!Scroller.IsFinished()) {
                    Scroller.AbortAnimation();
                }
                AnimationType = Type_TopAnimation;
                final int Duration = AnimationDuration;
                final int DrawerLeft;
                final int ScrollDistance;
                final int Width = view.getWidth();
                {
                    DrawerLeft = DrawerMoveReference;
                    ScrollDistance = -DrawerLeft;
                }
                DrawerState = Drawer_State_Opening;
                Scroller.SetFrameRate(AnimationUtils.RefreshRate);
                Scroller.StartScroll(DrawerLeft, 0, ScrollDistance, 0, Duration);
            }
        }

        /**
         * 关闭Drawer
         */
        public void CloseDrawer() {
            // Animates from the reference to the root view's width: reference 200 on a 1080 page
            // travels +880. After GoToFinish, reaching that width removes the controller.
            View view = GetView();
            if (view == null) {
                return;
            }
            if (Scroller != null) {
                if (!Scroller.IsFinished()) {
                    Scroller.AbortAnimation();
                }
                AnimationType = Type_TopAnimation;
                final int Duration = AnimationDuration;
                final int DrawerLeft;
                final int ScrollDistance;
                {
                    DrawerLeft = DrawerMoveReference;
                    ScrollDistance = view.getWidth() - DrawerLeft;
                }
                DrawerState = Drawer_State_Closing;
                Scroller.SetFrameRate(AnimationUtils.RefreshRate);
                Scroller.StartScroll(DrawerLeft, 0, ScrollDistance, 0, Duration);
            }
        }

        /**
         * 松手后根据位置打开或关闭ActivityPage
         */
        public void ScrollActivityPage() {
            // The threshold is 10% of the smaller of the page width and the manager height. At or
            // beyond it, unless the last move was leftward, the page leaves when it is past the
            // threshold or was moving right and is not already fully closed; otherwise a page not
            // at 0 reopens. With threshold 108: left 300 moving right leaves, left 300 moving left
            // reopens, and left 50 reopens.
            View CaptureView = GetView();
            if (CaptureView == null) {
                return;
            }
            final int DrawerLeft = CaptureView.getLeft();
            int Width = Math.round((getWidth()  < getHeight() ? getWidth() : getHeight()) * 0.1f);
            if (DrawerLeft >= Width
                    && (TouchDirection != -1)) {
                if ((DrawerLeft > Width || TouchDirection == 1)
                        && DrawerLeft != getWidth()) {
                    final ActivityPage controlPage = ActivityPage;
                    if (controlPage != null) {
                        if (controlPage.GetEnableSingleCass()) {
                            BackPreviousActivityPage(controlPage);
                        } else {
                            FinishActivityPage(controlPage);
                        }
                    }
                }
            } else if (DrawerLeft != 0) {
                OpenDrawer();
            }
        }

        /**
         * Marks the controller for removal and starts closing; the removal itself happens in
         * MoveDrawerMoveReference when the reference reaches the width.
         */
        public void GoToFinish() {
            IsGoToFinish = true;
            IsActive = false;
            CloseDrawer();
        }

        /**
         * 取消销毁
         * @return 已经销毁时返回false
         */
        public boolean CancelGoToFinish() {
            // Clears a pending finish so a closing page can be reused; after Remove has run,
            // IsFinish keeps the controller finished and the call returns false.
            if (IsGoToFinish) {
                if (IsFinish) {
                    return false;
                }
                IsGoToFinish = false;
            }
            return true;
        }

        /**
         * Unlinks first, so no other controller keeps this one as BackStack, then destroys the
         * page and removes its root view. Failures are shown through Utils.showAlertMessage rather
         * than thrown to the caller, which may be the per-frame path through computeScroll.
         */
        public void Remove() {
            try {
                BackStack = null;
                RemoveActivityPageController(this);
                DispatchRemoveActivityPage(ActivityPage);
            } catch (Exception E) {
                Utils.showAlertMessage("RemoveActivityPage() Error : " + E.toString());
            }
        }
    }

    /**
     * Attributes read by the LayoutParams(Context, AttributeSet) constructor.
     */
    static final int[] LAYOUT_ATTRS = new int[] {
            android.R.attr.layout_gravity
    };
}
