/*
 * Holds a string key-value metadata map and a list of PictureTag objects, with ReplayGain values
 * parsed from fixed uppercase keys. The gain getters default to 0 and the peak getters to 1 when
 * the key is missing or empty or its value does not parse. Release empties both collections and
 * calls destroy on each picture.
 */
package Audio.Metadata;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioTag
{
	public HashMap<String, String>	MetadataList;
	public ArrayList<PictureTag>	PictureTagList;
	
	public AudioTag()
	{
		MetadataList = new HashMap<>();
		PictureTagList = new ArrayList<>();
	}

	public void PutMetadata (String Key, String Value)
	{
		// Null keys or values are ignored; a repeated key replaces the earlier value.
		if (MetadataList != null && Key != null && Value != null)
		{
			MetadataList.put(Key, Value);
		}
	}

	public String GetMetadata (String Key)
	{
		if (MetadataList != null && Key != null)
		{
			// Lookup is an exact key match, so the case of the key matters.
			return MetadataList.get(Key);
		}
		else
		{
			return null;
		}
	}

	public void Release ()
	{
		try
		{
			// If any destroy call throws, the exception is swallowed, and the later pictures and
			// the list are left as they were.
			MetadataList.clear();

			int Size = PictureTagList.size();

			for (int i = 0; i < Size; i++)
			{
				PictureTag PictureTag = PictureTagList.get(i);

				if (PictureTag != null)
				{
					PictureTag.destroy();
				}
			}

			PictureTagList.clear();
		}
		catch (Exception _Exception) {}
	}

	public float GetReplaygainForAlbumGain ()
	{
		float ReplaygainForAlbumGain = 0;

		if (MetadataList != null)
		{
			String _ReplaygainForAlbumGain = MetadataList.get("REPLAYGAIN_ALBUM_GAIN");

			if (_ReplaygainForAlbumGain != null && _ReplaygainForAlbumGain.length() > 0)
			{
				try
				{
					// Upper-casing first lets any spelling of dB be stripped, so "-6.50 dB"
					// becomes "-6.50" and parses to -6.5.
					ReplaygainForAlbumGain = Float.parseFloat(_ReplaygainForAlbumGain.toUpperCase().replace("DB", "").trim());
				}
				catch (Exception _Exception)
				{
					ReplaygainForAlbumGain = 0;
				}
			}
		}

		return ReplaygainForAlbumGain;
	}

	public float GetReplaygainForAlbumPeak ()
	{
		float ReplaygainForAlbumPeak = 1;

		if (MetadataList != null)
		{
			String _ReplaygainForAlbumPeak = MetadataList.get("REPLAYGAIN_ALBUM_PEAK");

			if (_ReplaygainForAlbumPeak != null && _ReplaygainForAlbumPeak.length() > 0)
			{
				try
				{
					// Peaks are parsed without stripping a unit, so "0.98 dB" fails to parse and
					// yields 1.
					ReplaygainForAlbumPeak = Float.parseFloat(_ReplaygainForAlbumPeak.trim());
				}
				catch (Exception _Exception)
				{
					ReplaygainForAlbumPeak = 1;
				}
			}
		}

		return ReplaygainForAlbumPeak;
	}

	public float GetReplaygainForTrackGain ()
	{
		float ReplaygainForTrackGain = 0;

		if (MetadataList != null)
		{
			String _ReplaygainForTrackGain = MetadataList.get("REPLAYGAIN_TRACK_GAIN");

			if (_ReplaygainForTrackGain != null && _ReplaygainForTrackGain.length() > 0)
			{
				try
				{
					// Uses the same dB stripping as the album gain, so "+3 db" gives 3.
					ReplaygainForTrackGain = Float.parseFloat(_ReplaygainForTrackGain.toUpperCase().replace("DB", "").trim());
				}
				catch (Exception _Exception)
				{
					ReplaygainForTrackGain = 0;
				}
			}
		}

		return ReplaygainForTrackGain;
	}

	public float GetReplaygainForTrackPeak ()
	{
		float ReplaygainForTrackPeak = 1;

		if (MetadataList != null)
		{
			String _ReplaygainForTrackPeak = MetadataList.get("REPLAYGAIN_TRACK_PEAK");

			if (_ReplaygainForTrackPeak != null && _ReplaygainForTrackPeak.length() > 0)
			{
				try
				{
					ReplaygainForTrackPeak = Float.parseFloat(_ReplaygainForTrackPeak.trim());
				}
				catch (Exception _Exception)
				{
					ReplaygainForTrackPeak = 1;
				}
			}
		}

		return ReplaygainForTrackPeak;
	}

}
