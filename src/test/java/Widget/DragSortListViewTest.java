/*
 * Hosts a DragSortListView in a Robolectric activity with six rows, each a 100-pixel square handle
 * followed by a label, and drives it with synthetic touch events. A DragSortController acts as
 * both the float view manager and the touch listener, so a drag starts only on a long press over
 * the handle. The drop and remove listeners log each call to calls, update items and notify the
 * adapter, so the test can check both the reported positions and the resulting order.
 */
package Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {
    /**
     * Id set on each row's handle view and also passed to the controller, tying the two together.
     */
    private static final int ID_DRAG = 1145141919;
    private static final int ROW = 100;

    /**
     * Backing data the adapter reads; the listeners change it in place, so it is a mutable copy of
     * the fixed List.of list.
     */
    private final List<String> items = new ArrayList<>(List.of("a", "b", "c", "d", "e", "f"));
    private final List<String> calls = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Builds a fresh row on every call and ignores convertView; the handle spans x 0 to 100,
        // so touches at x = 50 land on it and touches at x = 500 land on the label.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row with the drag handle on its left, as the play queue rows have.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new AbsListView.LayoutParams(-1, ROW));
            View handle = new View(parent.getContext());
            handle.setId(ID_DRAG);
            row.addView(handle, new LinearLayout.LayoutParams(ROW, ROW));
            TextView text = new TextView(parent.getContext());
            text.setText(items.get(position));
            row.addView(text, new LinearLayout.LayoutParams(-1, ROW));
            return row;
        }
    };
    private DragSortListView list;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DragSortListView(activity);
        FrameLayout root = new FrameLayout(activity);
        // The list gets 6 × 100 = 600 px, so every row is laid out at once and row i spans y 100i
        // to 100i + 100.
        root.addView(list, new FrameLayout.LayoutParams(-1, ROW * items.size()));
        activity.setContentView(root);
        list.setAdapter(adapter);

        // As PlayQueuePage sets it up through BaseDragSortListViewPage.setDragSortListView.
        DragSortController controller = new DragSortController(list, ID_DRAG, 2, 0, -1919810, -1919810);
        controller.setSortEnabled(true);
        controller.setRemoveEnabled(false);
        controller.setBackgroundColor(0);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        list.setDropListener((from, to) -> {
            calls.add("drop " + from + " " + to);
            items.add(to, items.remove(from));
            adapter.notifyDataSetChanged();
        });
        list.setDragScrollProfile((w, t) -> 5f * w);
        list.setRemoveListener(which -> {
            calls.add("remove " + which);
            items.remove(which);
            adapter.notifyDataSetChanged();
        });
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses at (x, fromY), moves to toY and lets go. */
    private void drag(float x, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, fromY);
        // Advances the main looper past the long-press timeout, so the press counts as long before
        // the finger moves.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(down, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
        touch(down, MotionEvent.ACTION_MOVE, x, toY);
        touch(down, MotionEvent.ACTION_UP, x, toY);
        ShadowLooper.idleMainLooper();
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragOnHandleMovesRowsAndRemoveItemReportsPosition() {
        assertEquals(ROW * items.size(), list.getHeight());
        // y 150 is row 1 ("b") and y 350 is row 3: dropping b there gives drop 1 3, and remove(1)
        // followed by add(3) yields a, c, d, b, e, f.
        drag(50, 150, 350);
        assertEquals(List.of("drop 1 3"), calls);
        assertEquals(List.of("a", "c", "d", "b", "e", "f"), items);

        // y 450 is row 4 ("e") and y 50 is row 0: after the drop the order is e, a, c, d, b, f.
        drag(50, 450, 50);
        assertEquals(List.of("drop 1 3", "drop 4 0"), calls);
        assertEquals(List.of("e", "a", "c", "d", "b", "f"), items);

        // A long press off the handle starts no drag.
        drag(500, 150, 350);
        assertEquals(2, calls.size());

        // As the play queue row's remove button does it.
        list.removeItem(2);
        // removeItem reaches the remove listener with position 2, which drops "c" and leaves e, a,
        // d, b, f.
        assertEquals(List.of("drop 1 3", "drop 4 0", "remove 2"), calls);
        ShadowLooper.idleMainLooper();
        assertEquals(5, list.getCount());
        // After the removal child 2 shows "d"; a row's child at index 1 is its TextView.
        assertTrue(((TextView) ((ViewGroup) list.getChildAt(2)).getChildAt(1)).getText().toString().equals("d"));
    }
}
