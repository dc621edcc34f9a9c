/*
 * Parses a CUE sheet into sheet-level fields and a list of Track objects. Read picks a text
 * charset from the file's leading bytes, opens the file a second time and passes each decoded line
 * to ReadCUE. ReadCUE scans each line for keywords and writes the values either to the public CUE*
 * fields or to the track being filled, depending on the ReadingObject mode. PutTrack appends each
 * finished track, fills its unset fields from the sheet values and sets the previous track's
 * EndTime. ReadCUE and its helpers share the TextStart/TextEnd pair, which each value lookup sets
 * and the caller reads right away.
 */
package Library.CUE;

import Util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * An instance keeps its state between reads: TrackList, TrackCount, ReadingObject and
 * TrackInReading are never reset in Read. Reading a second file with the same instance therefore
 * appends to the same list and starts already in track mode.
 */
public class CUEReader
{
	/**
	 * Sheet-level values, written while ReadingObject is Header. PutTrack later copies them into
	 * any track whose own field is still null.
	 */
	public String CUETITLE;
	public String CUEPERFORMER;
	public String CUESONGWRITER;
	
	/**
	 * FILE and its type; unlike the other sheet fields, a FILE line seen in track mode overwrites
	 * these, so later tracks inherit the new file.
	 */
	public String CUEFILE;
	public String CUEFILEType;
	
	/**
	 * Only the first CATALOG value read is kept here, in either mode.
	 */
	public String CUECATALOG;
	
	public String CUEGENRE;
	public String CUEDISCID;
	public String CUEDATE;
	public String CUECOMMENT;
	
	/**
	 * Parsed with Float.parseFloat after removing "db"; 0 stands for unset, both after a failed
	 * parse and in PutTrack's fallback test.
	 */
	public float CUEREPLAYGAIN_TRACK_GAIN;
	public float CUEREPLAYGAIN_TRACK_PEAK;
	
	/**
	 * Charset name chosen by Read and used to decode the lines; it stays null when the file is
	 * empty.
	 */
	public String TextEncoding;
	
	private File CUEFile;
	/**
	 * Opened twice per Read, first for charset detection and then again for line reading.
	 */
	private FileInputStream CUEFileInputStream;
	/**
	 * Track being filled by ReadCUE; it is handed to PutTrack when the next TRACK line starts or
	 * when reading ends.
	 */
	private Track TrackInReading;
	
	/**
	 * Mode values for ReadingObject. It starts as Header and becomes Track on TRACK, PREGAP,
	 * INDEX, POSTGAP or ISRC, and nothing sets it back. In expressions the name Track means this
	 * int, while "new Track()" still names the type.
	 */
	private final int Header = 0;
	private final int Track = 1;
	private int ReadingObject = Header;
	
	/**
	 * Keywords for EqualsObject, matched character by character and case-sensitive.
	 */
	private final char[] TITLE = "TITLE".toCharArray();
	private final char[] PERFORMER = "PERFORMER".toCharArray();
	private final char[] SONGWRITER = "SONGWRITER".toCharArray();
	private final char[] FILE = "FILE".toCharArray();
	private final char[] MP3 = "MP3".toCharArray();
	private final char[] WAVE = "WAVE".toCharArray();
	private final char[] BINARY = "BINARY".toCharArray();
	private final char[] MOTOROLA = "MOTOROLA".toCharArray();
	private final char[] CATALOG = "CATALOG".toCharArray();
	private final char[] TRACK = "TRACK".toCharArray();
	private final char[] AUDIO = "AUDIO".toCharArray();
	private final char[] INDEX = "INDEX".toCharArray();
	private final char[] PREGAP = "PREGAP".toCharArray();
	private final char[] POSTGAP = "POSTGAP".toCharArray();
	private final char[] ISRC = "ISRC".toCharArray();
	private final char[] REM = "REM".toCharArray();
	private final char[] GENRE = "GENRE".toCharArray();
	private final char[] DISCID = "DISCID".toCharArray();
	private final char[] DATE = "DATE".toCharArray();
	private final char[] COMMENT = "COMMENT".toCharArray();
	
	private final char[] REPLAYGAIN_TRACK_GAIN = "REPLAYGAIN_TRACK_GAIN".toCharArray();
	private final char[] REPLAYGAIN_TRACK_PEAK = "REPLAYGAIN_TRACK_PEAK".toCharArray();
	
	/**
	 * Tracks in the order they were read; PutTrack appends to it and edits the previous entry's
	 * EndTime.
	 */
	private ArrayList<Track> TrackList = new ArrayList<Track> ();
	
	/**
	 * Value bounds written by GetStringNonQuotationMarksInCharArray; each caller takes
	 * Line.substring(TextStart, TextEnd) right after the call, before any other lookup overwrites
	 * them.
	 */
	private int TextStart = -1;
	private int TextEnd = -1;
	private boolean TextHasQuotationMarks = true;
	
