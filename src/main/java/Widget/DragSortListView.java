package Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import music.hifistatus.R;

/**
 * 可拖动排序的列表
 * <p>
 * A drag is started by the float view manager (DragSortController) on a row. The row's picture
 * then floats under the finger while the rows between its old and new place move aside to show
 * where it will land. On release the DropListener gets the old and new positions; it must move
 * the item in the adapter itself. Near the top or bottom edge the list scrolls, at the speed the
 * DragScrollProfile gives. removeItem hands a position to the RemoveListener, which removes the
 * item from the adapter.
 */
public class DragSortListView extends ListView {

    /**
     * 拖动结束：from 为原位置，to 为新位置 (adapter positions)
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * 移除列表项
     */
    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * 拖动到边缘时的滚动速度
     */
    public interface DragScrollProfile {
        /**
         * @param w how deep the floating row is in the scroll region, 0 at its inner edge to 1 at
         *          the list's edge
         * @param t milliseconds since the last scroll step
         * @return speed in pixels per millisecond
         */
        float getSpeed(float w, long t);
    }

    /**
     * 创建和销毁浮动视图
     */
    public interface FloatViewManager {
        /**
         * @return the view that floats under the finger in place of the row, or null to not drag
         */
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener DropListener;
    private RemoveListener RemoveListener;
    private DragScrollProfile DragScrollProfile;
    private FloatViewManager FloatViewManager;

    private boolean DragEnabled;
    private float FloatAlpha;
    /** 自动滚动区域占列表高度的比例 (上下各一个) */
    private float DragScrollStart;
    private float MaxScrollSpeed;

    private boolean Dragging = false;
    private View FloatView;
    private int FloatHeight;
    /** 拖动项原位置 */
    private int SrcPos;
    /** 拖动项当前将放下的位置 */
    private int FloatPos;
    private int FloatTop;
    private int TouchOffsetY;
    private int LastTouchY;
    private long LastScrollTime;
    private boolean Scrolling;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
        DragEnabled = ta.getBoolean(R.styleable.DragSortListView_drag_enabled, true);
        FloatAlpha = ta.getFloat(R.styleable.DragSortListView_float_alpha, 1.0f);
        DragScrollStart = ta.getFloat(R.styleable.DragSortListView_drag_scroll_start, 0.3f);
        MaxScrollSpeed = ta.getFloat(R.styleable.DragSortListView_max_drag_scroll_speed, 0.5f);
        ta.recycle();
    }

    public void setFloatViewManager(FloatViewManager manager) {
        FloatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        DropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        RemoveListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        DragScrollProfile = profile;
    }

    /**
     * Removes the item at this adapter position through the RemoveListener.
     */
    public void removeItem(int which) {
        if (Dragging) {
            return;
        }
        if (RemoveListener != null) {
            RemoveListener.remove(which);
        }
    }

