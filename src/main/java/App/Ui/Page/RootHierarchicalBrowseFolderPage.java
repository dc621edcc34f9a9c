/*
 * Shows the top-level folders selected in the music library as a list, and opens a deeper folder
 * page for the row that is tapped. init does the work: it reads the selected paths, drops any path
 * that sits inside another selected path, and binds one row for each path that remains. When the
 * shared AudioPlayerUsers.FolderPathList is empty, init also fills it, in sorted order, with the
 * folder of every loaded song. That shared list is filled only while it is empty, and the search
 * page reads it as well.
 */
package App.Ui.Page;

import App.Application;
import App.Ui.Page.Base.BaseSingleCaseListViewPage;

import Library.Music;
import Library.MusicLibrary;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import Util.Sort.SortOrderUtils;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class RootHierarchicalBrowseFolderPage extends BaseSingleCaseListViewPage {

    /**
     * Holds the selected library paths. After init, only the outermost paths remain, and each
     * row's Id is an index into this array.
     */
    private String[] PathArray;
    /**
     * Scratch map used only while FolderPathList is being filled. Keying by folder drops repeated
     * folders and keeps the order in which they were first seen.
     */
    private LinkedHashMap<String, String> PathList = new LinkedHashMap<>();

    /**
     * 分级文件夹
     */
    public RootHierarchicalBrowseFolderPage() {
        setPageName(Application.string(R.string.hierarchical_folder));
    }

    @Override
    protected void OnReStart(Bundle savedInstanceState) {
        super.OnReStart(savedInstanceState);
        // Rebuilds only when there is no list yet, so returning to the page keeps the rows it
        // already shows.
        if (listContentAdapter == null || listContentAdapter.getCount() == 0) {
            init();
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void init() {
        super.init();

        if (listContentAdapter != null)
            listContentAdapter.Clear();

        // With no selected paths, the adapter has just been cleared, so the page stays empty and
        // its title is left unchanged.
        PathArray = MusicLibrary.GetSelectedPaths(null);
        if (PathArray == null || PathArray.length <= 0) {
            return;
        }

        // Without loaded songs the page shows its plain name as the title and no rows.
        if(AudioPlayerUsers.MusicList==null){
            setTitle(pageName);
            return;
        }


        // Drop paths that are nested inside another selected path
        ArrayList<String> DeduplicationPathArray = new ArrayList<>(Arrays.asList(PathArray));
        // Any longer path that lies inside a shorter selected path is dropped, e.g. "/music" and
        // "/music/pop" leave only "/music". Equal strings are both kept because the length test is
        // strict.
        for (int Index = 0; Index < PathArray.length; Index++) {
            final String Path = PathArray[Index];
            for (int I = 0; I < DeduplicationPathArray.size(); I++) {
                final String candidate = DeduplicationPathArray.get(I);
                if (Path.length() < candidate.length() && candidate.startsWith(Path)
                        && (Path.endsWith("/") || candidate.charAt(Path.length()) == '/'))
                    DeduplicationPathArray.remove((I--));
            }
        }
        PathArray = DeduplicationPathArray.toArray(new String[DeduplicationPathArray.size()]);

        final Collection<Music> MusicList = AudioPlayerUsers.MusicList.values();
        if (MusicList == null || MusicList.isEmpty())
            return;
        final Music[] MusicArrays = MusicList.toArray(new Music[MusicList.size()]);

        // Each song's folder is its file path with the file name removed, so songs in one folder
        // add a single entry.
        if (AudioPlayerUsers.FolderPathList.isEmpty()) {
            PathList.clear();
            AudioPlayerUsers.FolderPathList.clear();
            for (Music music : MusicArrays) {
                final String FolderPath = MusicLibrary.withoutFileName(MusicLibrary.toFilePath(music.Path));
                PathList.put(FolderPath, FolderPath);
            }
            final Collection<String> _Paths = PathList.values();
            if (_Paths == null)
                return;

            AudioPlayerUsers.FolderPathList.addAll(_Paths);
            SortOrder(AudioPlayerUsers.FolderPathList);
            // Clearing the values view also empties the backing map. The folders remain in the
            // shared list because addAll copied them there first.
            _Paths.clear();
            PathList.clear();
        }

        List<ListItemContent> list = new ArrayList<ListItemContent>(PathArray.length);
        for (int Index = 0; Index < PathArray.length; Index++) {
            final String Path = PathArray[Index];
            if (Path == null) {
                continue;
            }

            ListItemContent ItemContent = new ListItemContent();
            ItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
            ItemContent.Title = MusicLibrary.getFileName(Path);
            ItemContent.Description = Path;
            // Id is the index in the deduplicated array, and Tag carries the full path that is
            // handed to the next page on click.
            ItemContent.Id = Index;
            ItemContent.Tag = Path;
            list.add(ItemContent);
        }

        listContentAdapter = new ListContentAdapter(GetContext(), list);
        listContentAdapter.notifyDataSetChanged();
        listView.setAdapter(listContentAdapter);

        // For example, three outermost paths give the page name followed by " (3)".
        setTitle(Application.string(R.string.hierarchical_folder) + " (" + PathArray.length + ")");
    }

    /**
     * Sorts in place by the keys that GetChineseSortByEnglishOrder returns. One SortOrderUtils
     * instance serves every comparison within a single call, and a null or empty list is left
     * untouched.
     */
    private void SortOrder(ArrayList<String> list) {
        if (list == null || list.isEmpty())
            return;

        final SortOrderUtils sortOrderUtils = new SortOrderUtils();
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o, String t) {
                String CompareO = o;
                String CompareT = t;
                // Null or empty entries are compared as "*" so that the key conversion always
                // receives text.
                if (CompareO == null || CompareO.isEmpty())
                    CompareO = "*";
                if (CompareT == null || CompareT.isEmpty())
                    CompareT = "*";
                return sortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(sortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }

        super.onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // Ignores taps until init has run far enough to set the path array and the shared folder
        // list exists.
        if (AudioPlayerUsers.FolderPathList == null || PathArray == null)
            return;

        final ListItemContent ItemContent = listContentAdapter.getListItemContent(position);


        // Opens the hierarchical folder page, passing the tapped row's path under the key "Path".
        Intent intent = new Intent(HierarchicalBrowseFolderPage.class);
        intent.PutExtra("Path", ItemContent.Tag);
        StartActivityPage(intent);

    }

    @Override
    protected void OnDestroy() {
        super.OnDestroy();

        // The map is set to null after being cleared, so init must not run on this page again
        // after destruction.
        if (PathList != null) {
            PathList.clear();
            PathList = null;
        }
    }

    /*### Define Id ###*/
    private static class Id {

    }
}
