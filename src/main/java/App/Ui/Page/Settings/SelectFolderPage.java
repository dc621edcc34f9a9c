/*
 * Lets the user browse storage folders, tick any number of them, and hand the ticked absolute
 * paths back to the calling page. The first screen lists storage roots, taken either from a
 * "loadPaths" extra or from ExternalStorageHelper. Tapping a root or folder calls setNew to list
 * its subfolders, while the "••" row and the back key call setPrevious to climb one level. Ticked
 * paths live in a path-keyed map that survives navigation, so every rebuilt list restores its
 * check marks from it. A stack of scroll positions is pushed on descent and popped on ascent,
 * which keeps the list near where the user left it.
 */
package App.Ui.Page.Settings;

import App.Alert;
import App.Application;
import App.Ui.Page.Base.BaseListViewPage;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import Util.ExternalStorageHelper;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import music.hifistatus.R;

public class SelectFolderPage extends BaseListViewPage
{

    /**
     * Absolute path of the last tapped root or folder; it keeps its old value when a tapped row
     * carries no tag.
     */
    private String currentPath = null; // 记录当前选择的路径，初始化为空
    /**
     * Parent of the folder now shown; going up with the "••" row or the back key lists this path.
     */
    private String previousPath = null; // 记录上一页路径
    /**
     * Storage root the user entered from the first screen; setNew never descends to a shorter
     * path, and setPrevious returns to the root list above it.
     */
    private String externalStorageDirectoryPath = null; // 设置外置存储目录
    /**
     * True while the root list is shown, so the back key leaves the page instead of climbing a
     * folder.
     */
    private boolean backToSelectStrorageDevices = false;

    /**
     * Used as a stack: setNew pushes the first visible position before replacing the list, and
     * each ascent pops the latest entry.
     */
    private ArrayList<Integer> scrollOffsetRecord = new ArrayList<>(); // 记录每个打开的选择页面的滚动位置
    /**
     * Set of ticked paths stored as path-to-itself, so a lookup by path tells whether a row is
     * ticked; its values are what the confirm button returns.
     */
    private HashMap<String, String> recordCheckItem = new HashMap<String, String>(); // 记录选中的页面项

    public SelectFolderPage()
    {
        // The real title comes from the "pageName" extra read in init.
        setPageName("");
    }

    /// 记录滚动偏移量
    private void setRecordScrollOffset(int offset)
    {
        scrollOffsetRecord.add(offset);
    }

    /// 获取记录的滚动偏移量
    /// 如果未记录，则返回0，即到达顶部
    private int getRecordScrollOffset()
    {
        // Pops the most recent offset; an empty stack yields 0 so the list starts at the top.
        if (scrollOffsetRecord.size() == 0)
        {
            return 0;
        }
        int index = scrollOffsetRecord.size() - 1;
        if (index >= 0)
        {
            int offset = scrollOffsetRecord.get(index);
            // Removing the entry makes each ascent consume the offset pushed by the matching
            // descent.
            scrollOffsetRecord.remove(index);
            return offset;
        }
        return 0;
    }

    /// 判断路径是否为已选中的路径，并恢复后退页面时的选中记录
    private boolean isCheckFromRecord(String path)
    {
        if (recordCheckItem.size() == 0)
        {
            return false;
        }
        // The match is by exact string, so paths passed in by the caller must have the same form
        // that File.getAbsolutePath produces here.
        return recordCheckItem.get(path) != null;
    }

    /// 记录已选中的路径
    private void recordCheckPath(String path)
    {
        if (path != null)
        {
            // Putting the same path twice keeps one entry, so repeated ticks do not duplicate
            // results.
            recordCheckItem.put(path, path);
        }
    }

    /// 移除已记录的路径
    private void removeRecordCheckPath(String path)
    {
        if (path != null)
        {
            recordCheckItem.remove(path);
        }
    }

    /// 加载携带的参数
    /// 并记录已选中的路径
    private void loadRecordPathsList(String[] paths)
    {
        // Null or empty input leaves the existing ticks untouched.
        if (paths == null || paths.length <= 0)
        {
            return;
        }
        for (int i = 0; i < paths.length; i++)
        {
            recordCheckItem.put(paths[i], paths[i]);
        }
    }

    @Override
    protected void OnReStart(Bundle bundle)
    {
        super.OnReStart(bundle);
        // Ticks are dropped before init, so after a restart only paths supplied by the current
        // intent start ticked.
        recordCheckItem.clear();
        init();
    }

