/*
 * Reorders a song list in place so each album's songs sit together. It first groups songs by equal
 * AlbumId, then sorts each group by disc and track number, falling back to title when both track
 * numbers are zero. Groups are then ordered by their first song's title, and the list is cleared
 * and refilled from the groups. Lists with fewer than two entries are left untouched, and null
 * entries do not survive the refill.
 */
package App.Ui;

import Library.Music;

import Util.Sort.SortOrderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArtistManager
{
	public static final ArtistManager INSTANCE = new ArtistManager();

	public void SortOrder(ArrayList<Music> musicList)
	{
		// Zero or one song needs no ordering, so the list is returned unchanged.
		if (musicList == null || musicList.isEmpty() || musicList.size() == 1)
			return;

		// 根据专辑对歌曲数据进行集合
		final SortOrderUtils SortOrderUtils = new SortOrderUtils();

		// Each inner list holds the songs of one album, in the order they will be written back.
		final ArrayList<ArrayList<Music>> AllCombinationList = new ArrayList<ArrayList<Music>>();

		Music Musics[] = musicList.toArray(new Music[musicList.size()]);

		// Flags mark songs already placed in a group, so each song lands in exactly one group.
		boolean HasBeenReadFlag[] = new boolean[Musics.length];

		for (int Index = 0; Index < Musics.length; Index++)
		{
			Music Music = Musics[Index];
			if (Music == null)
				continue;

			if (HasBeenReadFlag[Index])
				continue;
			HasBeenReadFlag[Index] = true;

			ArrayList<Music> CombinationList = new ArrayList<Music>();
			CombinationList.add(Music);

			// Scans the whole array, but songs before the current one are already flagged, so only
			// later songs are really considered; the cost is quadratic in list size.
			for (int IndexT = 0; IndexT < Musics.length; IndexT++)
			{
				Music MusicT = Musics[IndexT];
				// Null entries are never put into a group, so the clear at the end drops them from
				// the list.
				if (MusicT == null || MusicT == Music)
					continue;

				if (HasBeenReadFlag[IndexT])
					continue;

				boolean IsCanAdd = false;

				// The grouping key is AlbumId equality alone, so songs from different folders with
				// the same AlbumId share a group.
				if (Music.AlbumId == MusicT.AlbumId)
					IsCanAdd = true;

				if (IsCanAdd)
				{
					HasBeenReadFlag[IndexT] = true;

					CombinationList.add(MusicT);
				}
			}
			AllCombinationList.add(CombinationList);
		}

		final int Size = AllCombinationList.size();
		for (int Index = 0; Index < Size; Index++)
		{
			final ArrayList<Music> CombinationList = AllCombinationList.get(Index);
			if (CombinationList != null)
			{
				// 根据音轨排序
				Collections.sort(CombinationList, new Comparator<Music>()
				{
					@Override
					public int compare(Music O, Music T)
					{
						// Each disc adds 1000 per disc number, so disc 1 track 3 gives 1003 and
						// disc 2 track 3 gives 2003. Disc 0 keeps the bare track
						// number.
						final int MusicOTrack = O.Track + O.Disc * 1000;
						final int MusicTTrack = T.Track + T.Disc * 1000;
						// Title order is used only when both tracks are zero. If just one is zero,
						// the numeric keys decide: disc 1 track 0 gives 1000 and sorts before disc
						// 1 track 3, which gives 1003.
						if (O.Track == 0 && T.Track == 0)
						{
							// 音轨号为零的歌曲根据名称进行排序
							String CompareO = O.Title;
							String CompareT = T.Title;

							if (CompareO == null || CompareO.length() == 0)
								CompareO = O.FileName;

							if (CompareT == null || CompareT.length() == 0)
								CompareT = T.FileName;

							// An empty title falls back to the file name, and both strings are
							// compared through their converted sort keys.
							return SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
						}
						else if (MusicOTrack < MusicTTrack)
							return -1;
						else if (MusicOTrack > MusicTTrack)
							return 1;
						return 0;
					}
				});
			}
		}

		// 专辑根据首首歌曲的名称进行排序
		Collections.sort(AllCombinationList, new Comparator<ArrayList<Music>>()
		{
			@Override
			public int compare(ArrayList<Music> O, ArrayList<Music> T)
			{
				if (O.size() == 0 && T.size() == 0)
					return 0;

				// Every group is created with one song, so get(0) always has an element here.
				final Music MusicO = O.get(0);
				final Music MusicT = T.get(0);

				if (MusicO == null && MusicT == null)
					return 0;

				if (MusicO == null)
					return -1;
				else if (MusicT == null)
					return 1;

				String CompareO = MusicO.Title;
				String CompareT = MusicT.Title;

				// An untitled first song compares by its parent folder, or by "*" when that is
				// also empty.
				if (CompareO == null || CompareO.length() == 0)
					CompareO = MusicO.ParentFolder == null || MusicO.ParentFolder.length() <= 0 ? "*" : MusicO.ParentFolder;

				if (CompareT == null || CompareT.length() == 0)
					CompareT = MusicT.ParentFolder == null || MusicT.ParentFolder.length() <= 0 ? "*" : MusicT.ParentFolder;

				return SortOrderUtils.GetChineseSortByEnglishOrder(CompareO).compareTo(SortOrderUtils.GetChineseSortByEnglishOrder(CompareT));
			}
		});
		// Size was taken before sorting, and sorting leaves the group count unchanged, so it still
		// bounds the loop.
		musicList.clear();
		for (int Index = 0; Index < Size; Index++)
		{
			final ArrayList<Music> CombinationList = AllCombinationList.get(Index);
			if (CombinationList == null || CombinationList.size() == 0)
				continue;
			musicList.addAll(CombinationList);
		}
	}
}
