/*
 * Turns touches on a DragSortListView into drags and removals, and supplies the view that floats
 * during a drag. On each down it records which row's drag handle, click-remove view or fling view
 * was hit, and later events reuse those positions. Every event goes through a GestureDetector,
 * whose long press, tap and fling callbacks read the same recorded positions. A drag is handed to
 * ListView.StartDrag, and from then on onTouch returns false and leaves the gesture to the list.
 * The list calls onCreateFloatView and onDestroyFloatView around each drag; the float's bitmap is
 * recycled when it is destroyed.
 */
package Widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * DragSortListView 的触摸监听与浮动视图管理
 * <p>
 * A drag starts on a row's drag handle (the view with dragHandleId inside the row, or the whole
 * row for id 0): at the touch (drag init mode 0), once the finger moves (1) or on a long press
 * (2). With removing enabled, remove mode 0 removes a row when its clickRemoveId view is tapped,
 * and mode 1 when the row is flung sideways from its flingHandleId view (the whole row for id 0).
 * The float view is a picture of the row over the background color.
 */
public class DragSortController extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /**
     * Values of DragInitMode.
     */
    private static final int ON_DOWN = 0;
    private static final int ON_DRAG = 1;
    private static final int ON_LONG_PRESS = 2;
    /**
     * Values of RemoveMode.
     */
    private static final int CLICK_REMOVE = 0;
    private static final int FLING_REMOVE = 1;

    private final DragSortListView ListView;
    private final int DragHandleId;
    private final int DragInitMode;
    private final int RemoveMode;
    private final int ClickRemoveId;
    private final int FlingHandleId;
    private boolean SortEnabled = true;
    private boolean RemoveEnabled = false;
    private int BackgroundColor = 0xFF000000;

    private final GestureDetector Detector;
    private final int TouchSlop;
    private final float MinFlingVelocity;

    /** 按下时命中的拖动把手、点击移除、滑动移除所在行，-1 为无 */
    private int DragHitPos = -1;
    private int ClickRemoveHitPos = -1;
    private int FlingHitPos = -1;
    /**
     * Where the gesture went down, used by the ON_DRAG test for distance and direction.
     */
    private int DownX, DownY;
    /**
     * Y of the latest event, passed to StartDrag as the point that holds the row.
     */
    private int LastY;

    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode,
                              int removeMode, int clickRemoveId, int flingHandleId) {
        ListView = listView;
        DragHandleId = dragHandleId;
        DragInitMode = dragInitMode;
        RemoveMode = removeMode;
        ClickRemoveId = clickRemoveId;
        FlingHandleId = flingHandleId;
        Detector = new GestureDetector(listView.getContext(), this);
        // Long presses are only detected in long-press mode, the only mode that acts on them.
        Detector.setIsLongpressEnabled(dragInitMode == ON_LONG_PRESS);
        ViewConfiguration Configuration = ViewConfiguration.get(listView.getContext());
        // Both values are in pixels, scaled for the screen density.
        TouchSlop = Configuration.getScaledTouchSlop();
        MinFlingVelocity = Configuration.getScaledMinimumFlingVelocity();
    }

    public void setSortEnabled(boolean enabled) {
        SortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        RemoveEnabled = enabled;
    }

    /**
     * The color under the float view's picture of the row.
     */
    public void setBackgroundColor(int color) {
        BackgroundColor = color;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ListView.IsDragging()) {
            // The list moves the row itself from here on.
            return false;
        }
        // This is set before the switch, so a drag started by this event, or by a long press the
        // detector raises from it, is held at this y.
        LastY = (int) ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            DownX = (int) ev.getX();
            DownY = (int) ev.getY();
            // Hits are found only on down, and a disabled feature records -1, so none of its
            // triggers can fire later in the gesture.
            DragHitPos = SortEnabled ? ViewIdHitPosition(ev, DragHandleId) : -1;
            ClickRemoveHitPos = RemoveEnabled && RemoveMode == CLICK_REMOVE ? ViewIdHitPosition(ev, ClickRemoveId) : -1;
            FlingHitPos = RemoveEnabled && RemoveMode == FLING_REMOVE ? ViewIdHitPosition(ev, FlingHandleId) : -1;
        }
        // The detector sees every event, including one that starts a drag, so its tap, fling and
        // long-press callbacks follow the whole gesture.
        Detector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (DragInitMode == ON_DOWN && DragHitPos >= 0) {
                    return StartDrag(DragHitPos);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With DownY 100, a move to y 120 with x shifted 5 and a slop of 16 starts a drag
                // (20 > 16 and 20 > 5); an x shift of 30 does not, because that is sideways.
                if (DragInitMode == ON_DRAG && DragHitPos >= 0
                        && Math.abs(ev.getY() - DownY) > TouchSlop
                        && Math.abs(ev.getY() - DownY) > Math.abs(ev.getX() - DownX)) {
                    return StartDrag(DragHitPos);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so a long press that fires late cannot lift a row once the finger is up.
                DragHitPos = -1;
                break;
        }
        // Returning false lets the list scroll and click as usual.
        return false;
    }

    private boolean StartDrag(int Position) {
        // Cleared so a gesture asks the list to lift a row at most once.
        DragHitPos = -1;
        return ListView.StartDrag(Position, LastY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (DragInitMode == ON_LONG_PRESS && DragHitPos >= 0) {
            ListView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            StartDrag(DragHitPos);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The tap must end on the same row's remove view it went down on. Headers are subtracted
        // to get the adapter position: with one header, list position 3 removes item 2.
        if (ClickRemoveHitPos >= 0 && ClickRemoveHitPos == ViewIdHitPosition(e, ClickRemoveId)) {
            ListView.removeItem(ClickRemoveHitPos - ListView.getHeaderViewsCount());
            ClickRemoveHitPos = -1;
            return true;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either sideways direction counts, but it must be faster than the minimum fling speed and
        // faster across than up or down.
        if (FlingHitPos >= 0 && Math.abs(velocityX) > MinFlingVelocity
                && Math.abs(velocityX) > Math.abs(velocityY)) {
            ListView.removeItem(FlingHitPos - ListView.getHeaderViewsCount());
            FlingHitPos = -1;
            return true;
        }
        return false;
    }

    /**
     * The list position of the row whose view with this id (the row itself for id 0) is under
     * the touch, or -1.
     */
    private int ViewIdHitPosition(MotionEvent ev, int Id) {
        int X = (int) ev.getX();
        int Y = (int) ev.getY();
        int Position = ListView.pointToPosition(X, Y);
        // Only content rows count; with 10 rows and one footer, positions 9 and above give -1.
        if (Position == android.widget.AdapterView.INVALID_POSITION
                || Position < ListView.getHeaderViewsCount()
                || Position >= ListView.getCount() - ListView.getFooterViewsCount()) {
            return -1;
        }
        View Row = ListView.getChildAt(Position - ListView.getFirstVisiblePosition());
        if (Row == null) {
            return -1;
        }
        // Id 0 means the whole row.
        View Target = Id == 0 ? Row : Row.findViewById(Id);
        if (Target == null || Target.getVisibility() != View.VISIBLE) {
            return -1;
        }
        // The target's bounds in the list's coordinates.
        int Left = 0, Top = 0;
        View View = Target;
        // Each step adds a view's offset in its parent, less that parent's scroll, until the list
        // is reached. If the parent chain ends before the list, the result is -1.
        while (View != ListView) {
            Left += View.getLeft() - View.getScrollX();
            Top += View.getTop() - View.getScrollY();
            ViewParent Parent = View.getParent();
            if (!(Parent instanceof View)) {
                return -1;
            }
            View = (View) Parent;
        }
        // Left and top edges are inside the view, and right and bottom edges are outside it.
        if (X >= Left && X < Left + Target.getWidth() && Y >= Top && Y < Top + Target.getHeight()) {
            return Position;
        }
        return -1;
    }

    @Override
    public View onCreateFloatView(int position) {
        View Row = ListView.getChildAt(position - ListView.getFirstVisiblePosition());
        // Bitmap.createBitmap rejects a zero size, so a row with no size gives no float and
        // StartDrag returns false.
        if (Row == null || Row.getWidth() <= 0 || Row.getHeight() <= 0) {
            return null;
        }
        Bitmap Picture = Bitmap.createBitmap(Row.getWidth(), Row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas Canvas = new Canvas(Picture);
        // The color goes down first, so transparent parts of the row show it instead of the rows
        // beneath.
        Canvas.drawColor(BackgroundColor);
        Row.draw(Canvas);
        ImageView Float = new ImageView(ListView.getContext());
        Float.setImageBitmap(Picture);
        return Float;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            Drawable Image = ((ImageView) floatView).getDrawable();
            ((ImageView) floatView).setImageDrawable(null);
            if (Image instanceof BitmapDrawable) {
                ((BitmapDrawable) Image).getBitmap().recycle();
            }
        }
    }
}
