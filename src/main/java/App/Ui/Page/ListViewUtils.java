/*
 * Posts a smooth scroll that brings the given row of a list view to its top edge; a null view is
 * ignored.
 */
package App.Ui.Page;

import android.widget.ListView;

public class ListViewUtils {

    public static void SetLisViewSmoothScrollToPosition(final ListView listView, final int Position) {
        if (listView == null)
            return;

        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFromTop(Position, 0, 312);
            }
        });
    }
}
