/*
 * Checks BottomDrawerLayout on a real activity. The drawer starts hidden below the layout.
 * OpenDrawer and CloseDrawer animate it, and the listener is told each state change and the final
 * open or close. A drag past half the height closes the drawer, and turning the background view
 * off shows that view again. ShadowLooper advances time so that each animation finishes within one
 * idle call.
 */
package UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BottomDrawerLayoutTest {
    /**
     * Each listener call is recorded as text, so a whole sequence can be checked with one
     * assertion.
     */
    private final List<String> events = new ArrayList<>();

    private final BottomDrawerLayout.DrawerListener listener = new BottomDrawerLayout.DrawerListener() {
        // Slide calls are not recorded, so the expected sequences hold only state changes, opens
        // and closes.
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            events.add("opened");
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            events.add("closed");
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            events.add("state " + newState);
        }
    };

    @Test
    public void opensAndClosesWithListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomDrawerLayout layout = new BottomDrawerLayout(activity);
        View content = new FrameLayout(activity);
        View background = new View(activity);
        View drawer = new FrameLayout(activity);
        layout.addView(content);
        layout.addView(background);
        // -1 by -1 is match_parent in both directions, so the drawer can cover the whole layout.
        BottomDrawerLayout.LayoutParams params = new BottomDrawerLayout.LayoutParams(-1, -1);
        params.Gravity = Gravity.BOTTOM;
        layout.addView(drawer, params);
        activity.setContentView(layout);
        // As Main sets it up.
        layout.SetEnableBackgroundView(true);
        layout.SetDrawerListener(listener);
        // This runs the pending layout pass, so heights and tops are measured before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(layout.IsDrawerVisible());
        assertEquals(View.INVISIBLE, drawer.getVisibility());
        assertEquals(View.INVISIBLE, background.getVisibility());
        // When closed, the drawer's top sits at the layout's bottom edge, out of view.
        assertEquals(layout.getHeight(), drawer.getTop());

        layout.OpenDrawer();
        // Right after OpenDrawer, the drawer already counts as not closing, before any animation
        // frame has run.
        assertFalse(layout.IsDrawerClosedOrClosing());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("state 2", "state 0", "opened"), events);
        assertTrue(layout.IsDrawerVisible());
        assertEquals(0, drawer.getTop());
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(View.VISIBLE, background.getVisibility());

        events.clear();
        layout.CloseDrawer();
        assertTrue(layout.IsDrawerClosedOrClosing());
        // While it is closing, the drawer still counts as visible; only the end of the animation
        // hides it.
        assertTrue(layout.IsDrawerVisible());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("state 2", "state 0", "closed"), events);
        assertFalse(layout.IsDrawerVisible());
        assertEquals(View.INVISIBLE, drawer.getVisibility());
        assertEquals(View.INVISIBLE, background.getVisibility());

        // Dragged down past half way and let go, the open drawer closes.
        layout.OpenDrawer();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        events.clear();
        int height = layout.getHeight();
        long down = SystemClock.uptimeMillis();
        // The gesture starts near the top of the open drawer, and all its events share one down
        // time.
        touch(layout, down, MotionEvent.ACTION_DOWN, 10);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(layout, down, MotionEvent.ACTION_MOVE, 60);
        touch(layout, down, MotionEvent.ACTION_MOVE, height * 0.7f);
        // The drawer follows the finger from the second event's position. With a 1000 px layout,
        // 700 - 60 puts its top at 640.
        assertEquals(Math.round(height * 0.7f - 60), drawer.getTop(), 2);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(layout, down, MotionEvent.ACTION_UP, height * 0.7f);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The drag adds state 1 before the settle. 0.7 of the height is past half, so the drawer
        // closes.
        assertEquals(List.of("state 1", "state 2", "state 0", "closed"), events);

        // Turned off while the drawer is closed, the background view shows again.
        layout.SetEnableBackgroundView(false);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(1f, background.getAlpha(), 0f);
    }

    /**
     * Sends a single-pointer event at x = 100, then recycles it because MotionEvent.obtain takes
     * events from a shared pool.
     */
    private static void touch(View view, long downTime, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
