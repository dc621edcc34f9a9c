/*
 * Keeps the drawer's position as one number, SlideOffset, from 0 closed to 1 open, and derives
 * everything else from it. onLayout places the drawer that fraction of the layout's width or
 * height in from its edge. SetSlideOffset moves the drawer by the pixel difference, sets drawer
 * and background visibility and alpha, and reports the slide. Touch handling decides when a
 * gesture on the open drawer becomes a drag, turns finger movement into offset changes, and on
 * release hands off to SmoothSlideTo, whose animator moves the offset and then returns to
 * STATE_IDLE. SetDrawerState reports state changes and, on reaching idle, a single opened or
 * closed event.
 */
package UI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import music.hifistatus.R;

/**
 * 底部抽屉布局
 * <p>
 * Children are laid out over each other at full size. The child whose layout_gravity is bottom
 * (right with orientation horizontal) is the drawer: it slides in from that edge over the others
 * and covers the layout when open. With SetEnableBackgroundView(true), the child just below the
 * drawer (when it is not the first child) is the background view, shown under the drawer only
 * while the drawer is out, faded in with it. An open drawer can be dragged back toward its edge
 * where the view under the finger cannot scroll that way itself.
 */
public class BottomDrawerLayout extends ViewGroup {
    /**
     * Drawer states reported to onDrawerStateChanged: idle when at rest, dragging under a finger,
     * settling while the animator runs.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private static final int ORIENTATION_HORIZONTAL = 0;
    private static final int ORIENTATION_VERTICAL = 1;

    /**
     * The time for a full open or close; shorter moves take a proportional share of it.
     */
    private static final int ANIMATION_DURATION = 400; // ms
    /**
     * Converted to pixels per second by display density in the constructor. At density 2, a
     * release must exceed 800 px/s to count as a fling.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dp per second

    /**
     * Read once from the styleable, vertical when unset. It picks the axis used for gravity,
     * travel, touch deltas and velocity.
     */
    private final int Orientation;
    private final int TouchSlop;
    private final float MinFlingVelocity;

    /**
     * Kept within 0 to 1 by SetSlideOffset. The drawer's hidden part in pixels is travel × (1 −
     * SlideOffset).
     */
    private float SlideOffset = 0;
    private int DrawerState = STATE_IDLE;
    /** 最后一次通知的打开/关闭状态，避免重复通知 */
    private boolean NotifiedOpened = false;
    /**
     * The direction of the running settle animation; IsDrawerClosedOrClosing reads it only while
     * settling.
     */
    private boolean TargetOpen = false;
    private boolean EnableBackgroundView = false;
    private DrawerListener DrawerListener;
    /**
     * The running settle animation, or null. A new slide or a touch cancels it first.
     */
    private ValueAnimator Animator;

    /**
     * DownX and DownY hold the gesture's start point for the slop tests. LastTouch holds the
     * previous axis coordinate while dragging, so each move applies only its own step.
     */
    private float DownX, DownY, LastTouch;
    private boolean IsBeingDragged;
    private VelocityTracker VelocityTracker;

    public BottomDrawerLayout(Context context) {
        this(context, null);
    }

