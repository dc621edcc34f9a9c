/*
 * Shows and edits the music library's two path lists: paths to search and paths to exclude, both
 * passed in as String[] extras on the page intent. init copies each array into a LinkedHashMap
 * that acts as an ordered set, and setList turns the current arrays into rows under three fixed
 * header rows with negative ids. Clicking a path row moves it from one map to the other, rebuilds
 * both arrays from the maps, redraws the list and saves both lists through MusicLibrary, so every
 * click is stored immediately.
 */
package App.Ui.Page.Settings;

import App.Application;
import App.Ui.Page.Base.BaseListViewPage;

import Library.MusicLibrary;

import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import music.hifistatus.R;

public class ManagePathPage extends BaseListViewPage {
    /**
     * These arrays are what setList displays; they come from the intent at first and are rebuilt
     * from the maps after each click.
     */
    private String[] selectedPaths;
    private String[] excludedPaths;
    /**
     * Each key and value is the same path, so the map acts as an insertion-ordered set; putting a
     * path that is already present keeps its original position.
     */
    private LinkedHashMap<String, String> recordSelectedPaths = new LinkedHashMap<>();
    private LinkedHashMap<String, String> recordExcludedPaths = new LinkedHashMap<>();

    /**
     * Header ids are negative so they cannot collide with path row ids, which start at 0.
     */
    private static class Id {
        public static final int ItemID_SearchThisPathsDirectory = -1;
        public static final int ItemID_ExcludedThisPathsDirectory = -2;
        public static final int ItemID_Description = -3;
    }

    public ManagePathPage() {
        this.setPageName(Application.string(R.string.music_library_manage_path));
    }

    /**
     * Returns true only when the path is a key in the selected map; an empty map returns false
     * straight away.
     */
    private boolean isRecordBySelectedPaths(String path) {
        if (recordSelectedPaths.isEmpty()) return false;
        return recordSelectedPaths.get(path) != null;
    }

    private boolean isRecordByExcludedPaths(String path) {
        if (recordExcludedPaths.isEmpty()) return false;
        return recordExcludedPaths.get(path) != null;
    }

    private void recordSelectedPath(String path) {
        if (path == null) return;
        recordSelectedPaths.put(path, path);
    }

    private void removeRecordSelectedPath(String path) {
        if (path == null) return;
        recordSelectedPaths.remove(path);
    }

    private void recordExcludedPath(String path) {
        if (path == null) return;
        recordExcludedPaths.put(path, path);
    }

    private void removeRecordExcludedPath(String path) {
        if (path == null) return;
        recordExcludedPaths.remove(path);
    }

    /**
     * A null or empty array leaves the map unchanged, and duplicate paths collapse into one entry.
     */
    private void loadRecordSelectedPathsList(String[] selectedPaths) {
        if (selectedPaths == null || selectedPaths.length <= 0) return;
        for (int k = 0; k < selectedPaths.length; k++) {
            recordSelectedPaths.put(selectedPaths[k], selectedPaths[k]);
        }
    }

    private void loadRecordExcludedPathsList(String[] excludedPaths) {
        if (excludedPaths == null || excludedPaths.length <= 0) return;
        for (int k = 0; k < excludedPaths.length; k++) {
            recordExcludedPaths.put(excludedPaths[k], excludedPaths[k]);
        }
    }

    /**
     * Returns null rather than an empty array when the map is empty; setList accepts null, and
     * onItemClick replaces null with an empty array before saving.
     */
    private String[] getSelectedPathsByRecordList() {
        String[] selectedPaths = null;
        if (recordSelectedPaths != null && recordSelectedPaths.size() > 0) {
            selectedPaths = recordSelectedPaths.values().toArray(new String[0]);
        }
        return selectedPaths;
    }

    private String[] getExcludedPathsByRecordList() {
        String[] excludedPaths = null;
        if (recordExcludedPaths != null && recordExcludedPaths.size() > 0) {
            excludedPaths = recordExcludedPaths.values().toArray(new String[0]);
        }
        return excludedPaths;
    }

    @Override
    protected void initView() {
        super.initView();
        // Animates the decor view to a fixed opaque colour once the base view is set up.
        GetDecorView().AnimateColor(0xff2e2e2e);
    }

    @Override
    protected void init() {
        super.init();
        // Without an intent, both arrays keep their current values and only the header rows plus
        // any existing paths are shown.
        Intent intent = GetIntent();
        if (intent != null) {
            Object objPaths = intent.GetObjectExtra("selectedPaths");
            selectedPaths = null;
            if (objPaths != null) {
                // The extra must hold a String[]; any other type makes this cast throw
                // ClassCastException.
                selectedPaths = (String[]) objPaths;
                // Each extra is removed once read, so a later lookup on the same intent finds
                // nothing.
                intent.RemoveExtra("selectedPaths");
            }
            loadRecordSelectedPathsList(selectedPaths);
            objPaths = intent.GetObjectExtra("excludedPaths");
            excludedPaths = null;
            if (objPaths != null) {
                excludedPaths = (String[]) objPaths;
                intent.RemoveExtra("excludedPaths");
            }
            loadRecordExcludedPathsList(excludedPaths);
        }
        setList();
    }