	/**
	 * Number of tracks PutTrack has added; TrackCount - 1 is the index of the last one.
	 */
	int TrackCount = 0;
	
	/**
	 * Returns the list itself, so callers see later changes; after Release it returns null.
	 */
	public ArrayList<Track> GetTrackList()
	{
		return TrackList;
	}
	
	/**
	 * Clears and drops the track list and closes the open stream; any exception while closing is
	 * ignored.
	 */
	public void Release()
	{
		try
		{
			CUEFile = null;
			
			if (TrackList != null)
			{
				TrackList.clear();
				TrackList = null;
			}
			
			if (CUEFileInputStream != null)
			{
				CUEFileInputStream.close();
				CUEFileInputStream = null;
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Both constructors parse the file at once; a null argument leaves every field null and the
	 * track list empty.
	 */
	public CUEReader(File CUE)
	{
		if (CUE == null)
		{
			return;
		}
		
		Read(CUE);
	}
	
	public CUEReader(String CuePath)
	{
		if (CuePath == null)
		{
			return;
		}
		
		Read(new File(CuePath));
	}
	
	public void Read(File CUE)
	{
		if (CUE == null)
		{
			return;
		}

		String Encoding = "UTF-8";
		
		BufferedReader streamReader = null;
		InputStreamReader reader = null;
		
		try
		{
			CUEFile = CUE;
			// First stream, used only to read the leading bytes for charset detection.
			CUEFileInputStream = new FileInputStream(CUEFile);
			
			// Read at most 10 MiB to detect the encoding
			int FileSize = CUEFileInputStream.available();
			// For a file stream, available() gives the bytes left to read. An empty file returns
			// here with nothing parsed and TextEncoding still null.
			if (FileSize > 10485760)
			{
				FileSize = 10485760;
			}
			else if (FileSize <= 0)
			{
				CUEFileInputStream.close();
				return;
			}
				
			byte[] Bytes = new byte[FileSize];
			CUEFileInputStream.read(Bytes);
			
			// FF FE and FE FF are the UTF-16 byte order marks; Java's "UTF-16" decoder reads the
			// mark to pick the byte order.
			if (Bytes[0] == (byte)0xFF && Bytes[1] == (byte)0xFE)
			{
				Encoding = "UTF-16";//with BOM order
			}
			else if (Bytes[0] == (byte)0xFE && Bytes[1] == (byte)0xFF)
			{
				Encoding = "UTF-16BE";//with BOM order
			}
			else if ((Bytes[0] == (byte)0xE5 && Bytes[1] == (byte)0x9B && Bytes[2] == (byte)0x9E) || (Bytes[0] == (byte)0xef && Bytes[1] == (byte)0xbb && Bytes[2] == (byte)0xbf))
			{
				Encoding = "UTF-8";
			}
			else if (Bytes[0] == 0x0D && Bytes[1] == 0x0A && Bytes[2] == (byte)0x5B )//[ 0x5B 
			{
				Encoding = "GBK";
			}
			else if (Bytes[0] == 0x5B && Bytes[1] == 0x54 && Bytes[2] == 0x49)//[TI -> 0x5B 0x54 0x49
			{
				Encoding = "WINDOWS-1251";
			}
			else
			{
				// When no prefix matches, GetEncoding repeats these prefix tests and then tries
				// charsets in turn.
				Encoding = GetEncoding(Bytes, 0);
			}
			
			TextEncoding = Encoding;

			// The detection stream is closed and a new one opened, so decoding starts at byte 0;
			// the bytes read above are not reused.
			CUEFileInputStream.close();
			CUEFileInputStream = new FileInputStream(CUEFile);
			
			reader = new InputStreamReader(CUEFileInputStream, Encoding);
			streamReader = new BufferedReader(reader);
			
			String line;
			while ((line = streamReader.readLine()) != null)
			{
				ReadCUE(line);
			}
			
			// After the last line the pending track is added. PutTrack(null) then sets the final
			// track's EndTime to its POSTGAP, because no later track gives it an end.
			PutTrack(TrackInReading);
			PutTrack(null);
			
			streamReader.close();
			streamReader = null;
			reader = null;
			
		}
		catch (Exception e)
		{
			// Any exception during detection or parsing shows an alert with the exception text;
			// tracks added before the failure stay in TrackList.
			Utils.showAlertMessage("读取 CUE 文件时出错：\n" + e.toString());
		}
		finally
		{
			// Streams already closed above are closed again here; Closeable allows a repeated
			// close.
			try
			{
				if (streamReader != null)
				{
					streamReader.close();
				}

				if (reader != null)
				{
					reader.close();
				}

				if (CUEFileInputStream != null)
				{
					CUEFileInputStream.close();
				}
			}
			catch (Exception e2)
			{

			}
		}
	}

	private String GetEncoding(String str)
	{
		String encode[] = new String[] {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8", "GB2312", "GBK", "GB18030", "Big5", "Unicode", "ASCII" };
		for (int i = 0; i < encode.length; i++)
		{
			try
			{
				if (str.equals(new String(str.getBytes(encode[i]), encode[i])))
				{
					return encode[i];
				}
			}
			catch (Exception ex)
			{

			}
		}

		return "UTF-8";
	}
	
	/**
	 * Returns a charset name for Text starting at Offset. It first checks the same byte prefixes
	 * as Read, then returns the first entry of encode whose decode and re-encode round trip gives
	 * back the same bytes. List order decides the result: plain ASCII bytes round-trip under GBK,
	 * so they get "GBK", which decodes them the same way.
	 */
	private String GetEncoding(byte[] Text, int Offset)
	{
		String encode[] = new String[] {"GBK", "GB2312", "GB18030", "UTF-8", "UTF-16", "UTF-16BE", "ISO-8859-1", "WINDOWS-1251", "Big5", "Unicode", "ASCII" };
		
		// Number of bytes from Offset to the end of the array.
		int BytesLength = Text.length - Offset;

		if (Text[Offset + 0] == (byte)0xFF && Text[Offset + 1] == (byte)0xFE)
		{
			return "UTF-16";//with BOM order
		}
		else if (Text[Offset + 0] == (byte)0xFE && Text[Offset + 1] == (byte)0xFF)
		{
			return "UTF-16BE";//with BOM order
		}
		else if (Text[Offset + 0] == (byte)0xE5 && Text[Offset + 1] == (byte)0x9B && Text[Offset + 2] == (byte)0x9E)
		{
			return "UTF-8";
		}
		else if (Text[Offset + 0] == (byte)0xef && Text[Offset + 1] == (byte)0xbb && Text[Offset + 2] == (byte)0xbf)
		{
			return "UTF-8";
		}
		else if (Text[Offset + 0] == 0x0D && Text[Offset + 1] == 0x0A && Text[Offset + 2] == (byte)0x5B )//[ 0x5B 
		{
			return "GBK";
		}
		else if (Text[Offset + 0] == 0x5B && Text[Offset + 1] == 0x54 && Text[Offset + 2] == 0x49)//[TI -> 0x5B 0x54 0x49
		{
			return "WINDOWS-1251";
		}
		
		// Pick the first encoding whose decode/re-encode round trip reproduces the bytes
		for (int i = 0; i < encode.length; i++)
		{
			try
			{
				String text = new String(Text, Offset, BytesLength, encode[i]);
				byte[] bytes = text.getBytes(encode[i]);
				
				// A charset is compared byte by byte only when its re-encoding has the same length
				// as the input; any mismatch moves on to the next charset.
				if (BytesLength == bytes.length)
				{
					int textIndex = Offset;
					int dataIndcx = 0;
					boolean result = true;
					while (true)
					{
						if (textIndex >= BytesLength)
						{
							break;
						}
						
						if (dataIndcx >= bytes.length)
						{
							break;
						}
						
						if (Text[textIndex] != bytes[dataIndcx])
						{
							result = false;
							break;
						}
						
						textIndex++;
						dataIndcx++;
					}
					
					if (result == true)
					{
						String OK_Encoding = encode[i];
						String decodedString = new String(Text, Offset, BytesLength, OK_Encoding);
						String reEncodedString = new String(bytes, OK_Encoding);
						
						if (decodedString.equals(reEncodedString))
						{
							return encode[i];
						}
					}
				}
			}
			catch (Exception ex)
			{

			}
		}

		return "UTF-8";
	}
	
	/**
	 * Scans one line position by position. At each character other than a space or quote it tries
	 * the keywords in a fixed order: TRACK, PREGAP, INDEX, POSTGAP, ISRC, TITLE, PERFORMER,
	 * SONGWRITER, FILE, CATALOG, then REM. On a match it reads the value or values after the
	 * keyword and moves i to the end of the last one.
	 */
	private void ReadCUE(String Line)
	{
		if (Line == null)
		{
			return;
		}
		
		char[] LineArray = Line.toCharArray();
		if (LineArray.length <= 0)
		{
			return;
		}
		
		for (int i = 0; i < LineArray.length; i++)
		{
			char c = LineArray[i];
			
			// Each break below leaves only this switch. The for loop then continues from the
			// position after the consumed value, so indentation and closing quotes are simply
			// stepped over.
			switch (c)
			{
				case ' ':
				case '"':
					continue;
				
				default:
				{
					// A TRACK line finishes the previous track before starting a new one. On the
					// first TRACK line TrackInReading is normally null, and PutTrack(null) on an
					// empty list does nothing.
					int Ret = EqualsObject(LineArray, i, TRACK);
					if (Ret != -1)
					{
						ReadingObject = Track;
						
						PutTrack(TrackInReading);
						
						TrackInReading = null;
						TrackInReading = new Track();
						
						// Ret + 1 skips the separator after the keyword. Example: in "  TRACK 01
						// AUDIO" the match ends at 7, the number is "01" from 8 to 10 with TrackID
						// 1, and the type runs from 11 to the line end at 16.
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						String TrackNumber = Line.substring(TextStart, TextEnd);
						
						TrackInReading.TRACK = TrackNumber;
						TrackInReading.TrackID = GetNumber(TrackNumber);
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						i = i + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						TrackNumber = Line.substring(TextStart, TextEnd);
						
						TrackInReading.TRACKType = TrackNumber;
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					Ret = EqualsObject(LineArray, i, PREGAP);
					if (Ret != -1)
					{
						ReadingObject = Track;
						// CreateTrack supplies a default track 01 when a track keyword appears
						// before any TRACK line; otherwise it keeps the current track.
						CreateTrack();
						
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						String time = Line.substring(TextStart, TextEnd);
						long pregap = GetTime(time);
						TrackInReading.PREGAP = pregap;
						// The pregap is added to StartTime, so StartTime ends up as pregap plus
						// INDEX 01 whichever line comes first.
						TrackInReading.StartTime += pregap;
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					Ret = EqualsObject(LineArray, i, INDEX);
					if (Ret != -1)
					{
						ReadingObject = Track;
						CreateTrack();
						
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						// INDEX carries two values, the index number and then its mm:ss:ff time.
						String indexID = Line.substring(TextStart, TextEnd);
						TrackInReading.INDEX = indexID;
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						i = i + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						indexID = Line.substring(TextStart, TextEnd);
						
						// The index number is parsed with Integer.parseInt. A non-numeric value
						// throws NumberFormatException, which ends the whole Read through its
						// catch.
						int index = Integer.parseInt(TrackInReading.INDEX);
						// Only INDEX 01 and 00 are used. INDEX 01 sets the track start, and INDEX
						// 00 is kept so that PutTrack can pull back the previous track's end;
						// other index numbers are ignored.
						if (TrackInReading.INDEX.equalsIgnoreCase("01") || index == 1)
						{
							long StartTime = GetTime(indexID);
							TrackInReading.StartTime += StartTime;
							TrackInReading.Index01 = StartTime;
						}
						else if (TrackInReading.INDEX.equalsIgnoreCase("00") || index == 0)
						{
							long Index00 = GetTime(indexID);
							TrackInReading.Index00 = Index00;
						}
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					Ret = EqualsObject(LineArray, i, POSTGAP);
					if (Ret != -1)
					{
						ReadingObject = Track;
						CreateTrack();
						
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						String time = Line.substring(TextStart, TextEnd);
						long postgap = GetTime(time);
						TrackInReading.POSTGAP = postgap;
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					Ret = EqualsObject(LineArray, i, ISRC);
					if (Ret != -1)
					{
						ReadingObject = Track;
						CreateTrack();
						
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						String isrc = Line.substring(TextStart, TextEnd);
						
						TrackInReading.ISRC = isrc;
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					Ret = EqualsObject(LineArray, i, TITLE);
					if (Ret != -1)
					{
						// Before any track keyword the title belongs to the sheet; after one it
						// belongs to the current track.
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						String Title = Line.substring(TextStart, TextEnd);
						
						if (ReadingObject == Header)
						{
							CUETITLE = Title;
						}
						else if (ReadingObject == Track)
						{
							if (Title != null)
							{
								TrackInReading.TITLE = Title;
							}
							else 
							{
								TrackInReading.TITLE = CUETITLE;
							}
						}
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					Ret = EqualsObject(LineArray, i, PERFORMER);
					if (Ret != -1)
					{
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						String Performer = Line.substring(TextStart, TextEnd);
						
						if (ReadingObject == Header)
						{
							CUEPERFORMER = Performer;
						}
						else if(ReadingObject == Track)
						{
							if (Performer != null)
							{
								TrackInReading.PERFORMER = Performer;
							}
							else 
							{
								TrackInReading.PERFORMER = CUEPERFORMER;
							}
						}
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					Ret = EqualsObject(LineArray, i, SONGWRITER);
					if (Ret != -1)
					{
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						String Songwriter = Line.substring(TextStart, TextEnd);
						
						if (ReadingObject == Header)
						{
							CUESONGWRITER = Songwriter;
						}
						else if (ReadingObject == Track)
						{
							if (Songwriter != null)
							{
								TrackInReading.SONGWRITER = Songwriter;
							}
							else 
							{
								TrackInReading.SONGWRITER = CUESONGWRITER;
							}
						}
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					// FILE carries two values, the file name and then its type, read one after the
					// other in the same way.
					Ret = EqualsObject(LineArray, i, FILE);
					if (Ret != -1)
					{
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						String File = Line.substring(TextStart, TextEnd);
						
						if (ReadingObject == Header)
						{
							CUEFILE = File;
						}
						else if (ReadingObject == Track)
						{
							// In track mode the file name replaces the sheet-level FILE, so the
							// tracks that follow and never set their own FILE inherit it in
							// PutTrack. The current track keeps the file in effect before.
							if (TrackInReading.FILE == null)
							{
								TrackInReading.FILE = CUEFILE;
							}
							
							if (File != null)
							{
								CUEFILE = File;
							}
							else 
							{
								TrackInReading.FILE = CUEFILE;
							}
						}
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						i = i + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						File = Line.substring(TextStart, TextEnd);
						
						if (ReadingObject == Header)
						{
							CUEFILEType = File;
						}
						else if (ReadingObject == Track)
						{
							if (TrackInReading.FILEType == null)
							{
								TrackInReading.FILEType = CUEFILEType;
							}
							
							if (File != null)
							{
								CUEFILEType = File;
							}
							else
							{
								TrackInReading.FILEType = CUEFILEType;
							}
						}
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					Ret = EqualsObject(LineArray, i, CATALOG);
					if (Ret != -1)
					{
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						GetStringNonQuotationMarksInCharArray(LineArray, i);
						String catalog = Line.substring(TextStart, TextEnd);
						
						// Once a catalog is set it is never replaced; in track mode each later
						// CATALOG value still goes to the current track.
						if (CUECATALOG == null)
						{
							CUECATALOG = catalog;
						}
						
						if (ReadingObject == Track)
						{
							if (catalog != null)
							{
								TrackInReading.CATALOG = catalog;
							}
							else
							{
								TrackInReading.CATALOG = CUECATALOG;
							}
						}
						
						if (TextEnd != -1 && TextEnd < LineArray.length)
						{
							i = TextEnd;
						}
						
						break;
					}
					
					// REM is followed by a sub-keyword, for example "REM DATE 1999". The
					// sub-keyword is matched right after the spaces that follow REM, and its value
					// comes after that.
					Ret = EqualsObject(LineArray, i, REM);
					if (Ret != -1)
					{
						i = Ret + 1;
						
						i = SearchNextNonSpace(LineArray, i);
						
						Ret = EqualsObject(LineArray, i, GENRE);
						if (Ret != -1)
						{
							i = Ret + 1;
							
							i = SearchNextNonSpace(LineArray, i);
							GetStringNonQuotationMarksInCharArray(LineArray, i);
							String genre = Line.substring(TextStart, TextEnd);
							
							if (ReadingObject == Header)
							{
								CUEGENRE = genre;
							}
							else if (ReadingObject == Track)
							{
								if (genre != null)
								{
									TrackInReading.GENRE = genre;
								}
								else 
								{
									TrackInReading.GENRE = CUEGENRE;
								}
							}
							
							if (TextEnd != -1 && TextEnd < LineArray.length)
							{
								i = TextEnd;
							}
							
							break;
						}
						
						Ret = EqualsObject(LineArray, i, DISCID);
						if (Ret != -1)
						{
							i = Ret + 1;
							
							i = SearchNextNonSpace(LineArray, i);
							GetStringNonQuotationMarksInCharArray(LineArray, i);
							String discid = Line.substring(TextStart, TextEnd);
							
							if (ReadingObject == Header)
							{
								CUEDISCID = discid;
							}
							else if (ReadingObject == Track)
							{
								if (discid != null)
								{
									TrackInReading.DISCID = discid;
								}
								else 
								{
									TrackInReading.DISCID = CUEDISCID;
								}
							}
							
							if (TextEnd != -1 && TextEnd < LineArray.length)
							{
								i = TextEnd;
							}
							
							break;
						}
						
						Ret = EqualsObject(LineArray, i, DATE);
						if (Ret != -1)
						{
							i = Ret + 1;
							
							i = SearchNextNonSpace(LineArray, i);
							GetStringNonQuotationMarksInCharArray(LineArray, i);
							String date = Line.substring(TextStart, TextEnd);
							
							if (ReadingObject == Header)
							{
								CUEDATE = date;
							}
							else if (ReadingObject == Track)
							{
								if (date != null)
								{
									TrackInReading.DATE = date;
								}
								else 
								{
									TrackInReading.DATE = CUEDATE;
								}
								
								// DateInt holds all the digits of the date joined, for example
								// "1999/05" gives 199905.
								TrackInReading.DateInt = GetNumber(TrackInReading.DATE);
							}
							
							if (TextEnd != -1 && TextEnd < LineArray.length)
							{
								i = TextEnd;
							}
							
							break;
						}
						
						Ret = EqualsObject(LineArray, i, COMMENT);
						if (Ret != -1)
						{
							i = Ret + 1;
							
							i = SearchNextNonSpace(LineArray, i);
							GetStringNonQuotationMarksInCharArray(LineArray, i);
							String comment = Line.substring(TextStart, TextEnd);
							
							if (ReadingObject == Header)
							{
								CUECOMMENT = comment;
							}
							else if (ReadingObject == Track)
							{
								if (comment != null)
								{
									TrackInReading.COMMENT = comment;
								}
								else 
								{
									TrackInReading.COMMENT = CUECOMMENT;
								}
							}
							
							if (TextEnd != -1 && TextEnd < LineArray.length)
							{
								i = TextEnd;
							}
							
							break;
						}
						
						Ret = EqualsObject(LineArray, i, REPLAYGAIN_TRACK_GAIN);
						if (Ret != -1)
						{
							i = Ret + 1;
							
							i = SearchNextNonSpace(LineArray, i);
							GetStringNonQuotationMarksInCharArray(LineArray, i);
							String replaygain_track_gain = Line.substring(TextStart, TextEnd);
							
							float t = 0;
							try
							{
								// An unquoted value stops at the first space, so "-6.20 dB" yields
								// "-6.20" and a gain of -6.2. An unparsable value leaves t at 0.
								t = Float.parseFloat(replaygain_track_gain.replace("db", ""));
							}
							catch (Exception e)
							{
								
							}
							
							if (ReadingObject == Header)
							{
								CUEREPLAYGAIN_TRACK_GAIN = t;
							}
							else if (ReadingObject == Track)
							{
								if (replaygain_track_gain != null)
								{
									TrackInReading.REPLAYGAIN_TRACK_GAIN = t;
								}
								else 
								{
									TrackInReading.REPLAYGAIN_TRACK_GAIN = CUEREPLAYGAIN_TRACK_GAIN;
								}
							}
							
							if (TextEnd != -1 && TextEnd < LineArray.length)
							{
								i = TextEnd;
							}
							
							break;
						}
						
						Ret = EqualsObject(LineArray, i, REPLAYGAIN_TRACK_PEAK);
						if (Ret != -1)
						{
							i = Ret + 1;
							
							i = SearchNextNonSpace(LineArray, i);
							GetStringNonQuotationMarksInCharArray(LineArray, i);
							String replaygain_track_peak = Line.substring(TextStart, TextEnd);
							
							float t = 0;
							try
							{
								t = Float.parseFloat(replaygain_track_peak.replace("db", ""));
							}
							catch (Exception e)
							{
								
							}
							
							if (ReadingObject == Header)
							{
								CUEREPLAYGAIN_TRACK_PEAK = t;
							}
							else if (ReadingObject == Track)
							{
								if (replaygain_track_peak != null)
								{
									TrackInReading.REPLAYGAIN_TRACK_PEAK = t;
								}
								else 
								{
									TrackInReading.REPLAYGAIN_TRACK_PEAK = CUEREPLAYGAIN_TRACK_PEAK;
								}
							}
							
							if (TextEnd != -1 && TextEnd < LineArray.length)
							{
								i = TextEnd;
							}
							
							break;
						}
						
						// Unknown REM entries are kept as comment when none is set yet
						if (Ret == -1)
						{
							GetStringNonQuotationMarksInCharArray(LineArray, i);
							String comment = Line.substring(TextStart, TextEnd);
							if (ReadingObject == Header && CUECOMMENT != null)
							{
								comment = CUECOMMENT;
							}
							else if (ReadingObject == Track && TrackInReading.COMMENT != null)
							{
								comment = TrackInReading.COMMENT;
							}
							
							if (ReadingObject == Header)
							{
								CUECOMMENT = comment;
							}
							else if (ReadingObject == Track)
							{
								if (comment != null)
								{
									TrackInReading.COMMENT = comment;
								}
								else 
								{
									TrackInReading.COMMENT = CUECOMMENT;
								}
							}
							
							if (TextEnd != -1 && TextEnd < LineArray.length)
							{
								i = TextEnd;
							}
							
							break;
						}
					}
					
					break;
				}
			}
		}
	}
	
	// Converts "mm:ss:ff" (ff: frames, 75 a second) into microseconds
	private long GetTime(String time)
	{
		if (time == null)
		{
			return 0;
		}
		
		// Example: "03:20:15" gives 180,000,000 + 20,000,000 + 200,000 = 200,200,000. Null or fewer
		// than three fields give 0.
		long result = 0;
		String[] array = time.split(":");
		if (array.length >= 3)
		{
			// The cast makes this product long. At 36 minutes it would already exceed the int
			// range: 36 * 60,000,000 = 2,160,000,000, above 2,147,483,647.
			long min = (long) GetNumber(array[0]) * 60 * 1000 * 1000;
			result += min;
			
			long sec = GetNumber(array[1]) * 1000 * 1000;
			result += sec;
			
			// Frames are multiplied before the division by 75 to keep precision, and integer
			// division truncates, so 1 frame gives 13,333 microseconds.
			long ms = GetNumber(array[2])  * 1000 * 1000 / 75;
			result += ms;
		}
		
		return result;
	}
	
	/**
	 * Does nothing when a track is already being read.
	 */
	private void CreateTrack()
	{
		if (TrackInReading == null)
		{
			TrackInReading = new Track();
			
			TrackInReading.TRACK = "01";
			TrackInReading.TrackID = 1;
			TrackInReading.TRACKType = "AUDIO";
		}
	}
	
	/**
	 * Finishes one track. It fills each null field from the matching sheet value, sets the
	 * previous entry's EndTime, then appends the track. A null argument instead closes the last
	 * track in the list.
	 */
	private void PutTrack(Track track)
	{
		if (track != null)
		{
			if (track.FILE == null)
			{
				track.FILE = CUEFILE;
			}
			
			if (track.FILEType == null)
			{
				track.FILEType = CUEFILEType;
			}
			
			if (track.TITLE == null)
			{
				track.TITLE = CUETITLE;
			}
			
			if (track.PERFORMER == null)
			{
				track.PERFORMER = CUEPERFORMER;
			}
			
			if (track.SONGWRITER == null)
			{
				track.SONGWRITER = CUESONGWRITER;
			}
			
			if (track.GENRE == null)
			{
				track.GENRE = CUEGENRE;
			}
			
			if (track.DATE == null)
			{
				track.DATE = CUEDATE;
				// DateInt is recomputed from the sheet date only when the track had no date of its
				// own.
				track.DateInt = GetNumber(CUEDATE);
			}
			
			if (track.COMMENT == null)
			{
				track.COMMENT = CUECOMMENT;
			}
			
			if (track.DISCID == null)
			{
				track.DISCID = CUEDISCID;
			}
			
			if (track.CATALOG == null)
			{
				track.CATALOG = CUECATALOG;
			}
			
			// A gain or peak of exactly 0 is treated as unset and replaced by the sheet value.
			if (track.REPLAYGAIN_TRACK_GAIN == 0) 
			{
				track.REPLAYGAIN_TRACK_GAIN = CUEREPLAYGAIN_TRACK_GAIN;
			}
			
			if (track.REPLAYGAIN_TRACK_PEAK == 0) 
			{
				track.REPLAYGAIN_TRACK_PEAK = CUEREPLAYGAIN_TRACK_PEAK;
			}
			
			// The previous track ends where this one starts, pulled back by this track's INDEX 01
			// minus INDEX 00 span when INDEX 00 was read, then by the previous track's POSTGAP.
			// Example: StartTime 200,000,000, Index00 198,000,000 and Index01 200,000,000 give end
			// 198,000,000; a POSTGAP of 1,000,000 leaves EndTime 197,000,000.
			// When the previous track is in another file, its EndTime comes from its POSTGAP alone.
			int Index = TrackCount - 1;
			if (TrackCount > 0 && Index < TrackList.size())
			{
				Track lastTrack = TrackList.get(Index);
				long end = track.StartTime;
				
				if (track.Index00 != 0)
				{
					end -= (track.Index01 - track.Index00);
				}
				
				lastTrack.EndTime = end - lastTrack.POSTGAP;
				if (lastTrack.FILE != null && !lastTrack.FILE.equals(track.FILE))
				{
					lastTrack.EndTime = lastTrack.POSTGAP;
				}
				TrackList.set(Index, lastTrack);
			}
			
			TrackList.add(track);
			TrackCount++;
		}
		else
		{
			// Reached from the final PutTrack(null) in Read, and from a TRACK line when no track
			// was being read; the last track's EndTime becomes its POSTGAP.
			if (TrackList.size() > 0)
			{
				int Index = TrackCount - 1;
				if (TrackCount < 0)
				{
					Index = 0;
				}
				
				Track lastTrack = TrackList.get(Index);
				lastTrack.EndTime = lastTrack.POSTGAP;
				TrackList.set(Index, lastTrack);
			}
		}
	}
	
	/**
	 * Returns the index of the first non-space character at or after Index. When none is found it
	 * returns the line length if Index was inside the line, or Index unchanged if it was already
	 * past the end: for a 5-character line, Index 6 gives 6.
	 */
	private int SearchNextNonSpace(char[] Char, int Index)
	{
		int CharsLength = Char.length;
		for (int CharsIndex = Index; CharsIndex < CharsLength; CharsIndex++)
		{
			char c = Char[CharsIndex];
			if (c == ' ')
			{
				continue;
			}
			
			return CharsIndex;
		}
		
		return Index < CharsLength ? CharsLength : Index;
	}
	
	/**
	 * Only the ASCII digits 0 to 9 count.
	 */
	public static boolean IsDigit(char c)
	{
		return ('0' <= c && c <= '9');
	}
	
	/**
	 * Joins all the digits in the string in order and ignores everything else, so "1a2" gives 12
	 * and "-6" gives 6. Null, empty or digit-free input gives 0. Digit runs too long for an int
	 * make parseInt throw, which is caught and also gives 0.
	 */
	public int GetNumber(String Number)
	{
		if (Number == null)
		{
			return 0;
		}
		
		char[] c = Number.toCharArray();
		if (c.length <= 0)
		{
			return 0;
		}
		
		int result = 0;
		StringBuilder res = new StringBuilder();
		
		for (int i = 0; i < c.length; i++)
		{
			char b = c[i];
			if (IsDigit(b))
			{
				res.append(b);
			}
		}
		
		if (res.length() > 0)
		{
			try
			{
				result = Integer.parseInt(res.toString(), 10);
			}
			catch (Exception e)
			{
				
			}
			finally
			{
				res.setLength(0);
			}
		}
		
		return result;
	}
	
	private void Put(String Value, String Type)
	{
		if (ReadingObject == Header)
		{
			switch (Type)
			{
			default:
				break;
			}
		}
	}
	
	// Sets TextStart/TextEnd to the bounds of the next quoted or space-delimited value
	private void GetStringNonQuotationMarksInCharArray(char[] Char, int Index)
	{
		int ArrayIndex = Index;
		int StringLength = Char.length;
		TextStart = -1;
		TextEnd = Char.length;
		
		char TargetChar = '\"';
		TextHasQuotationMarks = true;
		
		// A value starting with a quote runs from after that quote to the next quote, and spaces
		// inside it are kept. Any other value runs to the next space. With no terminator TextEnd
		// stays at the line length, so the value reaches the line end. Example: for TITLE "My
		// Song" the value starts after the opening quote and TextEnd is the closing quote, which
		// ReadCUE then skips.
		if (Char[ArrayIndex] == '\"')
		{
			ArrayIndex = ArrayIndex + 1;
			TextStart = ArrayIndex;
		}
		
		if (TextStart == -1)
		{
			TargetChar = ' ';
			TextStart = ArrayIndex;
			TextHasQuotationMarks = false;
		}
		
		while (ArrayIndex < StringLength)
		{
			char c = Char[ArrayIndex];
			
			if (c == TargetChar || c == '\n')
			{
				TextEnd = ArrayIndex;
				break;
			}
			
			ArrayIndex++;
		}
	}
	
	// Returns the index just past the matched keyword, or -1
	private int EqualsObject(char[] Char, int Index, char[] ObjectName)
	{
		int CharLength = Char.length;
		int TargetLength = ObjectName.length;
		// The length check keeps the loop inside the array. Example: in "  INDEX 01 00:00:00" at
		// Index 2, INDEX matches and 7 is returned.
		if ((CharLength - Index) < TargetLength)
		{
			return -1;
		}
		
		int CharOffset = Index;
		for (int ObjectNameOffset = 0; ObjectNameOffset < TargetLength; ObjectNameOffset++)
		{
			if (Char[CharOffset] != ObjectName[ObjectNameOffset])
			{
				return -1;
			}
			
			CharOffset++;
		}
		
		return CharOffset;
	}
	
	private void ReadLine(String Line)
	{
		if (Line == null)
		{
			return;
		}
		
		String[] lineSplit = Line.trim().split(" ");
		
		if (lineSplit.length <= 0)
		{
			return;
		}
		
		for (int i = 0; i < lineSplit.length; i++)
		{
			String lineString = lineSplit[i];
			switch (lineString)
			{
			case "TITLE":
				if (ReadingObject == Header)
				{
					i = i + 1;
					CUETITLE = lineSplit[i];
					CUETITLE = GetStringNonQuotationMarks(CUETITLE);
				}
				break;
				
			case "PERFORMER":
				if (ReadingObject == Header)
				{
					i = i + 1;
					CUEPERFORMER = lineSplit[i];
					CUEPERFORMER = GetStringNonQuotationMarks(CUEPERFORMER);
				}
				break;
				
			case "SONGWRITER":
				if (ReadingObject == Header)
				{
					i = i + 1;
					CUESONGWRITER = lineSplit[i];
					CUESONGWRITER = GetStringNonQuotationMarks(CUESONGWRITER);
				}
				break;

			case "TRACK":
				ReadingObject = Track;
				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * Removes one pair of quotes only when the first and last characters are both quotes; "\"a" is
	 * returned as is, and null gives null.
	 */
	private String GetStringNonQuotationMarks(String _String)
	{
		if (_String != null)
		{
			if (_String.charAt(0) == '\"' && _String.charAt(_String.length() - 1) == '\"')
			{
				return _String.substring(1, _String.length() - 1);
			}
			else
			{
				return _String;
			}
		}
		
		return null;
	}
}
