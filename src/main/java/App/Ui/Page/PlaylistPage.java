/*
 * Shows the songs of one user-made collection, passed in the Bundle under "MusicCollection", as a
 * drag-sortable list in which a tap plays the song. init reloads the songs from the
 * MusicCollectionLibrary database into MusicList and rebuilds both the adapter rows and
 * MusicCollectionList, the parallel list of their IDs. The first tap after a collection is loaded
 * gives that ID list to AudioPlayerUsers as the play list, and SetPlayListFlag records that this
 * has happened. Drags and removes then update the rows, the ID list, MusicList and the database,
 * and they resend the play list only once that flag is set. initView and init read
 * _MusicCollection.Name, so the collection has to be set before either runs.
 */
package App.Ui.Page;

import App.Application;
import App.Ui.ImageLoaderHelper;
import App.Ui.Items.MusicForMusicCollectionItem;
import App.Ui.Page.Base.BaseSingleCaseDragSortListViewPage;
import App.Ui.Widget.AnimationButtonDrawPaths;

import Library.Music;
import Library.MusicCollection;
import Library.MusicCollectionLibrary;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;

import Widget.DragSortListView;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

//此歌单页面显示一个用户自定义歌单中的歌曲，用于播放歌曲。此页面可拖动改变歌曲位置。
public class PlaylistPage extends BaseSingleCaseDragSortListViewPage
{
	/**
	 * The search button's ID is the one matched in onClick.
	 */
	private static class Id
	{
		public static final int SearchButton = 101;
		public static final int SelectSortMethodButton = 102;
	}
	
	public PlaylistPage ()
	{
		setPageName ("歌单");
	}
	
	/**
	 * Stores the bundle's collection, or null when the key is absent, and returns true when the
	 * reference differs from the previous one. The comparison is by reference, so passing the same
	 * object again gives false. A null bundle returns false and keeps the current collection.
	 */
	private boolean SetMusicCollection (Bundle bundle)
	{
		if (bundle == null)
		{
			return false;
		}
		
		boolean IsChange = false;
		MusicCollection Old = _MusicCollection;
		
		Object O = bundle.Get ("MusicCollection");
		
		if (O != null)
		{
			_MusicCollection = (MusicCollection) O;
		}
		else
		{
			_MusicCollection = null;
		}
		
		if (Old != _MusicCollection)
		{
			IsChange = true;
		}
		
		return IsChange;
	}
	
	@Override
	protected void onCreatePrepare (Bundle bundle)
	{
		super.onCreatePrepare (bundle);
		
		// A different collection clears SetPlayListFlag, so the next tap sends the new
		// collection's songs as the play list.
		if (SetMusicCollection (bundle))
		{
			SetPlayListFlag = false;
		}
	}
	
	@Override
	protected void OnReStart (Bundle bundle)
	{
		super.OnReStart (bundle);
		
		// A changed collection rebuilds here; if that leaves no rows, init runs a second time
		// below, otherwise the else branch scrolls to the playing song again.
		if (SetMusicCollection (bundle))
		{
			SetPlayListFlag = false;
			init ();
		}
		
		if ((listContentAdapter == null) || (listContentAdapter.getCount () == 0))
		{
			init ();
		}
		else
		{
			SetLisViewSmoothScrollToPosition ();
		}
	}
	
	@Override
	public void OnIntentAction (Intent intent)
	{
		if (intent != null)
		{
			String Action = intent.GetStringExtra ("Action");
			
			if ("ScrollToPosition".equalsIgnoreCase (Action))
			{
				SetLisViewSmoothScrollToPosition ();
			}
			else if ("ScrollToPositionTop".equalsIgnoreCase (Action))
			{
				SetListViewSelectionToPosition (0);
			}
			else if ("UpdateMusicPlayList".equalsIgnoreCase (Action))
			{
				init ();
			}
		}
	}
	
	@Override
	protected void initView ()
	{
		super.initView ();
		
		// _MusicCollection has to be set by this point, since its Name becomes the title.
		setTitle (_MusicCollection.Name);
		
		addActionViewFromAnimationButton (Id.SearchButton,Application.string (R.string.search),AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForSearch ());
		
		// drag handle id, drag init mode, remove mode, click-remove id, fling handle id, sort enabled, remove enabled, background color
		setDragSortListView (1145141919,2,0,-1919810,-1919810,true,false,0,_DropListener,_DragScrollProfile,_RemoveListener);
	}
	
