/*
 * Lists each distinct folder that holds a song in AudioPlayerUsers.MusicList, and opens a
 * FolderPage for the tapped folder. init derives a folder path from every song's path and drops
 * duplicates through PathList. It then copies the result into the shared
 * AudioPlayerUsers.FolderPathList, sorts it and builds one row per path, using the path's index
 * there as the row Id. onItemClick uses that index to read the path back from FolderPathList, so
 * the shared list and the rows have to be rebuilt together and in the same order. A search button
 * opens the search page with "From" set to "FolderPath".
 */
package App.Ui.Page;

import App.Application;
import App.Ui.Page.Base.BaseSingleCaseListViewPage;
import App.Ui.Widget.AnimationButtonDrawPaths;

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
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class AllFolderListPage extends BaseSingleCaseListViewPage
{
    private static class Id
    {
        public static final int SearchButton = 101;
    }

    /**
     * Key and value are the same folder path. The map only collapses duplicate paths; order comes
     * from the sort that follows.
     */
    private LinkedHashMap<String, String> PathList = new LinkedHashMap<String, String>();

    public AllFolderListPage()
    {
        setPageName(Application.string(R.string.folder));
    }

    @Override
    protected void OnReStart(Bundle savedInstanceState) {
        super.OnReStart(savedInstanceState);
        if (listContentAdapter == null || (listContentAdapter.getCount() == 0)) {
            init();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        addActionViewFromAnimationButton(Id.SearchButton, Application.string(R.string.search), AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForSearch());
    }

    @Override
    protected void init() {
        super.init();

        // A null MusicList leaves FolderPathList as it was, unlike the empty case below.
        if (AudioPlayerUsers.MusicList == null) {
            setTitle(pageName);
            return;
        }
        if (listContentAdapter != null) {
            listContentAdapter.Clear();
        }

        Collection<Music> musicList = AudioPlayerUsers.MusicList.values();
        if ((musicList == null) || (musicList.isEmpty())) {
            // Empties the shared folder list too, so onItemClick finds no paths from an earlier
            // build.
            AudioPlayerUsers.FolderPathList.clear();
            setTitle(pageName);
            return;
        }

        Music[] musics = musicList.toArray(new Music[musicList.size()]);
        String folderPath;
        PathList.clear();
        AudioPlayerUsers.FolderPathList.clear();
        for (Music music : musics) {
            // Songs that give the same folder string land on the same key. For example, three
            // songs spread over two folders leave two entries.
            folderPath = MusicLibrary.withoutFileName(MusicLibrary.toFilePath(music.Path));
            PathList.put(folderPath, folderPath);
        }

        Collection<String> paths = PathList.values();
        if (paths == null) {
            return;
        }

        AudioPlayerUsers.FolderPathList.addAll(paths);
        // Sorting happens in the shared list itself, so row order and FolderPathList order are the
        // same.
        SortOrder(AudioPlayerUsers.FolderPathList);

        String[] pathList = AudioPlayerUsers.FolderPathList.toArray(new String[AudioPlayerUsers.FolderPathList.size()]);
        if ((pathList == null) || (pathList.length <= 0)) {
            return;
        }
        // Clearing the values view empties PathList itself. FolderPathList already holds its own
        // references to the paths.
        paths.clear();
        PathList.clear();

        List<ListItemContent> itemList = new ArrayList<ListItemContent>(pathList.length);

        ListItemContent itemContent = null;
        String path = null;
        for (int i = 0; i < pathList.length; i++) {
            path = pathList[i];
            if (path == null) {
                continue;
            }

            itemContent = new ListItemContent();
            itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
            // The row title is the last path element, and the full path is shown as its
            // description.
            itemContent.Title = MusicLibrary.getFileName(path);
            itemContent.Description = path;

            // This is the index into the sorted FolderPathList, which onItemClick uses to look the
            // path up again.
            itemContent.Id = i;

            itemList.add(itemContent);
        }

        listContentAdapter = new ListContentAdapter(GetContext(), itemList);
        listContentAdapter.notifyDataSetChanged();
        listView.setAdapter(listContentAdapter);

        // For example, four folders give the folder string followed by " (4)".
        setTitle(Application.string(R.string.folder) + " (" + pathList.length + ")");
    }

    /**
     * Sorts the list in place by the keys GetChineseSortByEnglishOrder produces. Collections.sort
     * is stable, so paths with equal keys keep their relative order.
     */
    private void SortOrder(final ArrayList<String> data)
    {
        if ((data == null) || (data.isEmpty())) {
            return;
        }

        final SortOrderUtils sortOrderUtils = new SortOrderUtils();
        Collections.sort(data, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                // Null or empty paths are replaced with "*", so the key converter always receives
                // a non-empty string.
                if ((str1 == null) || (str1.length() == 0)) {
                    str1 = "*";
                }
                if ((str2 == null) || (str2.length() == 0)) {
                    str2 = "*";
                }

                String data1 = sortOrderUtils.GetChineseSortByEnglishOrder(str1);
                String data2 = sortOrderUtils.GetChineseSortByEnglishOrder(str2);

                // The converted keys are compared with plain String.compareTo, which orders them
                // by UTF-16 code unit and is case-sensitive.
                return data1.compareTo(data2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case Id.SearchButton:
                Intent intent = new Intent(SearchAllMusicListPage.class);
                intent.PutExtra("From", "FolderPath");
                StartActivityPage(intent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AudioPlayerUsers.FolderPathList == null) {
            return;
        }

        ListItemContent itemContent = listContentAdapter.getListItemContent(position);

        Intent intent = new Intent(FolderPage.class);
        intent.PutExtra("From", "FolderPath");

        Object path = null;
        // Uses the row Id as an index only when it falls inside FolderPathList; otherwise the
        // row's Tag is passed as the path.
        if ((AudioPlayerUsers.FolderPathList != null) && (!AudioPlayerUsers.FolderPathList.isEmpty()) && (itemContent.Id < AudioPlayerUsers.FolderPathList.size())) {
            path = AudioPlayerUsers.FolderPathList.get(itemContent.Id);
        } else {
            path = itemContent.Tag;
        }
        intent.PutExtra("Path", path);

        StartActivityPage(intent);
    }

    @Override
    protected void OnDestroy() {
        super.OnDestroy();

        // Empties and releases the de-duplication map when the page is destroyed.
        if (PathList != null) {
            PathList.clear();
            PathList = null;
        }
    }
}