    public BottomDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomDrawerLayout);
        Orientation = ta.getInt(R.styleable.BottomDrawerLayout_orientation, ORIENTATION_VERTICAL);
        ta.recycle();
        TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        MinFlingVelocity = MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density;
    }

    /**
     * 抽屉状态监听
     */
    public interface DrawerListener {
        /**
         * @param slideOffset 0 closed to 1 fully open
         */
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        /**
         * @param newState STATE_IDLE, STATE_DRAGGING or STATE_SETTLING
         */
        void onDrawerStateChanged(int newState);
    }

    /**
     * 抽屉背景绘制
     */
    public static abstract class DrawBackground {
        public int ViewWidth = 0;
        public int ViewHeight = 0;
        /** 绘制此背景的视图 */
        View Host;

        /**
         * Asks the view that draws this background for a new frame; this may be called from any
         * thread. Nothing happens while no view draws it.
         */
        public void PostInvalidate() {
            final View host = Host;
            if (host != null) {
                host.postInvalidate();
            }
        }

        /**
         * Each returns true when it wants another frame drawn.
         */
        public abstract boolean OnDrawBackground(Canvas Canvas, int Left, int Top, int Right, int Bottom, Paint Paint);

        public abstract boolean OnDrawBottomLayoutBackground(Canvas Canvas, int Left, int Top, int Right, int Bottom, Paint Paint);

        public abstract boolean OnDrawDrawerLayoutBackground(Canvas Canvas, int Left, int Top, int Right, int Bottom, Paint Paint);
    }

    public void SetEnableBackgroundView(boolean Enable) {
        // Turned off, the background view is shown again as an ordinary child.
        View Background = GetBackgroundView();
        // The background view is looked up before EnableBackgroundView changes, because once the
        // flag is false GetBackgroundView returns null and the view could not be reset.
        if (!Enable && Background != null) {
            Background.setAlpha(1);
            Background.setVisibility(VISIBLE);
        }
        EnableBackgroundView = Enable;
        UpdateBackgroundView();
    }

    public void SetDrawerListener(DrawerListener Listener) {
        DrawerListener = Listener;
    }

    public void OpenDrawer() {
        // Like CloseDrawer, this only starts the animation. The offset changes on animator frames,
        // and opened or closed is reported when the drawer reaches idle.
        SmoothSlideTo(1);
    }

    public void CloseDrawer() {
        SmoothSlideTo(0);
    }

    /**
     * True while any part of the drawer is out, including while it opens or closes.
     */
    public boolean IsDrawerVisible() {
        return SlideOffset > 0;
    }

    /**
     * While the drawer moves on its own this tells where it is going; otherwise whether it is shut.
     */
    public boolean IsDrawerClosedOrClosing() {
        if (DrawerState == STATE_SETTLING) {
            return !TargetOpen;
        }
        return SlideOffset <= 0;
    }

    private View GetDrawerView() {
        // Searching from the last child means the topmost child with drawer gravity wins when
        // several have it.
        for (int I = getChildCount() - 1; I >= 0; I--) {
            View Child = getChildAt(I);
            int Gravity = ((LayoutParams) Child.getLayoutParams()).Gravity;
            if (IsDrawerGravity(Gravity)) {
                return Child;
            }
        }
        return null;
    }

    private boolean IsDrawerGravity(int gravity) {
        if (Orientation == ORIENTATION_HORIZONTAL) {
            return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT
                    || (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END;
        }
        // Vertical mode checks only the vertical bits, so bottom combined with any horizontal
        // gravity still marks the drawer.
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
    }

    private View GetBackgroundView() {
        if (!EnableBackgroundView) {
            return null;
        }
        View Drawer = GetDrawerView();
        int Index = Drawer == null ? -1 : indexOfChild(Drawer);
        // Index > 1 leaves child 0 out. A drawer at index 2 uses child 1 as its background; a
        // drawer at index 1 or 0, or no drawer at all, gives no background.
        return Index > 1 ? getChildAt(Index - 1) : null;
    }

    private int DrawerTravel() {
        // The full slide distance in pixels: a closed drawer is pushed out by this much. It is 0
        // before the first layout.
        return Orientation == ORIENTATION_HORIZONTAL ? getWidth() : getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as given, whatever the spec mode.
        int Width = MeasureSpec.getSize(widthMeasureSpec);
        int Height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(Width, Height);
        // Every visible child gets exactly the padded size; its margins and its own requested size
        // are not applied.
        int ChildWidthSpec = MeasureSpec.makeMeasureSpec(Width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int ChildHeightSpec = MeasureSpec.makeMeasureSpec(Height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int I = 0; I < getChildCount(); I++) {
            View Child = getChildAt(I);
            if (Child.getVisibility() != GONE) {
                Child.measure(ChildWidthSpec, ChildHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View Drawer = GetDrawerView();
        for (int I = 0; I < getChildCount(); I++) {
            View Child = getChildAt(I);
            if (Child.getVisibility() == GONE) {
                continue;
            }
            int Left = getPaddingLeft();
            int Top = getPaddingTop();
            if (Child == Drawer) {
                // Example: a height of 1000 and an offset of 0.25 give Hidden = round(1000 × 0.75)
                // = 750. The drawer's top then sits 750 px below the top padding, and 250 px of it
                // show.
                int Hidden = Math.round(DrawerTravel() * (1 - SlideOffset));
                if (Orientation == ORIENTATION_HORIZONTAL) {
                    Left += Hidden;
                } else {
                    Top += Hidden;
                }
            }
            Child.layout(Left, Top, Left + Child.getMeasuredWidth(), Top + Child.getMeasuredHeight());
        }
        UpdateDrawerVisibility(Drawer);
        UpdateBackgroundView();
    }

    private void UpdateDrawerVisibility(View Drawer) {
        if (Drawer != null) {
            // INVISIBLE rather than GONE keeps the closed drawer measured and laid out, so it can
            // slide in without a new layout pass.
            int Visibility = SlideOffset > 0 ? VISIBLE : INVISIBLE;
            if (Drawer.getVisibility() != Visibility) {
                Drawer.setVisibility(Visibility);
            }
        }
    }

    private void UpdateBackgroundView() {
        View Background = GetBackgroundView();
        if (Background != null) {
            // Alpha follows the offset directly, so a half-open drawer means a half-opaque
            // background.
            Background.setAlpha(SlideOffset);
            int Visibility = SlideOffset > 0 ? VISIBLE : INVISIBLE;
            if (Background.getVisibility() != Visibility) {
                Background.setVisibility(Visibility);
            }
        }
    }

    /**
     * Moves the drawer to the offset and tells the listener; reaching 1 or 0 while idle reports
     * opened or closed once.
     */
    private void SetSlideOffset(float Offset) {
        Offset = Math.max(0, Math.min(1, Offset));
        View Drawer = GetDrawerView();
        // An unchanged offset does nothing and calls no listener. Dragging past an end, which
        // clamps to the same value, therefore produces no events.
        if (Offset != SlideOffset) {
            int Travel = DrawerTravel();
            // The drawer is shifted by the difference of two rounded positions instead of by a new
            // layout pass. Example: with travel 1000, going from 0.5 to 0.6 moves it from 500 to
            // 400, so offsetTopAndBottom(−100). Rounding both ends keeps the sum of all shifts
            // equal to the position onLayout would give.
            int OldPosition = Math.round(Travel * (1 - SlideOffset));
            int NewPosition = Math.round(Travel * (1 - Offset));
            SlideOffset = Offset;
            if (Drawer != null) {
                if (Orientation == ORIENTATION_HORIZONTAL) {
                    Drawer.offsetLeftAndRight(NewPosition - OldPosition);
                } else {
                    Drawer.offsetTopAndBottom(NewPosition - OldPosition);
                }
            }
            UpdateDrawerVisibility(Drawer);
            UpdateBackgroundView();
            invalidate();
            if (DrawerListener != null) {
                DrawerListener.onDrawerSlide(Drawer, SlideOffset);
            }
        }
    }

    /**
     * Reports every real change of state. Opened and closed are reported only on reaching idle,
     * and NotifiedOpened makes them alternate, so a drawer that settles open twice reports opened
     * once.
     */
    private void SetDrawerState(int State) {
        if (State == DrawerState) {
            return;
        }
        DrawerState = State;
        if (DrawerListener != null) {
            DrawerListener.onDrawerStateChanged(State);
        }
        if (State == STATE_IDLE) {
            View Drawer = GetDrawerView();
            if (SlideOffset >= 1 && !NotifiedOpened) {
                NotifiedOpened = true;
                if (DrawerListener != null) {
                    DrawerListener.onDrawerOpened(Drawer);
                }
            } else if (SlideOffset <= 0 && NotifiedOpened) {
                NotifiedOpened = false;
                if (DrawerListener != null) {
                    DrawerListener.onDrawerClosed(Drawer);
                }
            }
        }
    }

    private void SmoothSlideTo(final float Target) {
        if (Animator != null) {
            // A running animation is stopped first; its end listener sees the cancel and does not
            // snap to its old target.
            Animator.cancel();
        }
        TargetOpen = Target >= 1;
        // Already at the target: there is no animation, only a return to idle, which also sends
        // opened or closed if that was not yet sent.
        if (SlideOffset == Target) {
            SetDrawerState(STATE_IDLE);
            return;
        }
        // A part-way drawer takes the matching part of the full duration.
        int Duration = Math.max(1, Math.round(ANIMATION_DURATION * Math.abs(Target - SlideOffset)));
        // Duration example: from 0.25 to 1 it is round(400 × 0.75) = 300 ms. The floor of 1 ms
        // covers tiny distances.
        final ValueAnimator animator = ValueAnimator.ofFloat(SlideOffset, Target);
        animator.setDuration(Duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through SetSlideOffset, so clamping, moving the drawer and
                // listener calls all stay in one place.
                SetSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Set by cancel, which the animator follows with onAnimationEnd. A canceled animation
            // neither snaps to its target nor goes idle, since a new slide or a drag has taken
            // over.
            private boolean Canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                Canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A newer animation may already be stored, so only this animator clears the field.
                if (Animator == animator) {
                    Animator = null;
                }
                if (!Canceled) {
                    // Snaps to the exact target in case the last frame stopped short, then goes
                    // idle.
                    SetSlideOffset(Target);
                    SetDrawerState(STATE_IDLE);
                }
            }
        });
        Animator = animator;
        SetDrawerState(STATE_SETTLING);
        animator.start();
    }

    /**
     * The distance along the drawer's axis toward its closed edge.
     */
    private float AxisDelta(MotionEvent ev, float FromX, float FromY) {
        // For a bottom or right drawer, a positive value points toward its closed edge.
        return Orientation == ORIENTATION_HORIZONTAL ? ev.getX() - FromX : ev.getY() - FromY;
    }

    /**
     * Movement across the drawer's axis, measured from the down point.
     */
    private float CrossDelta(MotionEvent ev) {
        return Orientation == ORIENTATION_HORIZONTAL ? ev.getY() - DownY : ev.getX() - DownX;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View Drawer = GetDrawerView();
        // A closed drawer never takes touches; they go to the children.
        if (Drawer == null || SlideOffset <= 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                DownX = ev.getX();
                DownY = ev.getY();
                IsBeingDragged = false;
                // A drawer caught while it moves is held where it is.
                if (DrawerState == STATE_SETTLING && Animator != null) {
                    Animator.cancel();
                    Animator = null;
                    StartDrag(ev);
                    // Returning true on the down event sends the rest of this gesture to
                    // onTouchEvent.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float Delta = AxisDelta(ev, DownX, DownY);
                // A drag is taken from the children only when three conditions hold. The finger
                // has moved more than the touch slop toward the closed edge, more along the axis
                // than across it, and no view under the down point can still scroll that way.
                // Example: with a slop of 16, a move of 20 px down and 5 px sideways on a list at
                // its top is intercepted; with the list scrolled down, the list keeps the gesture.
                if (Delta > TouchSlop && Delta > Math.abs(CrossDelta(ev))
                        && !CanScrollTowardEdge(Drawer, (int) DownX, (int) DownY)) {
                    StartDrag(ev);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                IsBeingDragged = false;
                break;
        }
        return IsBeingDragged;
    }

    private void StartDrag(MotionEvent ev) {
        IsBeingDragged = true;
        LastTouch = Orientation == ORIENTATION_HORIZONTAL ? ev.getX() : ev.getY();
        // The tracker is made on the first drag and reused afterwards, cleared for each new drag.
        if (VelocityTracker == null) {
            VelocityTracker = android.view.VelocityTracker.obtain();
        }
        VelocityTracker.clear();
        VelocityTracker.addMovement(ev);
        // Stops ancestors such as scroll containers from taking the drag away.
        getParent().requestDisallowInterceptTouchEvent(true);
        SetDrawerState(STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!IsBeingDragged) {
            // A touch on the open drawer that no child took can still drag it.
            if (SlideOffset <= 0) {
                return false;
            }
            // Claims the down event, so later events of a gesture that no child took reach this
            // method.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                DownX = ev.getX();
                DownY = ev.getY();
                return true;
            }
            // Until the finger passes the slop toward the closed edge, events are consumed without
            // moving the drawer.
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || AxisDelta(ev, DownX, DownY) <= TouchSlop) {
                return true;
            }
            StartDrag(ev);
        }
        // StartDrag has run in this gesture, so the tracker exists.
        VelocityTracker.addMovement(ev);
        float Position = Orientation == ORIENTATION_HORIZONTAL ? ev.getX() : ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int Travel = DrawerTravel();
                // Travel is 0 before layout; skipping the update avoids dividing by zero.
                if (Travel > 0) {
                    // Finger movement in pixels becomes an offset change. With travel 1000, moving
                    // 50 px toward the closed edge lowers the offset by 0.05.
                    SetSlideOffset(SlideOffset - (Position - LastTouch) / Travel);
                }
                LastTouch = Position;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A unit of 1000 gives pixels per second, the unit MinFlingVelocity uses.
                VelocityTracker.computeCurrentVelocity(1000);
                float Velocity = Orientation == ORIENTATION_HORIZONTAL
                        ? VelocityTracker.getXVelocity() : VelocityTracker.getYVelocity();
                IsBeingDragged = false;
                // A fling decides by its direction; a slow release by the half-way point.
                boolean Close;
                if (Math.abs(Velocity) > MinFlingVelocity) {
                    // Positive velocity points toward the closed edge, so a fast release that way
                    // closes the drawer and the other way opens it. For example, at density 2 a
                    // velocity of −900 px/s opens the drawer even from offset 0.3.
                    Close = Velocity > 0;
                } else {
                    Close = SlideOffset < 0.5f;
                }
                if (Close) {
                    CloseDrawer();
                } else {
                    OpenDrawer();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Whether a view under the point can still scroll its content in the closing direction, so
     * the drag belongs to it.
     */
    private boolean CanScrollTowardEdge(View View, int X, int Y) {
        if (View.getVisibility() != VISIBLE) {
            return false;
        }
        // Direction −1 asks whether content can still move back up or left, which is the way a
        // finger moving down or right would scroll it.
        if (Orientation == ORIENTATION_HORIZONTAL ? View.canScrollHorizontally(-1) : View.canScrollVertically(-1)) {
            return true;
        }
        if (View instanceof ViewGroup) {
            ViewGroup Group = (ViewGroup) View;
            // Converts the point from the parent's coordinates into this group's content
            // coordinates, in which its children's bounds are given.
            int LocalX = X + Group.getScrollX() - Group.getLeft();
            int LocalY = Y + Group.getScrollY() - Group.getTop();
            // Children are checked topmost first, and only those containing the point are searched
            // further.
            for (int I = Group.getChildCount() - 1; I >= 0; I--) {
                View Child = Group.getChildAt(I);
                if (LocalX >= Child.getLeft() && LocalX < Child.getRight()
                        && LocalY >= Child.getTop() && LocalY < Child.getBottom()
                        && CanScrollTowardEdge(Child, LocalX, LocalY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's params carry the drawer gravity.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout and have no gravity, so none of them is
        // the drawer.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * layout_gravity bottom (or right/end with orientation horizontal) marks the drawer.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int Gravity = android.view.Gravity.NO_GRAVITY;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomDrawerLayout);
            // Read from this layout's own styleable, not from the framework's layout_gravity.
            Gravity = ta.getInt(R.styleable.BottomDrawerLayout_layout_gravity, android.view.Gravity.NO_GRAVITY);
            ta.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // Gravity is copied only from params of this type; params of any other type leave it
            // at NO_GRAVITY.
            if (source instanceof LayoutParams) {
                Gravity = ((LayoutParams) source).Gravity;
            }
        }
    }
}