    /**
     * A null list leaves the current adapter in place; otherwise the old adapter is cleared before
     * a new one replaces it.
     */
    private void setListViewContentAdapter(List<ListItemContent> content) {
        if (content == null) {
            return;
        }
        if (listContentAdapter != null) {
            listContentAdapter.Clear();
        }
        listContentAdapter = new ListContentAdapter(GetContext(), content);
        listView.setAdapter(listContentAdapter);
    }

    private void setList() {
        List<ListItemContent> content = new ArrayList<ListItemContent>();
        ListItemContent item;
        item = new ListItemContent();
        item.ItemContent = ListItemContent.Item.DESCRIPTION;
        item.Description = Application.string(R.string.music_library_manage_path_description);
        item.Id = Id.ItemID_Description;
        content.add(item);
        item = new ListItemContent();
        item.ItemContent = ListItemContent.Item.DESCRIPTION;
        item.Description = Application.string(R.string.music_library_select_path);
        item.Id = Id.ItemID_SearchThisPathsDirectory;
        content.add(item);
        // Selected rows get ids 0..n-1, then id jumps by n+1. For example, with 3 selected and 2
        // excluded paths, the selected ids are 0, 1, 2 and the excluded ids are 4, 5.
        int id = 0;
        if (selectedPaths != null && selectedPaths.length > 0) {
            for (int k = 0; k < selectedPaths.length; k++) {
                String path = selectedPaths[k];
                item = new ListItemContent();
                item.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
                item.Title = path;
                item.Id = id + k;
                // The Tag carries the path so onItemClick can find it without relying on the row's
                // id.
                item.Tag = path;
                content.add(item);
            }
            id += selectedPaths.length + 1;
        }
        item = new ListItemContent();
        item.ItemContent = ListItemContent.Item.DESCRIPTION;
        item.Description = Application.string(R.string.music_library_exclude_path);
        item.Id = Id.ItemID_ExcludedThisPathsDirectory;
        content.add(item);
        if (excludedPaths != null && excludedPaths.length > 0) {
            for (int k = 0; k < excludedPaths.length; k++) {
                String path = excludedPaths[k];
                item = new ListItemContent();
                item.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
                item.Title = path;
                item.Id = id + k;
                item.Tag = path;
                content.add(item);
            }
        }
        this.setListViewContentAdapter(content);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The position indexes into the adapter's content, which matches the row order built by
        // setList.
        ListItemContent item = listContentAdapter.getListItemContent(position);
        // Clicks on the three header rows do nothing; only path rows fall through to default.
        switch (item.Id) {
            case Id.ItemID_Description:
            case Id.ItemID_ExcludedThisPathsDirectory:
            case Id.ItemID_SearchThisPathsDirectory:
                break;
            default:
                if (listContentAdapter != null) {
                    String path = null;
                    if (item.Tag != null) {
                        path = (String) item.Tag;
                    }
                    if (path == null) {
                        return;
                    }
                    // Move the path to the other list
                    if (isRecordBySelectedPaths(path)) {
                        // The moved path is added at the end of the other map, so it appears last
                        // in that list after the redraw.
                        removeRecordSelectedPath(path);
                        recordExcludedPath(path);
                    } else if (isRecordByExcludedPaths(path)) {
                        removeRecordExcludedPath(path);
                        recordSelectedPath(path);
                    }
                    // Both arrays are rebuilt from the maps, so a list whose last path was just
                    // moved out becomes null.
                    selectedPaths = getSelectedPathsByRecordList();
                    excludedPaths = getExcludedPathsByRecordList();
                    setList();
                    // MusicLibrary receives an empty array rather than null when a list is empty.
                    if (selectedPaths == null) {
                        selectedPaths = new String[0];
                    }
                    MusicLibrary.SetSelectedPaths(selectedPaths);
                    MusicLibrary.SaveSelectPaths(GetContext());
                    if (excludedPaths == null) {
                        excludedPaths = new String[0];
                    }
                    MusicLibrary.SetExcludedPaths(excludedPaths);
                    MusicLibrary.SaveExcludedPaths(GetContext());
                }
                break;
        }
    }

    @Override
    protected void OnDestroy() {
        // The base teardown runs first, and then both arrays and maps are released; the maps
        // become null, so this page is not reused after destroy.
        super.OnDestroy();
        if (selectedPaths != null) {
            selectedPaths = null;
        }
        if (excludedPaths != null) {
            excludedPaths = null;
        }
        if (recordSelectedPaths != null) {
            recordSelectedPaths.clear();
            recordSelectedPaths = null;
        }
        if (recordExcludedPaths != null) {
            recordExcludedPaths.clear();
            recordExcludedPaths = null;
        }
    }
}
