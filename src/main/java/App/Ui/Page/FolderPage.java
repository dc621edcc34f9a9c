/*
 * Lists every song whose path lies under the folder given by the "Path" bundle extra, songs in
 * nested subfolders included, and titles the page with the folder name and song count.
 * onCreatePrepare and OnReStart read the path through SetPath. init rebuilds the adapter from
 * AudioPlayerUsers.MusicList and records the shown song IDs in MusicCollectionList in row order. A
 * tap hands that ID list to the player once per visit and plays the tapped song; a long press
 * opens the multiple-choice page over the same songs.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.ImageLoaderHelper;
import App.Ui.Items.MusicItem;
import App.Ui.Page.Base.BaseSingleCaseListViewPage;

import Library.Music;
import Library.MusicLibrary;

import UI.ActivityPage.Bundle;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class FolderPage extends BaseSingleCaseListViewPage {
	// 页面参数
	private String Path;
	/**
	 * IDs of the listed songs in the same order as the rows, so row i holds the song whose ID is
	 * at index i; rebuilt on each init and handed to the player as the play list.
	 */
	private ArrayList<Integer> MusicCollectionList = new ArrayList<>();
	/**
	 * True once this folder's play list has been handed to the player; cleared on every restart
	 * and when creation brings a changed path.
	 */
	private boolean SetPlayListFlag;

	public FolderPage() {
		setPageName(Application.string(R.string.folder));
	}

	/**
	 * 根据传入的参数设置当前显示的路径
	 */
	private boolean SetPath(Bundle bundle) {
		// A null bundle leaves Path as it is and reports no change.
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
		// A change is reported whenever the stored reference differs from the previous one,
		// including null to non-null and back.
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
		// The play-list flag is reset above whatever the path does, so the next tap sends the list
		// again even when no rebuild happens.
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
			// The three listeners are created on the first init and reused by later ones, such as
			// a rebuild after a restart with a new path.
			CustomOnImageViewBindListener = ImageLoaderHelper.INSTANCE
					.CreateImageViewBindListener(Application.context);
		}
		if (OnClickAnimationButtonListener == null)
			OnClickAnimationButtonListener = new MusicItem.OnClickAnimationButtonListener(GetActivity(), listView);
		if (CustomOnViewBindListener == null)
			CustomOnViewBindListener = new MusicItem.CustomOnViewBindListener(OnClickAnimationButtonListener);

		// 获取音乐列表
		if (AudioPlayerUsers.MusicList == null) {
			// Without a library the title is only the page name and no list is built.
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
		if (MusicList == null || MusicList.isEmpty()) {
			// An empty library still titles the page with the folder name and a count of 0.
			setTitle(MusicLibrary.getFileName(Path) + " (0)");
			return;
		}
		Music[] MusicArrays = MusicList.toArray(new Music[MusicList.size()]);

		ArrayList<Music> FolderPathMusic = new ArrayList<Music>();
		String FolderPath = Path;
		if (MusicArrays != null) {
			// 遍历所有本地音乐
			for (Music music : MusicArrays) {
				// 判断合法性
				if (music == null)
					continue;

				// 客户端当前路径为music文件的前缀路径中
				if (music.Path.startsWith(FolderPath) && (FolderPath.endsWith("/")
						|| music.Path.startsWith("/", FolderPath.length()))) {
					// Reached when the song path starts with the folder path and the next
					// character is "/", unless the folder path already ends in one: for
					// "/sdcard/Music", "/sdcard/Music/a.mp3" and "/sdcard/Music/Sub/b.mp3" match
					// but "/sdcard/Music2/c.mp3" does not.
					FolderPathMusic.add(music);
				}
			}
			// Sorting is skipped for zero or one song; the sorted order sets both the row order
			// and the play-list order.
			if (FolderPathMusic.size() > 1)
				MusicLibrary.SortOrder(FolderPathMusic, true, 0);
			Music[] FolderPathMusicArray = FolderPathMusic.toArray(new Music[FolderPathMusic.size()]);

			// 根据音乐数据转换为列表数据
			if (FolderPathMusicArray != null && FolderPathMusicArray.length > 0) {
				List<ListItemContent> listContents = new ArrayList<ListItemContent>(FolderPathMusicArray.length);
				int Index = 0;
				for (Music music : FolderPathMusicArray) {
					ListItemContent ItemContent = new ListItemContent();
					ItemContent.ViewHolderClass = MusicItem.class;
					ItemContent.Title = music.Title;
					ItemContent.Description = music.Artist;
					// Row ids count from 0 in sorted order, equal to the index of the song's ID in
					// MusicCollectionList.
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
					setTitle(MusicLibrary.getFileName(Path) + " (" + FolderPathMusicArray.length + ")");
				}
			} else {
				// Songs exist but none lie under this folder, so no new adapter is built and only
				// a count of 0 is shown.
				setTitle(MusicLibrary.getFileName(Path) + " (0)");
			}
		}
	}

	private void SetLisViewSmoothScrollToPosition() {
		if (listView == null)
			return;

		if (MusicCollectionList == null || MusicCollectionList.isEmpty()) {
			return;
		}

		// PlayingMusicPosition is used directly as a row index, so nothing happens when it lies
		// past this folder's last row.
		if (AudioPlayerUsers.PlayingMusicPosition >= MusicCollectionList.size()) {
			return;
		}

		// Posted to the view's queue, so the scroll runs after the current call has set the
		// adapter.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(AudioPlayerUsers.PlayingMusicPosition);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.PageTitle:
			// A tap on the page title scrolls the list back to its first row; other views go to
			// the base page.
			SetLisViewSmoothScrollToTop();
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (MusicCollectionList == null)
			return;
		if (listContentAdapter == null)
			return;

		ListItemContent ItemContent = listContentAdapter.getListItemContent(position);
		// The play list is handed over once per visit; the flag is reset when the page is created
		// or restarted so the next tap sends this folder's list again.
		if (!SetPlayListFlag) {
			SetPlayListFlag = true;
			AudioPlayerUsers.SetPlayList(MusicCollectionList);
		}
		Music music = (Music) ItemContent.Tag;
		AudioPlayerUsers.PlayMusicFromID(music.Id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (listContentAdapter == null)
			return false;
		if (MusicCollectionList == null)
			return false;

		ListItemContent ItemContent = listContentAdapter.getListItemContent(position);
		try {
			// Rows without a Music tag leave the long press unconsumed.
			if (ItemContent.Tag == null)
				return false;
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
				// The tapped song is the only initial selection; its row and the first visible row
				// are passed along with the list.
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

		// Drops the ID list when the page is destroyed.
		if (MusicCollectionList != null) {
			MusicCollectionList.clear();
			MusicCollectionList = null;
		}
	}

	/**
	 * ID常量表
	 *
	 */
	private static class Id {
		// 排序方式选择框
		public static final int SelectSortMethodButton = 100;
		// 检索按钮
		public static final int SearchButton = SelectSortMethodButton + 1;
	}
}