    @Override
    protected void initView()
    {
        super.initView();
        GetDecorView().AnimateColor(0xFF2E2E2E);
        // The button gets Id.CompleteSelectionButton, the value onClick matches to return the
        // selection.
        addActionViewFromButton(Id.CompleteSelectionButton, Application.string(R.string.sure));
    }

    @Override
    protected void init()
    {
        super.init();

        Intent intent = GetIntent();
        if (intent != null)
        {
            setPageName(intent.GetStringExtra("pageName"));
            Object obj = intent.GetObjectExtra("recordPaths");
            String[] paths = null;
            if (obj != null)
            {
                paths = (String[]) obj;
                // The extra is removed once read, so a later init on the same intent does not
                // re-add paths the user has since unticked.
                intent.RemoveExtra("recordPaths");
            }
            loadRecordPathsList(paths);

        }
        setExternalStorageDirectorys();
        // The first screen is always the root list, so from here back must leave the page.
        backToSelectStrorageDevices = true;
    }

    /// 进行目录文件进行排序
    /// 先文件夹再文件，其他的按照首字母排列
    private void filesSortOrder(File[] files)
    {
        // Arrays.asList wraps the array without copying, so sorting the list reorders the caller's
        // array in place.
        List<File> list = Arrays.asList(files);
        Collections.sort(list, new Comparator<File>()
        {
            @Override
            public int compare(File o1, File o2)
            {
                // Directories sort before files; two directories or two files are ordered by
                // String.compareTo on the name, which is case-sensitive, so "B" comes before "a"
                // because uppercase letters have lower char codes.
                if (o1.isDirectory() && o2.isFile()) return -1;
                if (o1.isFile() && o2.isDirectory()) return 1;
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    // 设置ListView的内容
    private void setListViewContentAdapter(List<ListItemContent> list)
    {
        // A null list leaves the current adapter in place.
        if (list == null)
        {
            return;
        }
        if (listContentAdapter != null)
        {
            listContentAdapter.Clear();
        }
        // A new adapter is built each time; the page registers as its checkbox listener so
        // onCheckedChanged can keep the tick map in step.
        listContentAdapter = new ListContentAdapter(GetContext(), list);
        listContentAdapter.setOnCheckedChangedListener(this);
        listView.setAdapter(listContentAdapter);
    }


    // 设置存储空间目录
    private void setExternalStorageDirectorys()
    {
        List<ListItemContent> contents = new ArrayList<>();
        // 优先使用携带参数中指定的目录
        Intent intent = GetIntent();
        if (intent != null)
        {
            // When the caller supplies "loadPaths", those paths alone form the root list and the
            // helper lookup is skipped.
            Object obj = intent.GetObjectExtra("loadPaths");
            String[] paths = null;
            if (obj != null)
            {
                paths = (String[]) obj;
            }
            if (paths != null && paths.length > 0)
            {
                for (int i = 0; i < paths.length; i++)
                {
                    File externalStorageDirectory = new File(paths[i]);
                    String storageDirectoryPath = externalStorageDirectory.getAbsolutePath();
                    double total = externalStorageDirectory.getTotalSpace();
                    double free = externalStorageDirectory.getUsableSpace();
                    double used = total - free;
                    // Bytes are divided by 1024 three times to give GB; for example 68,719,476,736
                    // total bytes with 17,179,869,184 usable shows "48.0 GB / 64.0 GB".
                    float totalSpace = (float) (total / 1024 / 1024 / 1024);
                    float usedSpace = (float) (used / 1024 / 1024 / 1024);

                    ListItemContent item = new ListItemContent();
                    item.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX;
                    item.Title = externalStorageDirectory.getName();
                    item.Description = storageDirectoryPath + "\n" + usedSpace + " GB / " + totalSpace + " GB";
                    // Restores the tick for a root that was ticked earlier or passed in
                    // "recordPaths".
                    item.IsChecked = isCheckFromRecord(storageDirectoryPath);
                    // All roots share the id ItemID_ExternalStorageDirectory, which onItemClick
                    // uses to treat a tap as entering a root.
                    item.Id = Id.ItemID_ExternalStorageDirectory;
                    item.Tag = storageDirectoryPath;
                    contents.add(item);
                }
                setListViewContentAdapter(contents);
                setTitle(pageName);
                return;
            }
        }

        // 第一个为内置存储空间，其余为其他存储器
        File[] externalStorageDirectorys = ExternalStorageHelper.getExternalStorageDirectory(GetContext());
        // Index 0 is read without a length check, so the helper is expected to return at least one
        // directory; that first entry is labelled as internal storage.
        File externalStorageDirectory = externalStorageDirectorys[0];
        String storageDirectoryPath = externalStorageDirectory.getAbsolutePath();
        // Index 0 becomes the default root; a tap on any root later overwrites this in
        // onItemClick.
        externalStorageDirectoryPath = storageDirectoryPath;
        double total = externalStorageDirectory.getTotalSpace();
        double free = externalStorageDirectory.getUsableSpace();
        double used = total - free;
        float totalSpace = (float) (total / 1024 / 1024 / 1024);
        float usedSpace = (float) (used / 1024 / 1024 / 1024);

        ListItemContent item = new ListItemContent();
        item.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX;
        item.Title = Application.string(R.string.internal_storage);
        item.Description = storageDirectoryPath + "\n" + usedSpace + " GB / " + totalSpace + " GB";
        item.IsChecked = isCheckFromRecord(storageDirectoryPath);
        item.Id = Id.ItemID_ExternalStorageDirectory;
        item.Tag = storageDirectoryPath;
        contents.add(item);

        // The remaining entries start at 1 and use their own directory name as title.
        for (int i = 1; i < externalStorageDirectorys.length; i++)
        {
            externalStorageDirectory = externalStorageDirectorys[i];
            storageDirectoryPath = externalStorageDirectory.getAbsolutePath();
            total = externalStorageDirectory.getTotalSpace();
            free = externalStorageDirectory.getUsableSpace();
            used = total - free;
            totalSpace = (float) (total / 1024 / 1024 / 1024);
            usedSpace = (float) (used / 1024 / 1024 / 1024);

            item = new ListItemContent();
            item.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX;
            item.Title = externalStorageDirectory.getName();
            item.Description = storageDirectoryPath + "\n" + usedSpace + " GB / " + totalSpace + " GB";
            item.IsChecked = isCheckFromRecord(storageDirectoryPath);
            item.Id = Id.ItemID_ExternalStorageDirectory;
            item.Tag = storageDirectoryPath;
            contents.add(item);
        }
        setListViewContentAdapter(contents);
        setTitle(pageName);
    }

    // 上一页
    private boolean setPrevious(String Path)
    {
        if (Path == null)
        {
            return false;
        }
        try
        {
            int id = 1;
            List<ListItemContent> contents = new ArrayList<>();
            ListItemContent item = null;

            File previousFile = new File(Path);
            if (previousFile.isDirectory())
            {
                // 如果回到上一个目录比外置存储空间目录短，进行设置存储空间目录
                if (externalStorageDirectoryPath != null && externalStorageDirectoryPath.length() > Path.length())
                {
                    // When the target lies above the entered root by path length, e.g. going up
                    // from "/storage/emulated/0" to "/storage/emulated", the root list is shown
                    // again instead of a folder listing.
                    backToSelectStrorageDevices = true;
                    setExternalStorageDirectorys();
                    return true;
                }
                else
                {
                    backToSelectStrorageDevices = false;
                }
                File[] files = previousFile.listFiles();

                // listFiles counts plain files too, so a folder holding only files still opens and
                // shows just the "••" row; a null (unreadable) or empty result returns false.
                if (files != null && files.length != 0)
                {
                    // The parent of the folder being shown becomes the next target for going up.
                    previousPath = previousFile.getParentFile().getAbsolutePath();

                    item = new ListItemContent();
                    item.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
                    // The "••" row has no checkbox and carries ItemID_BackPreviousDirectory.
                    item.Title = "••";
                    item.Id = Id.ItemID_BackPreviousDirectory;
                    contents.add(item);

                    filesSortOrder(files); // 排序
                    // Only directories are listed; their rows get ids 1, 2, 3… in sorted order,
                    // which sends their taps to the default case of onItemClick.
                    for (File file : files) // 添加当前文件子目录
                    {
                        if (file.isFile())
                        {
                            continue;
                        }
                        String childPath = file.getAbsolutePath();
                        double total = file.getTotalSpace();
                        double free = file.getUsableSpace();
                        double used = total - free;

                        item = new ListItemContent();
                        item.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX;
                        item.Title = file.getName();
                        item.IsChecked = isCheckFromRecord(childPath);
                        item.Id = id++;
                        item.Tag = childPath;
                        contents.add(item);
                    }
                    setTitle(Path); // 设置标题为当前路径
                    setListViewContentAdapter(contents);
                    return true;
                }
                // 目录为空时不进入
                return false;
            }
            else
            {
                // 不是目录时不进入
                return false;
            }
        }
        catch (Exception e)
        {
            // Any exception is shown as an alert and the method still returns true, so callers
            // stop as on success and do not fall through to toggling a checkbox.
            Alert.showAlertMessage(e.toString());
        }
        return true;
    }

    // 下一页
    private boolean setNew(String Path)
    {
        if (Path == null)
        {
            return false;
        }
        try
        {
            // A path shorter than the entered root is replaced by the root, so descent never lists
            // anything above it.
            if (externalStorageDirectoryPath != null && Path.length() < externalStorageDirectoryPath.length())
            {
                Path = externalStorageDirectoryPath;
            }
            if (Path == null)
            {
                return false;
            }
            int id = 1;
            List<ListItemContent> contents = new ArrayList<>();
            // Unlike setPrevious, the "••" row is built before the directory checks; it is
            // discarded if the method returns false.
            ListItemContent item = new ListItemContent();
            item.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
            item.Title = "••";
            item.Id = Id.ItemID_BackPreviousDirectory;
            contents.add(item);

            File newIntentFile = new File(Path);
            if (newIntentFile.isDirectory())
            {

                backToSelectStrorageDevices = false;
                File[] files = newIntentFile.listFiles();

                // An empty or unreadable folder returns false, and onItemClick then toggles that
                // row's tick instead of entering it.
                if (files != null && files.length != 0)
                {
                    filesSortOrder(files);
                    // Sets the parent of the folder being entered as the next target for going up.
                    previousPath = newIntentFile.getParentFile().getAbsolutePath();

                    for (File file : files)
                    {
                        if (file.isFile())
                        {
                            continue;
                        }
                        String childPath = file.getAbsolutePath();
                        double total = file.getTotalSpace();
                        double free = file.getUsableSpace();
                        double used = total - free;

                        item = new ListItemContent();
                        item.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX;
                        item.Title = file.getName();
                        item.IsChecked = isCheckFromRecord(childPath);
                        item.Id = id++;
                        item.Tag = childPath;
                        contents.add(item);
                    }
                    setTitle(Path);
                    // 记录当前位置，返回上一目录时，要求跳到此位置.
                    setRecordScrollOffset(listView.getFirstVisiblePosition());
                    setListViewContentAdapter(contents);
                    return true;
                }
                else
                {
                    // 如果选择的目录中没有文件，不进入
                    return false;
                }
            }
            else
            {
                // 如果当前是文件不刷新
                return false;
            }
        }
        catch (Exception e)
        {
            Alert.showAlertMessage(e.toString());
        }
        return true;
    }

    /**
     * Row and button ids: 0 marks a storage root and -1 the "••" row, while folder rows are
     * numbered from 1.
     */
    private static class Id
    {
        public final static int ItemID_ExternalStorageDirectory = 0; // 存储空间目录
        public final static int ItemID_BackPreviousDirectory = -1; // "••"，上一目录
        public final static int SetSearchAppointPath = 1;
        public final static int CompleteSelectionButton = 100; // 完成选择的按钮
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case Id.CompleteSelectionButton:
                // 遍历集合内容返回到其他页面
                String[] checkedPaths = null;
                // HashMap values come out in no fixed order, so the returned paths are not sorted.
                if (recordCheckItem != null && recordCheckItem.size() > 0)
                {
                    checkedPaths = recordCheckItem.values().toArray(new String[0]);
                }
                if (checkedPaths == null)
                {
                    // An empty array rather than null is sent when nothing is ticked, so the
                    // receiver always gets a "selectedPaths" array.
                    checkedPaths = new String[0];
                }
                Intent putIntent = new Intent();
                putIntent.PutExtra("selectedPaths", checkedPaths);
                // The result is sent before Finish closes the page.
                SendIntentBackToPreviousActivityPage(putIntent);
                Finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemClick(parent, view, position, id);
        ListItemContent item = listContentAdapter.getListItemContent(position);
        String path = null;
        switch (item.Id)
        {
            case Id.ItemID_BackPreviousDirectory: // 上层目录
                if (listContentAdapter != null)
                {
                    // previousPath is only set once a folder has been listed; until then going up
                    // shows an alert and stays put.
                    if (previousPath == null)
                    {
                        Alert.showAlertMessage("无法返回");
                        return;
                    }
                    if (setPrevious(previousPath))
                    {
                        // Pops the offset pushed when this level was left, putting the list back
                        // near where it was.
                        SetListViewSelectionToPosition(getRecordScrollOffset());
                        return;
                    }
                }
                break;
            case Id.ItemID_ExternalStorageDirectory: // 第一次进入设置存储换空间目录
                if (listContentAdapter != null)
                {
                    if (item.Tag != null)
                    {
                        currentPath = (String) item.Tag;
                    }
                    if (currentPath == null)
                    {
                        return;
                    }
                    // Entering a root makes it the boundary for both setNew and setPrevious.
                    externalStorageDirectoryPath = currentPath;
                    // On success the tap only navigates and the checkbox is left alone.
                    if (setNew(currentPath)) // 进入下一页
                    {
                        return;
                    }
                    // Reached only when the root could not be entered (not a directory, empty or
                    // unreadable), so the tap toggles its tick instead.
                    path = currentPath;
                }
                break;
            // Folder rows, with ids 1 and up, follow the same enter-or-toggle rule as roots but do
            // not change the root boundary.
            default: // 正常选择目录
                if (listContentAdapter != null)
                {
                    if (item.Tag != null)
                    {
                        currentPath = (String) item.Tag;
                    }
                    if (currentPath == null)
                    {
                        return;
                    }
                    if (setNew(currentPath))
                    {
                        return;
                    }
                    path = currentPath;
                }
                break;
        }
        // 进行当前图标状态切换
        item.SetCheckBox();
        // Only checkbox rows are recorded; for the "••" row path stays null and nothing is stored.
        if (item.ItemContent == ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX)
        {
            CheckBox checkBox = item.CheckBox;
            if (checkBox != null && path != null)
            {
                if (checkBox.isChecked()) // 记录选中的路径
                {
                    // onCheckedChanged may record the same path as well; the map keeps a single
                    // entry.
                    recordCheckPath(path);
                }
                else  // 移除取消选中的路径
                {
                    removeRecordCheckPath(path);
                }
            }
        }
    }

    // onCheckedChanged监听器，用于同步复选框状态与选中记录
    @Override
    public void onCheckedChanged(CompoundButton button, boolean aBoolean)
    {
        super.onCheckedChanged(button, aBoolean);
        List<ListItemContent> list = listContentAdapter.GetList();
        if (list == null)
        {
            return;
        }
        // All roots share id 0, so the row is found by matching both the id and the exact CheckBox
        // object.
        int id = button.getId();
        for (int j = 0; j < list.size(); j++)
        {
            ListItemContent item = list.get(j);
            if (item == null)
                continue;

            if (item.Id == id && item.CheckBox == button)
            {
                String path = null;
                if (item.Tag != null && item.Tag instanceof String)
                {
                    path = (String) item.Tag;
                }
                if (path != null)
                {
                    if (aBoolean)
                    {
                        // The content description tracks the tick state for screen readers, and
                        // the alert announces it only when the box has accessibility focus.
                        button.setContentDescription("已选中" + item.Title);
                        if (button.isAccessibilityFocused())
                        {
                            Alert.showAlertMessage("已选中" + item.Title);
                        }
                        recordCheckPath(path);
                    }
                    else
                    {
                        button.setContentDescription("已取消选中" + item.Title);
                        removeRecordCheckPath(path);
                    }
                }
                // Stops at the first match so each change is applied to one row only.
                break;
            }
        }
    }

    /**
     * Scrolls so the row at position is first, applying it at once and again from a runnable
     * posted to the list, so the jump is repeated after the adapter just set has been handled.
     */
    private void SetListViewSelectionToPosition(final int position)
    {
        if (listView == null)
        {
            return;
        }
        listView.setSelection(position);
        listView.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setSelection(position);
                    }
                }
        );
    }

    @Override
    protected void OnBackPressed()
    {
        // Inside a folder the back key climbs one level and restores scroll instead of closing; on
        // the root list it falls through to the default back behaviour.
        if (!backToSelectStrorageDevices)
        {
            // If setPrevious returns false (target empty or not a directory) the key is consumed
            // with no change.
            if (setPrevious(previousPath))
            {
                SetListViewSelectionToPosition(getRecordScrollOffset());
            }
            return;
        }
        super.OnBackPressed();
    }

    @Override
    protected void OnDestroy()
    {
        super.OnDestroy();
        // The null checks let this run without error if the collections were already released.
        if (recordCheckItem != null)
        {
            recordCheckItem.clear();
            recordCheckItem = null;
        }
        if (scrollOffsetRecord != null)
        {
            scrollOffsetRecord.clear();
            scrollOffsetRecord = null;
        }
    }
}