	@Override
	protected void init ()
	{
		super.init ();
		
		// Reads from the database on each call; the returned list is kept in MusicList and edited
		// in place by the drop and remove listeners.
		MusicList = MusicCollectionLibrary.INSTANCE.GetAllMusicFromMusicCollectionDataBase (Application.context,_MusicCollection.Name);
		
		// An empty collection clears the previous rows and IDs before returning.
		if ((MusicList == null) || MusicList.isEmpty ())
		{
			if (listContentAdapter != null)
			{
				listContentAdapter.Clear ();
				listContentAdapter.notifyDataSetChanged ();
			}
			
			if (MusicCollectionList != null)
			{
				MusicCollectionList.clear ();
			}
			
			return;
		}
		
		if (listContentAdapter != null)
		{
			listContentAdapter.Clear ();
		}
		
		final Music[] MusicArrays = MusicList.toArray (new Music[MusicList.size ()]);
		
		if (MusicArrays == null)
		{
			return;
		}
		
		if (CustomOnImageViewBindListener == null)
		{
			CustomOnImageViewBindListener = ImageLoaderHelper.INSTANCE.CreateImageViewBindListener (Application.context);
		}
		
		if (OnClickAnimationButtonListener == null)
		{
			OnClickAnimationButtonListener = new MusicForMusicCollectionItem.OnClickAnimationButtonListener (listView);
		}
		
		if (CustomOnViewBindListener == null)
		{
			CustomOnViewBindListener = new MusicForMusicCollectionItem.CustomOnViewBindListener (OnClickAnimationButtonListener);
		}
		
		ListItemContent ItemContent;
		List <ListItemContent> ItemList = new ArrayList<> (MusicArrays.length);
		
		// The ID list is cleared rather than replaced, so the same list object survives rebuilds.
		if (MusicCollectionList != null)
		{
			MusicCollectionList.clear ();
		}
		
		Music Music;
		
		for (int Index = 0; Index < MusicArrays.length; ++Index)
		{
			Music = MusicArrays[Index];
			
			// Null entries are skipped; Id keeps the index in MusicArrays, and MusicCollectionList
			// gets only the IDs of the rows actually added, so it stays parallel to the rows.
			if (Music != null)
			{
				ItemContent = new ListItemContent ();
				ItemContent.ViewHolderClass = MusicForMusicCollectionItem.class;
				ItemContent.Title = Music.Title;
				ItemContent.Description = Music.Artist;
				ItemContent.Id = Index;
				ItemContent.Tag = Music;
				ItemList.add (ItemContent);
				
				MusicCollectionList.add (Integer.valueOf (Music.Id));
			}
		}
		
		listContentAdapter = new ListContentAdapter (Application.context,ItemList);
		listContentAdapter.SetOnImageViewBindListener (CustomOnImageViewBindListener);
		listContentAdapter.SetOnViewHolderBindListener (CustomOnViewBindListener);
		OnClickAnimationButtonListener.SetAdapter (listContentAdapter);
		listContentAdapter.notifyDataSetChanged ();
		listView.setAdapter (listContentAdapter);
		
		SetLisViewSmoothScrollToPosition ();
	}
	
	private void SetLisViewSmoothScrollToPosition ()
	{
		if (listView == null)
		{
			return;
		}
		
		if ((MusicCollectionList == null) || MusicCollectionList.isEmpty ())
		{
			return;
		}
		
		// Finds the playing song's row by a linear search of the ID list, where the first match
		// wins. For example, IDs [7, 3, 9] with song 3 playing scroll to row 1, and no match
		// leaves Position at -1.
		Music Music = AudioPlayerUsers.GetMusic ();
		
		if (Music == null)
		{
			return;
		}
		
		final Integer[] MusicIdList = MusicCollectionList.toArray (new Integer[0]);
		
		if ((MusicIdList == null) || (MusicIdList.length == 0))
		{
			return;
		}
		
		int Position = -1;
		
		for (int I = 0; I < MusicIdList.length; ++ I)
		{
			Integer musicId = MusicIdList[I];
			
			if (musicId == Music.Id)
			{
				Position = I;
				break;
			}
		}
		
		SetListViewSelectionToPosition (Position);
	}
	
	private void SetListViewSelectionToPosition (final int Position)
	{
		// -1 means the playing song is not in this collection, so nothing scrolls.
		if ((listView == null) || (Position == -1))
		{
			return;
		}
		
		listView.post (new Runnable ()
		{
			@Override
			public void run ()
			{
				listView.smoothScrollToPositionFromTop (Position,0,312);
			}
		});
	}
	
	@Override
	public void onClick (View view)
	{
		switch (view.getId ())
		{
			case Id.SearchButton:
				Intent intent = new Intent (SearchAllMusicListPage.class);
				StartActivityPage (intent);
				break;
			case R.id.PageTitle:
				SetListViewSelectionToPosition (0);
				break;
			default:
				super.onClick (view);
				break;
		}
	}
	
	@Override
	public void onItemClick (AdapterView <?> Parent,View View,int Position,long ItemId)
	{
		if ((listContentAdapter == null) || (MusicCollectionList == null))
		{
			return;
		}
		
		ListItemContent ItemContent = listContentAdapter.getListItemContent (Position);
		
		// Only the first tap after a collection is loaded sends MusicCollectionList as the play
		// list; later taps just play the song by ID.
		if (SetPlayListFlag == false)
		{
			SetPlayListFlag = true;
			
			AudioPlayerUsers.SetPlayList (MusicCollectionList);
		}
		
		Object object = ItemContent.Tag;
		
		if ((object != null) && (object instanceof Music))
		{
			Music Music = (Music) object;
			
			AudioPlayerUsers.PlayMusicFromID (Music.Id);
		}
		
		// SetCheckBox is called on the tapped row's content whether or not its tag is a Music.
		ItemContent.SetCheckBox ();
	}
	
