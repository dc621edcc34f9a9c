/*
 * Adapts the multiple-choice page to lists of Music items. One callback shows each item's Title
 * and Artist, and another adds the checked items through MusicCollectionManager using an Activity
 * held by soft reference. StartFromMusicList builds either one menu action or, when a delete
 * callback is given, two. It keeps the labels and callbacks at matching indexes before starting
 * the page.
 */
package App.Ui.Page;

import App.Ui.MusicCollectionManager;

import Library.Music;

import UI.ActivityPage.ActivityPage;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class MultipleChoiceListPageHelper {
    /**
     * Casts each item to Music, so a list holding any other type throws ClassCastException when
     * rows are built.
     */
    public static class OnMusicItemDisplayInfoCallback implements MultipleChoiceListPage.OnItemDisplayInfoCallback {

        @Override
        public void OnItemDisplayInfo(Object Item, String[] DisplayInfo) {
            Music music = (Music)Item;

            DisplayInfo[0] = music.Title;
            DisplayInfo[1] = music.Artist;
        }
    }

    public static class OnMusicSelectedItemsCallback implements MultipleChoiceListPage.OnSelectedItemsCallback {

        /**
         * A soft reference lets the Activity be reclaimed while this callback is still held; after
         * that, OnSelectedItems returns without doing anything.
         */
        private SoftReference<Activity> activityRef;

        public OnMusicSelectedItemsCallback(Activity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void OnSelectedItems (ArrayList<Object> SelectedItemslist) {
            if (activityRef == null)
                return;

            Activity activity = activityRef.get();
            if (activity == null)
                return;

            MusicCollectionManager.INSTANCE.AddMusicToMusicCollection(
                    activity, SelectedItemslist.toArray(new Music[SelectedItemslist.size()]));
        }

        @Override
        protected void finalize() throws Throwable {
            //
            // 要清理的项目
            //
            try {
                if (activityRef != null) {
                    activityRef.clear();
                    activityRef = null;
                }
            } finally {
                super.finalize();
            }
        }
    }
    /**
     * Without a delete callback, the menu offers only the first action.
     */
    public static void StartFromMusicList(ActivityPage Host, ArrayList<Object> List, ArrayList<Object> SelectedList, int ScrollToPosition, int FirstVisiblePosition) {
        StartFromMusicList(Host, List, SelectedList, ScrollToPosition, FirstVisiblePosition, null);
    }
    public static void StartFromMusicList(ActivityPage Host, ArrayList<Object> List, ArrayList<Object> SelectedList, int ScrollToPosition, int FirstVisiblePosition, MultipleChoiceListPage.OnSelectedItemsCallback DeleteMusicActionCallback) {
        String ActionItems[][];
        MultipleChoiceListPage.OnSelectedItemsCallback ActionCallbacks[];

        MultipleChoiceListPage.OnItemDisplayInfoCallback OnItemDisplayInfoCallback = new OnMusicItemDisplayInfoCallback ();
        MultipleChoiceListPage.OnSelectedItemsCallback OnSelectedItemsCallback = new OnMusicSelectedItemsCallback (Host.GetActivity());
        // Index 0 is always the add action and index 1 the delete action, because the page calls
        // ActionCallbacks at the picked label's index.
        if (DeleteMusicActionCallback != null) {
            ActionItems = new String[][]{{"添加到歌单", null}, {"移除出列表", null}};
            ActionCallbacks = new MultipleChoiceListPage.OnSelectedItemsCallback[]{OnSelectedItemsCallback, DeleteMusicActionCallback};
        } else {
            ActionItems = new String[][]{{"添加到歌单", null}};
            ActionCallbacks = new MultipleChoiceListPage.OnSelectedItemsCallback[]{OnSelectedItemsCallback};
        }

        MultipleChoiceListPage.StartMultipleChoiceListPage(Host, List, SelectedList, ScrollToPosition, FirstVisiblePosition, OnItemDisplayInfoCallback, ActionItems, ActionCallbacks);
    }
}
