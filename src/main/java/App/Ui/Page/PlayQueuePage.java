/*
 * Shows the current play queue as a drag-sortable list, building each row from a queued Music ID
 * looked up in AudioPlayerUsers.MusicList. init rebuilds the adapter and the parallel
 * This_MusicList together, and OnReStart and the "UpdateMusicPlayList" intent action call it again
 * when the queue changes. Drags and swipe-removes change the adapter rows first and then pass the
 * change on to MusicPlayListLibrary or AudioPlayerUsers. A long press hands This_MusicList to the
 * multiple-choice page, whose callback deletes the ticked songs. A tap plays the song by its ID,
 * and scrolls are posted to the list view so they run after pending layout.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.ImageLoaderHelper;
import App.Ui.Items.MusicPlayListItem;
import App.Ui.Page.Base.BaseSingleCaseDragSortListViewPage;
import App.Ui.Widget.AnimationButtonDrawPaths;

import Library.Music;
import Library.MusicPlayListLibrary;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;

import Widget.DragSortListView;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class PlayQueuePage extends BaseSingleCaseDragSortListViewPage
{
	/**
	 * View IDs for the action buttons added in initView; onClick matches these values alongside
	 * R.id.PageTitle.
	 */
	private static class Id
	{
		public static final int SearchButton = 101;
		public static final int ShuffleButton = 102;
		public static final int OriginalOrderButton = 103;
	}

	public PlayQueuePage ()
	{
		setPageName (Application.string (R.string.play_queue));
	}

	@Override
	protected void OnReStart (Bundle bundle)
	{
		super.OnReStart (bundle);

		// Rebuilds when there are no rows yet, or when a non-empty queue's size differs from the
		// row count; an empty queue with rows already shown leaves those rows in place.
		if ((listContentAdapter == null) || (listContentAdapter.getCount () == 0))
		{
			init ();
		}
		else if (MusicPlayListLibrary.INSTANCE.IsNotEmpty ())
		{
			if (MusicPlayListLibrary.INSTANCE.GetSize () != listContentAdapter.getCount ())
			{
				init ();
			}
		}
	}

	@Override
	public void OnIntentAction (Intent intent)
	{
		if (intent != null)
		{
			// Actions are compared ignoring case, and an intent whose Action matches none of the
			// three is ignored.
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

		// Each button gets one of the Id values, so its click reaches the matching case in
		// onClick.
		addActionViewFromAnimationButton (Id.ShuffleButton,Application.string (R.string.disorderly_order),AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForShuffle ());
		addActionViewFromAnimationButton (Id.OriginalOrderButton,Application.string (R.string.original_order),AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForList ());
		addActionViewFromAnimationButton (Id.SearchButton,Application.string (R.string.search),AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForSearch ());

		// drag handle id, drag init mode, remove mode, click-remove id, fling handle id, sort enabled, remove enabled, background color
		setDragSortListView (1145141919,2,0,-1919810,-1919810,true,false,0,_DropListener,_DragScrollProfile,_RemoveListener);
	}

	@Override
	protected void init ()
	{
		super.init ();

		// An empty queue resets the title to the bare page name and takes the rows of the songs
		// that were queued off the list.
		if (! MusicPlayListLibrary.INSTANCE.IsNotEmpty ())
		{
			setTitle (pageName);
			if (This_MusicList != null)
			{
				This_MusicList.clear ();
			}
			if (listContentAdapter != null)
			{
				listContentAdapter.Clear ();
				listContentAdapter.notifyDataSetChanged ();
			}
			return;
		}

		// Length is the queue size; it sizes the array and is also the count shown in the title,
		// even when some IDs are skipped below.
		final int Length = MusicPlayListLibrary.INSTANCE.GetSize ();

		if (This_MusicList == null)
		{
			This_MusicList = new ArrayList<> (Length);
		}
		else
		{
			This_MusicList.clear ();
		}

		if (listContentAdapter != null)
		{
			listContentAdapter.Clear ();
		}

		Integer[] MusicArrays = MusicPlayListLibrary.INSTANCE.GetPlayList ().toArray (new Integer[Length]);

		if (MusicArrays == null)
		{
			return;
		}

		// The bind listeners are created once and reused on later rebuilds; only the adapter is
		// replaced each time.
		if (CustomOnImageViewBindListener == null)
		{
			CustomOnImageViewBindListener = ImageLoaderHelper.INSTANCE.CreateImageViewBindListener (Application.context);
		}

		if (OnClickAnimationButtonListener == null)
		{
			OnClickAnimationButtonListener = new MusicPlayListItem.OnClickAnimationButtonListener (listView);
		}

		if (CustomOnViewBindListener == null)
		{
			CustomOnViewBindListener = new MusicPlayListItem.CustomOnViewBindListener (OnClickAnimationButtonListener);
		}

		ListItemContent ItemContent;
		List<ListItemContent> ItemList = new ArrayList<> (Length);
		Music Music;

		for (int I = 0; I < Length; ++ I)
		{
			Integer MusicID = MusicArrays[I];

			Music = AudioPlayerUsers.MusicList.get (MusicID);

			// IDs with no entry in AudioPlayerUsers.MusicList are skipped, so there can be fewer
			// rows than Length.
			if (Music == null)
			{
				continue;
			}

			ItemContent = new ListItemContent ();
			ItemContent.ViewHolderClass = MusicPlayListItem.class;
			ItemContent.Title = Music.Title;
			ItemContent.Description = Music.Artist;
			// Id holds the queue index I, not the row index, so the two differ after a skip: queue
			// indices 0, 1, 2 with index 1 missing give rows whose Id is 0 and 2.
			ItemContent.Id = I;
			ItemContent.Tag = Music;

			ItemList.add (ItemContent);

			// This_MusicList stays parallel to the adapter rows and is the list the long-press
			// selection page receives.
			This_MusicList.add (Music);
		}

		listContentAdapter = new ListContentAdapter (GetContext (),ItemList);
		listContentAdapter.SetOnImageViewBindListener (CustomOnImageViewBindListener);
		listContentAdapter.SetOnViewHolderBindListener (CustomOnViewBindListener);
		// The animation-button listener is pointed at the new adapter so it acts on the current
		// rows.
		OnClickAnimationButtonListener.SetAdapter (listContentAdapter);
		listContentAdapter.notifyDataSetChanged ();
		listView.setAdapter (listContentAdapter);

		SetLisViewSmoothScrollToPosition ();
		// Title is the play_queue string plus the queue length in parentheses, for example " (12)"
		// for twelve queued IDs.
		setTitle (Application.string (R.string.play_queue) + " (" + Length + ")");
	}

	private void SetLisViewSmoothScrollToPosition ()
	{
		if (listView == null)
		{
			return;
		}

		// AudioPlayerUsers.PlayingMusicPosition is used directly as the row index to scroll to.
		SetListViewSelectionToPosition (AudioPlayerUsers.PlayingMusicPosition);
	}

	private void SetListViewSelectionToPosition (final int Position)
	{
		if (listView == null)
		{
			return;
		}
		
		// Posting defers the scroll until the list view has handled its pending work, such as
		// laying out a newly set adapter; the row is brought to the top with a 0 offset over 312
		// ms.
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
			case Id.ShuffleButton:
				AudioPlayerUsers.SetShufflePlayList ();
				break;
			case Id.OriginalOrderButton:
				AudioPlayerUsers.SetOriginalPlayList ();
				break;
			// Tapping the page title scrolls back to the first row.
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
		if (listContentAdapter == null)
		{
			return;
		}

		try
		{
			ListItemContent ItemContent = listContentAdapter.getListItemContent (Position);
			// ResetLastAddedIdIfNeeded runs before the tag check, so it is called for any tapped
			// row.
			AudioPlayerUsers.ResetLastAddedIdIfNeeded ();

			Object object = ItemContent.Tag;

			// Rows whose tag is not a Music are ignored; an exception while reading the row is
			// shown as an alert instead of propagating.
			if ((object == null) || ! (object instanceof Music))
			{
				return;
			}

			Music Music = (Music) object;

			AudioPlayerUsers.PlayMusicFromID (Music.Id);
		}
		catch (Exception e)
		{
			Alert.showAlertMessageInUIThread (e.toString ());
		}
	}

	@Override
	public boolean onItemLongClick (AdapterView <?> Parent,View View,int Position,long ItemId)
	{
		if (listContentAdapter == null)
		{
			return false;
		}

		try
		{
			ListItemContent ItemContent = listContentAdapter.getListItemContent (Position);

			Object object = ItemContent.Tag;

			if ((object == null) || ! (object instanceof Music))
			{
				return true;
			}

			Music Music = (Music) object;

			// The whole list goes to the selection page with the pressed song as its only
			// preselected item, together with the pressed position and the first visible row.
			ArrayList <Object> musicList = This_MusicList;
			ArrayList <Object> SelectedList = new ArrayList <> (Arrays.asList (Music));
			int ScrollToPosition = Position;
			int FirstVisiblePosition = listView.getFirstVisiblePosition ();

			MultipleChoiceListPageHelper.StartFromMusicList (this,musicList,SelectedList,ScrollToPosition,FirstVisiblePosition,_DeleteMusicActionCallback);
		}
		catch (Exception e)
		{
			Alert.showAlertMessageInUIThread (e.toString ());
		}

		// Returns true even for a non-Music row or after an exception, which tells Android the
		// long press was consumed.
		return true;
	}

	private ArrayList <Object> This_MusicList;

	/**
	 * The selection page's "remove from list" action: the ticked songs leave the queue by Music ID.
	 */
	private MultipleChoiceListPage.OnSelectedItemsCallback _DeleteMusicActionCallback = new MultipleChoiceListPage.OnSelectedItemsCallback ()
	{
		@Override
		public void OnSelectedItems (ArrayList <Object> SelectedItemslist)
		{
			// Each selected item is cast to Music and reduced to its Id, and the whole array is
			// removed from the queue in one call.
			Integer[] MusicIdArray = new Integer[SelectedItemslist.size ()];

			for (int I = 0; I < MusicIdArray.length; ++ I)
			{
				MusicIdArray[I] = ((Music) SelectedItemslist.get (I)).Id;
			}

			AudioPlayerUsers.DeleteMusicForPlayList (MusicIdArray);
		}
	};

	private DragSortListView.DropListener _DropListener = new DragSortListView.DropListener ()
	{
		@Override
		public void drop (int From,int To)
		{
			// The row moves in the adapter first, then the same From/To move is applied to the
			// stored queue, and SetPlayListPosition runs last.
			listContentAdapter.notifyDataSetChanged ();

			ListItemContent position = (ListItemContent) listContentAdapter.getItem (From);

			listContentAdapter.remove (From);
			listContentAdapter.Insert (To,position);
			MusicPlayListLibrary.INSTANCE.DragToNewPosition (Application.context,From,To);
			AudioPlayerUsers.SetPlayListPosition ();
		}
	};

	private DragSortListView.RemoveListener _RemoveListener = new DragSortListView.RemoveListener ()
	{
		@Override
		public void remove (int Which)
		{
			ListItemContent ItemContent = null;
			Music Music;
			int Id;

			// Only a Music-tagged row is taken out; its adapter row is removed first, then the
			// song leaves the queue by its Id.
			ItemContent = (ListItemContent) listContentAdapter.getItem (Which);

			if ((ItemContent == null) || (ItemContent.Tag == null))
			{
				return;
			}

			if (ItemContent.Tag instanceof Music)
			{
				Music = (Music) ItemContent.Tag;

				listContentAdapter.notifyDataSetChanged ();
				listContentAdapter.remove (Which);

				Id = Music.Id;
				AudioPlayerUsers.DeleteMusicForPlayList (new Integer[]{Id});
			}
		}
	};

	private DragSortListView.DragScrollProfile _DragScrollProfile = new DragSortListView.DragScrollProfile ()
	{
		@Override
		public float getSpeed (float w,long t)
		{
			// Speed depends on the fraction w: between 0.7 and 0.98 it is 12 times w (w = 0.8
			// gives 9.6), above 0.98 it is the row count divided by 0.001 (50 rows give 50000),
			// and anything else, including exactly 0.98, gives 5 times w (w = 0.5 gives 2.5).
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
	 * Bind and click listeners below are created lazily in the first init and reused afterwards.
	 */
	private OnViewBindListener CustomOnImageViewBindListener;

	private MusicPlayListItem.OnClickAnimationButtonListener OnClickAnimationButtonListener;
	private MusicPlayListItem.CustomOnViewBindListener CustomOnViewBindListener;
}
