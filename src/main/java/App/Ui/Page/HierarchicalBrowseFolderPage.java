/*
 * Browses the music library one folder level at a time: for the folder in the "Path" extra it
 * lists each direct subfolder that holds songs somewhere below it, followed by the songs lying
 * directly in that folder. init builds both kinds of rows into one adapter, keeps FolderRowCount
 * so song rows can be located after the folder rows, and records the song IDs in
 * MusicCollectionList. Tapping a folder row opens another instance of this page on that subfolder;
 * tapping a song hands the folder's song IDs to the player once per visit and plays it; a long
 * press on a song opens the multiple-choice page.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.ImageLoaderHelper;
import App.Ui.Items.MusicItem;
import App.Ui.Page.Base.BaseListViewPage;

import Library.Music;
import Library.MusicLibrary;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;

import Util.Sort.SortOrderUtils;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class HierarchicalBrowseFolderPage extends BaseListViewPage {
	// 页面参数
	private String Path;
	/**
	 * IDs of the song rows only, in row order; folder rows are left out, so the song at row r has
	 * its ID at index r - FolderRowCount.
	 */
	private ArrayList<Integer> MusicCollectionList = new ArrayList<>();
	/**
	 * True once this folder's play list has been handed to the player; cleared on every restart
	 * and when creation brings a changed path.
	 */
	private boolean SetPlayListFlag;
	// Number of folder rows placed before the song rows
	private int FolderRowCount;

	public HierarchicalBrowseFolderPage() {
		setPageName(Application.string(R.string.hierarchical_folder));
	}

	/**
	 * 根据传入的参数设置当前显示的路径
	 */
	private boolean SetPath(Bundle bundle) {
		if (bundle == null)
			return false;
		boolean IsChange = false;
		// 储存路径
		String Old = Path;
		// A missing "Path" entry clears the path, which makes init show nothing; a value that is
		// not a String keeps the old path.
		Object O = bundle.Get("Path");
		if (O != null) {
			if (O instanceof String)
				Path = (String) O;
		} else
			Path = null;
		if (Old != Path)
			IsChange = true;
		return IsChange;
	}

	@Override
	protected void onCreatePrepare(Bundle bundle) {
		super.onCreatePrepare(bundle);

		// 设置路径
		if (SetPath(bundle))
			SetPlayListFlag = false;
	}

	@Override
	protected void OnReStart(Bundle bundle) {
		super.OnReStart(bundle);

		// 设置路径，如果路径更改了，则需要重新加载
		SetPlayListFlag = false;
		// The play-list flag is reset above whatever the path does; only a changed path rebuilds
		// the rows.
		if (SetPath(bundle)) {
			init();
		}
	}

	@Override
	protected void initView() {
		super.initView();
	}

	// 快速点击监听回调管理器
	private MusicItem.OnClickAnimationButtonListener OnClickAnimationButtonListener;
	// 自定义加载监听管理器
	private MusicItem.CustomOnViewBindListener CustomOnViewBindListener;
	private OnViewBindListener CustomOnImageViewBindListener;

	@Override
	protected void init() {
		super.init();

		if (Path == null)
			return;

		// 创建图片加载监听器
		if (CustomOnImageViewBindListener == null) {
			CustomOnImageViewBindListener = ImageLoaderHelper.INSTANCE
					.CreateImageViewBindListener(Application.context);
		}
		if (OnClickAnimationButtonListener == null)
			OnClickAnimationButtonListener = new MusicItem.OnClickAnimationButtonListener(GetActivity(), listView);
		if (CustomOnViewBindListener == null)
			CustomOnViewBindListener = new MusicItem.CustomOnViewBindListener(OnClickAnimationButtonListener);

		// 获取音乐列表
		if (AudioPlayerUsers.MusicList == null) {
			// Without a library the title is only the page name and no rows are built.
			setTitle(pageName);
			return;
		}

		// 是否需要释放之前加载的数据
		if (listContentAdapter != null) {
			listContentAdapter.Clear();
		}

		// 清除音乐收集列表
		if (MusicCollectionList != null)
			MusicCollectionList.clear();

		Collection<Music> MusicList = AudioPlayerUsers.MusicList.values();
		// An empty library returns before any new adapter is built, leaving the title unchanged.
		if (MusicList == null || MusicList.isEmpty())
			return;
		Music[] MusicArrays = MusicList.toArray(new Music[MusicList.size()]);

		List<ListItemContent> listContents = new ArrayList<ListItemContent>();

		// 准备统计子目录和初始化Index
		HashMap<String, String> AllPathList = new HashMap<String, String>();
		// AllPathList serves as a set of subfolder paths: key and value are the same string, so
		// many songs in one subfolder add it once.
		ArrayList<String> PathList = new ArrayList<String>();

		ArrayList<Music> FolderPathMusic = new ArrayList<Music>();
		String FolderPath = Path;
		if (MusicArrays != null) {
			// 遍历所有本地音乐
			for (Music music : MusicArrays) {
				// 判断合法性
				if (music == null)
					continue;

				// 音乐所在的文件夹绝对路径
				String MusicFolderPath = MusicLibrary.withoutFileName(music.Path);
				// Case is ignored when deciding that a song lies directly in this folder, while
				// the subfolder test below uses case-sensitive startsWith.
				boolean MatchName = MusicFolderPath.equalsIgnoreCase(FolderPath);
				if (MatchName) {
					// 直接是在当前文件夹，加入到子级的文件列表中
					FolderPathMusic.add(music);
				} else {
					// Reached only when the song folder differs from FolderPath even ignoring
					// case, so a path starting with FolderPath is longer and
					// charAt(FolderPath.length()) stays in range; the "/" test keeps a sibling
					// such as "/sdcard/Music2" out of "/sdcard/Music".
					if (MusicFolderPath.startsWith(FolderPath) && (FolderPath.endsWith("/")
							|| MusicFolderPath.charAt(FolderPath.length()) == '/')) {
						// 获取当前文件夹下的子文件夹
						// 先计算出最小的检索字符起点
						int MusicFolderPathLength = MusicFolderPath.length();
						// The search for the next "/" starts one character past the current folder
						// path, capped at the song folder's length. Example: FolderPath
						// "/sdcard/Music" (13 chars) and song folder "/sdcard/Music/A/B" give a
						// start of 14, the next "/" at 15, and the subfolder "/sdcard/Music/A".
						int Length = Math.min(MusicFolderPathLength, FolderPath.length() + 1);
						// 检索"/"字符
						int Index = MusicFolderPath.indexOf('/', Length);
						// Index is -1 when the song folder is itself a direct child such as
						// "/sdcard/Music/A", and then that whole path is the subfolder.
						if (Index > 0) {
							// 右侧字符可以去除掉
							MusicFolderPath = MusicFolderPath.substring(0, Index);
							AllPathList.put(MusicFolderPath, MusicFolderPath);
						} else {
							// 找不到任何子文件所在的右边子级了
							AllPathList.put(MusicFolderPath, MusicFolderPath);
						}
					}
				}
			}

			// 转换List
			PathList.addAll(AllPathList.values());
			if (!PathList.isEmpty()) {
				// Folder rows are sorted by full path and placed before any song row.
				SortOrder(PathList);
				Object[] PathArray = PathList.toArray(new String[PathList.size()]);

				// 根据音乐数据转换为列表数据
				if (PathArray != null && PathArray.length > 0) {
					int Index = 0;
					for (Object Object : PathArray) {
						String SubPath = (String) Object;

						ListItemContent ItemContent = new ListItemContent();
						// Folder rows use the ITEM_WITH_DESCRIPTION item type with the folder name
						// as title, the full path as description, and the path String as Tag,
						// which onItemClick uses to tell them from songs.
						ItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
						ItemContent.Title = MusicLibrary.getFileName(SubPath);
						ItemContent.Description = SubPath;
						ItemContent.Id = Index++;
						ItemContent.Tag = SubPath;
						listContents.add(ItemContent);
					}
				}

				PathList.clear();
			}
			AllPathList.clear();

			// Taken after all folder rows and before any song row, this is the index of the first
			// song row.
			FolderRowCount = listContents.size();
			if (FolderPathMusic.size() > 1)
				MusicLibrary.SortOrder(FolderPathMusic, true, 0);
			Music[] FolderPathMusicArray = FolderPathMusic.toArray(new Music[FolderPathMusic.size()]);

			// 根据音乐数据转换为列表数据
			if (FolderPathMusicArray != null && FolderPathMusicArray.length > 0) {
				int Index = 0;
				for (Music music : FolderPathMusicArray) {
					ListItemContent ItemContent = new ListItemContent();
					ItemContent.ViewHolderClass = MusicItem.class;
					ItemContent.Title = music.Title;
					ItemContent.Description = music.Artist;
					// Song ids restart at 0, so an id alone does not tell a song row from a folder
					// row.
					ItemContent.Id = Index++;
					ItemContent.Tag = music;
					listContents.add(ItemContent);

					// 记录音乐文件列表
					MusicCollectionList.add(music.Id);
				}

				// 初始化列表适配器
				listContentAdapter = listContentAdapter = new ListContentAdapter(GetContext(), listContents);
				// 设置图片数据加载回调器
				listContentAdapter.SetOnImageViewBindListener(CustomOnImageViewBindListener);
				// 设置列表加载监听器
				listContentAdapter.SetOnViewHolderBindListener(CustomOnViewBindListener);
				// 设置快速点击监听回调适配器来源
				OnClickAnimationButtonListener.SetAdapter(listContentAdapter);
				// 发送列表数据更新事件
				listContentAdapter.notifyDataSetChanged();
				// 设置列表适配器
				listView.setAdapter(listContentAdapter);
				// 滚动位置
				SetLisViewSmoothScrollToPosition();

				if (Path != null) {
					// The count in the title covers songs directly in this folder, not those in
					// subfolders.
					setTitle(MusicLibrary.getFileName(Path) + " (" + FolderPathMusicArray.length + ")");
				}
				// Returning here skips the folder-only adapter built below.
				return;
			}
		}

		// 初始化列表适配器
		listContentAdapter = new ListContentAdapter(GetContext(), listContents);
		// 发送列表数据更新事件
		listContentAdapter.notifyDataSetChanged();
		// 设置列表适配器
		listView.setAdapter(listContentAdapter);
	}

	private void SetLisViewSmoothScrollToPosition() {
		if (listView == null)
			return;

		if (MusicCollectionList == null || MusicCollectionList.isEmpty()) {
			return;
		}

		// Bounds are checked against the song count, since the player position indexes songs
		// rather than rows.
		if (AudioPlayerUsers.PlayingMusicPosition < 0
				|| AudioPlayerUsers.PlayingMusicPosition >= MusicCollectionList.size()) {
			return;
		}

		// Folder rows come first, so the song row is shifted by their count: with 3 folder rows
		// and PlayingMusicPosition 2 the list scrolls to row 5; final so the posted Runnable can
		// capture it.
		final int Row = FolderRowCount + AudioPlayerUsers.PlayingMusicPosition;
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(Row);
			}
		});
	}

	private void SetLisViewSmoothScrollToTop() {
		if (listView == null)
			return;

		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPositionFromTop(0, 0, 312);
			}
		});
	}

	/**
	 * 根据名称排序
	 */
	private void SortOrder(final ArrayList<String> List) {
		// 判断合法性和安全性
		if (List == null || List.isEmpty())
			return;

		final SortOrderUtils sortOrderUtils = new SortOrderUtils();
		// Names are compared through GetChineseSortByEnglishOrder, with null or empty names
		// compared as "*"; one SortOrderUtils instance serves the whole sort.
		Collections.sort(List, new Comparator<String>() {
			@Override
			public int compare(String O, String T) {
				if (O == null || O.length() == 0)
					O = "*";
				if (T == null || T.length() == 0)
					T = "*";
				return sortOrderUtils.GetChineseSortByEnglishOrder(O)
						.compareTo(sortOrderUtils.GetChineseSortByEnglishOrder(T));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.PageTitle:
			SetLisViewSmoothScrollToTop();
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItemContent ItemContent = listContentAdapter.getListItemContent(position);
		if (ItemContent.Tag == null)
			return;

		// The Tag type decides the row kind: Music rows play, String rows hold a folder path.
		if (ItemContent.Tag instanceof Music) {
			if (MusicCollectionList == null || MusicCollectionList.isEmpty())
				return;

			if (!SetPlayListFlag) {
				SetPlayListFlag = true;
				// Only songs lying directly in this folder form the play list; subfolder songs are
				// not part of it.
				AudioPlayerUsers.SetPlayList(MusicCollectionList);
			}
			Music music = (Music) ItemContent.Tag;
			AudioPlayerUsers.PlayMusicFromID(music.Id);
		} else if (ItemContent.Tag instanceof String) {
			// 跳转到下一级文件夹
			Intent intent = new Intent(HierarchicalBrowseFolderPage.class);
			// Opens a new instance of this page on the tapped subfolder, passing its full path
			// under the same "Path" key SetPath reads.
			intent.PutExtra("Path", ItemContent.Tag);
			StartActivityPage(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (listContentAdapter == null)
			return false;
		if (MusicCollectionList == null)
			return false;

		ListItemContent ItemContent = listContentAdapter.getListItemContent(position);
		try {
			if (ItemContent.Tag == null)
				return false;
			// Folder rows return false, so long presses on them are left unconsumed.
			if (!(ItemContent.Tag instanceof Music))
				return false;

			Music music = (Music) ItemContent.Tag;
			if (music != null) {
				Integer[] MusicArrays = MusicCollectionList.toArray(new Integer[MusicCollectionList.size()]);
				if (MusicArrays == null)
					return false;
				ArrayList<Object> List = new ArrayList<Object>(MusicArrays.length);

				// Turns the stored IDs back into Music objects in row order; IDs no longer found
				// in AudioPlayerUsers.MusicList are dropped.
				for (Integer MusicID : MusicArrays) {
					Music _Music = AudioPlayerUsers.MusicList.get(MusicID);
					if (_Music != null)
						List.add(_Music);
				}
				// 进入多选状态
				ArrayList<Object> SelectedList = new ArrayList<>(Arrays.asList(music));
				// The position passed on is the adapter row, which counts the folder rows too.
				int ScrollToPosition = position;
				int FirstVisiblePosition = listView.getFirstVisiblePosition();
				MultipleChoiceListPageHelper.StartFromMusicList(this, List, SelectedList, ScrollToPosition,
						FirstVisiblePosition);
				return true;
			}
		} catch (Exception e) {
			// Any failure is shown as an alert and the long press still counts as handled.
			Alert.showAlertMessageInUIThread(e.toString());
		}

		// 消耗长按事件
		return true;
	}

	@Override
	protected void OnDestroy() {
		super.OnDestroy();

		if (MusicCollectionList != null) {
			MusicCollectionList.clear();
			MusicCollectionList = null;
		}

		// With the path cleared, any later init returns at once.
		Path = null;

	}

	/**
	 * ID常量表
	 *
	 */
	private static class Id {
	}
}