    /**
     * Lifts the row at this position; the touch at TouchY (list coordinates) then holds it.
     *
     * @return false when dragging is off, a drag is running, the row is not shown or the manager
     *         gives no float view
     */
    boolean StartDrag(int Position, int TouchY) {
        if (!DragEnabled || Dragging || FloatViewManager == null) {
            return false;
        }
        View Row = getChildAt(Position - getFirstVisiblePosition());
        if (Row == null) {
            return false;
        }
        View Float = FloatViewManager.onCreateFloatView(Position);
        if (Float == null) {
            return false;
        }
        Float.measure(MeasureSpec.makeMeasureSpec(Row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Row.getHeight(), MeasureSpec.EXACTLY));
        Float.layout(0, 0, Row.getWidth(), Row.getHeight());
        Float.setAlpha(FloatAlpha);

        FloatView = Float;
        FloatHeight = Row.getHeight();
        SrcPos = Position;
        FloatPos = Position;
        TouchOffsetY = TouchY - Row.getTop();
        FloatTop = Row.getTop();
        LastTouchY = TouchY;
        Dragging = true;

        // The list's own press, click and long click on this gesture are called off.
        MotionEvent Cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0, TouchY, 0);
        super.onTouchEvent(Cancel);
        Cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        ApplyShift();
        invalidate();
        return true;
    }

    boolean IsDragging() {
        return Dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (Dragging) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!Dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                MoveFloat((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                MoveFloat((int) ev.getY());
                EndDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                EndDrag(false);
                break;
        }
        return true;
    }

    private void MoveFloat(int TouchY) {
        LastTouchY = TouchY;
        FloatTop = TouchY - TouchOffsetY;
        UpdateFloatPosition();
        StartScrollIfNeeded();
        invalidate();
    }

    /**
     * The row whose place (before rows moved aside) holds the float's centre becomes the drop
     * position; above the first or below the last shown row the first or last is taken.
     */
    private void UpdateFloatPosition() {
        int Center = FloatTop + FloatHeight / 2;
        int First = getFirstVisiblePosition();
        int Count = getChildCount();
        if (Count == 0) {
            return;
        }
        int Target = -1;
        for (int I = 0; I < Count; I++) {
            View Child = getChildAt(I);
            if (Center < Child.getBottom()) {
                Target = First + I;
                break;
            }
        }
        if (Target < 0) {
            Target = Center < getChildAt(0).getTop() ? First : First + Count - 1;
        }
        int MinPos = getHeaderViewsCount();
        int MaxPos = getCount() - getFooterViewsCount() - 1;
        Target = Math.max(MinPos, Math.min(MaxPos, Target));
        if (Target != FloatPos) {
            FloatPos = Target;
            ApplyShift();
        }
    }

    /**
     * Moves the rows between the old and new place by one row height and hides the lifted row.
     */
    private void ApplyShift() {
        int First = getFirstVisiblePosition();
        for (int I = 0; I < getChildCount(); I++) {
            View Child = getChildAt(I);
            int Position = First + I;
            float Shift = 0;
            if (Dragging && Position != SrcPos) {
                if (SrcPos < FloatPos && Position > SrcPos && Position <= FloatPos) {
                    Shift = -FloatHeight;
                } else if (FloatPos < SrcPos && Position >= FloatPos && Position < SrcPos) {
                    Shift = FloatHeight;
                }
            }
            Child.setTranslationY(Shift);
            Child.setAlpha(Dragging && Position == SrcPos ? 0f : 1f);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows taken from the recycler keep the shift of their last place otherwise.
        ApplyShift();
    }

    private void EndDrag(boolean Drop) {
        Dragging = false;
        Scrolling = false;
        View Float = FloatView;
        FloatView = null;
        if (FloatViewManager != null && Float != null) {
            FloatViewManager.onDestroyFloatView(Float);
        }
        ApplyShift();
        invalidate();
        if (Drop && DropListener != null && SrcPos != FloatPos) {
            int Headers = getHeaderViewsCount();
            DropListener.drop(SrcPos - Headers, FloatPos - Headers);
        }
    }

    private void StartScrollIfNeeded() {
        if (!Scrolling && ScrollSpeed() != 0) {
            Scrolling = true;
            LastScrollTime = SystemClock.uptimeMillis();
            postOnAnimation(ScrollRunnable);
        }
    }

    /**
     * Pixels per millisecond, negative toward the top; 0 outside the edge regions.
     */
    private float ScrollSpeed() {
        int Height = getHeight();
        float Region = Height * DragScrollStart;
        if (Region <= 0) {
            return 0;
        }
        int Center = FloatTop + FloatHeight / 2;
        long Time = SystemClock.uptimeMillis() - LastScrollTime;
        if (Center < Region && canScrollVertically(-1)) {
            return -Speed(Math.min(1f, (Region - Center) / Region), Time);
        }
        if (Center > Height - Region && canScrollVertically(1)) {
            return Speed(Math.min(1f, (Center - (Height - Region)) / Region), Time);
        }
        return 0;
    }

    private float Speed(float W, long Time) {
        return DragScrollProfile != null ? DragScrollProfile.getSpeed(W, Time) : MaxScrollSpeed * W;
    }

    private final Runnable ScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!Dragging || !Scrolling) {
                Scrolling = false;
                return;
            }
            float Speed = ScrollSpeed();
            if (Speed == 0) {
                Scrolling = false;
                return;
            }
            long Now = SystemClock.uptimeMillis();
            int Distance = Math.round(Speed * Math.max(1, Now - LastScrollTime));
            LastScrollTime = Now;
            if (Distance != 0) {
                scrollListBy(Distance);
            }
            MoveFloatAfterScroll();
            postOnAnimation(this);
        }
    };

    private void MoveFloatAfterScroll() {
        FloatTop = LastTouchY - TouchOffsetY;
        UpdateFloatPosition();
        ApplyShift();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (Dragging && FloatView != null) {
            int Save = canvas.save();
            canvas.translate(0, FloatTop);
            canvas.saveLayerAlpha(0, 0, FloatView.getWidth(), FloatView.getHeight(),
                    Math.round(Math.max(0f, Math.min(1f, FloatAlpha)) * 255), Canvas.ALL_SAVE_FLAG);
            FloatView.draw(canvas);
            canvas.restoreToCount(Save);
        }
    }
}