	@Override
	public boolean onItemLongClick (AdapterView <?> Parent,View View,int Position,long ItemId)
	{
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	private MusicCollection _MusicCollection;
	
	/**
	 * False until a tap sends this collection to the player, and reset when a different collection
	 * arrives.
	 */
	private boolean SetPlayListFlag;
	
	private ArrayList <Music> MusicList;
	
	/**
	 * Music IDs in row order, kept parallel to the adapter rows and MusicList so that the same
	 * From, To or Which index points to the same song in each.
	 */
	private ArrayList <Integer> MusicCollectionList = new ArrayList<> ();
	
	private DragSortListView.DropListener _DropListener = new DragSortListView.DropListener ()
	{
		@Override
		public void drop (int From,int To)
		{
			// The same move is applied to the adapter, the ID list and MusicList, the last two
			// only when both indices are in range. IDs [4, 8, 2] with From 0 and To 2 become [8,
			// 2, 4].
			listContentAdapter.notifyDataSetChanged ();
			
			ListItemContent position = (ListItemContent) listContentAdapter.getItem (From);
			
			listContentAdapter.remove (From);
			listContentAdapter.Insert (To,position);
			
			if ((MusicCollectionList != null) && ! MusicCollectionList.isEmpty ())
			{
				int Size = MusicCollectionList.size ();
				
				if ((From < Size) && (To < Size))
				{
					Integer MusicID = MusicCollectionList.get (From);
					
					MusicCollectionList.remove (From);
					MusicCollectionList.add (To,MusicID);
				}
			}
			
			if ((MusicList == null) || MusicList.isEmpty ())
			{
				return;
			}
			
			int Size = MusicList.size ();
			
			if ((From >= Size) || (To >= Size))
			{
				return;
			}
			
			Music Music = MusicList.get (From);
			
			MusicList.remove (From);
			MusicList.add (To,Music);
			
			// The reordered MusicList is saved under the collection name, and the player list is
			// refreshed only when this collection is already the play list.
			MusicCollectionLibrary.INSTANCE.SaveMusicListToMusicCollectionDataBase (Application.context,_MusicCollection.Name,MusicList);
			
			if (SetPlayListFlag)
			{
				AudioPlayerUsers.SetPlayList (MusicCollectionList);
			}
		}
	};
	
	private DragSortListView.RemoveListener _RemoveListener = new DragSortListView.RemoveListener ()
	{
		@Override
		public void remove (int Which)
		{
			// Row Which is removed from the adapter, the ID list and MusicList in that order, and
			// only that one song is then deleted from the collection's database.
			listContentAdapter.notifyDataSetChanged ();
			
			listContentAdapter.remove (Which);
			
			if ((MusicCollectionList != null) && ! MusicCollectionList.isEmpty ())
			{
				int Size = MusicCollectionList.size ();
				
				if ((Which < Size) && (Which < Size))
				{
					MusicCollectionList.remove (Which);
				}
			}
			
			if ((MusicList == null) || MusicList.isEmpty ())
			{
				return;
			}
			
			int Size = MusicList.size ();
			
			if ((Which >= Size) || (Which >= Size))
			{
				return;
			}
			
			Music Music = MusicList.get (Which);
			Music[] MusicArray = {Music};
			
			MusicList.remove (Which);
			
			MusicCollectionLibrary.INSTANCE.DeleteMusicInMusicCollectionDataBase (Application.context,_MusicCollection.Name,MusicArray);
			
			// The play list is resent only if this collection was already set as the play list.
			if (SetPlayListFlag)
			{
				AudioPlayerUsers.SetPlayList (MusicCollectionList);
			}
		}
	};
	
	
	private DragSortListView.DragScrollProfile _DragScrollProfile = new DragSortListView.DragScrollProfile ()
	{
		@Override
		public float getSpeed (float w,long t)
		{
			// Same speed curve as the play queue page: 12 times w between 0.7 and 0.98 (w = 0.9
			// gives 10.8), the row count divided by 0.001 above 0.98, and 5 times w otherwise.
			if ((w > 0.7f) && (w < 0.98f))
			{
				return 12f * w;
			}
			else if (w > 0.98f)
			{
				return listContentAdapter.getCount () / 0.001f;
			}
			else
			{
				return 5f * w;
			}
		}
	};
	
	/**
	 * Created lazily on the first init and reused on later rebuilds.
	 */
	private OnViewBindListener CustomOnImageViewBindListener;
	
	private MusicForMusicCollectionItem.OnClickAnimationButtonListener OnClickAnimationButtonListener;
	private MusicForMusicCollectionItem.CustomOnViewBindListener CustomOnViewBindListener;
}
