/*
 * Turns timed lyric text into a list of Rows sorted by start time, with all times in milliseconds.
 * Each Rows holds one or more LyricsRow entries, and word-timed lines also carry DynamicLyrics
 * timings for each piece. ParseText releases the previous Result and stores what Parse returns,
 * and GetResult hands out that same list. Parse reads the input line by line: an optional
 * [offset:n] tag shifts every later tag, and each timed line is sorted into one of three kinds.
 * The kinds are several leading tags sharing one text, word-timed text using [] or <> tags, or
 * plain text. Lines are merged by start time in a map, then sorted, and time tags without text
 * become end times for the row before them.
 */
package Lyrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class LyricsParser{
	/**
	 * One timed piece of a word-timed line: StartTime and Duration are in milliseconds, and Length
	 * is how many characters of the row's LyricsText the piece covers. Pieces are appended in
	 * order, so a piece's text begins at the sum of the Lengths before it; for pieces of Length 2
	 * and 3, the second starts at index 2.
	 */
	public static class DynamicLyrics{
		public int StartTime;
		public int Duration;
		public int Length;
	}
	
	/**
	 * One displayed line. StartTime is its first tag time. EndTime stays 0 until a closing tag,
	 * its last piece or a later text-less tag sets it. DynamicLyrics is null for plain and
	 * shared-tag lines.
	 */
	public static class LyricsRow{
		public int StartTime;
		public int EndTime;
		public String LyricsText;
		public DynamicLyrics[] DynamicLyrics;
	}
	
	/**
	 * All lines sharing one start time, which is also their map key while parsing. Inside Parse, a
	 * Rows whose LyricsRows is null marks only a time; it is dropped from the output after lending
	 * that time as the end of the Rows before it. EndTime tracks the largest line EndTime.
	 */
	public static class Rows{
		public int Time;
		public int EndTime;
		public LyricsRow[] LyricsRows;
	}
	
	/**
	 * Null before any parse, after Release, for null or empty input, and when Parse throws.
	 */
	private ArrayList<Rows> Result;
	
	
	private boolean IsDigit(char Char){
		return '0' <= Char && Char <= '9';
	}
	
	private int ToDigit(char Char){
		return Char - '0';
	}
	
	
	/**
	 * Returns the live list rather than a copy, so later changes made by Release or ParseText
	 * reach any caller holding it.
	 */
	public ArrayList<Rows> GetResult(){
		return Result;
	}
	
	/**
	 * Nulls every nested array slot and reference, then clears the list and drops it; a caller
	 * that kept the list from GetResult will find it empty afterwards.
	 */
	public void Release(){
		if(Result == null)return;
		int Size = Result.size();
		Rows Rows1;
		LyricsRow[] LyricsRows;
		LyricsRow LyricsRow1;
		DynamicLyrics[] DynamicLyricsArrays;
		int Index,I,T;
		for(Index = 0; Index < Size; Index++){
			Rows1 = Result.get(Index);
			if(Rows1 != null){
				LyricsRows = Rows1.LyricsRows;
				if(LyricsRows != null){
					for(I = 0; I < LyricsRows.length; I++){
						LyricsRow1 = LyricsRows[I];
						DynamicLyricsArrays = LyricsRow1.DynamicLyrics;
						if(DynamicLyricsArrays != null){
							for(T = 0; T < DynamicLyricsArrays.length; T++){
								DynamicLyricsArrays[T] = null;
							}
						}
						LyricsRow1.DynamicLyrics = null;
						LyricsRow1.LyricsText = null;
						LyricsRows[I] = null;
					}
				}
				Rows1.LyricsRows = null;
			}
		}
		Result.clear();
		Result = null;
	}
	
	/**
	 * Release runs first, so when Parse throws, the exception is swallowed and Result stays null
	 * instead of keeping the previous lyrics.
	 */
	public void ParseText(final String LyricsText){
		try{
			Release();
			Result = Parse(LyricsText);
		}catch(Exception E){
			
		}
	}
	

	/**
	 * Returns null for null or empty input; otherwise returns a list sorted by Time in which every
	 * Rows has a non-null LyricsRows.
	 */
	private ArrayList<Rows> Parse(final String LyricsText){
		if(LyricsText == null || LyricsText.length() < 1)return null;
		
		// Matched case-sensitively right after the '[', so only the lower-case tag name sets the
		// shift.
		final char[] OffsetTagCharArrays = "offset:".toCharArray();
		
		int
		LyricsRowsItemOffset = 0,
		
		
		Position,EndPosition,
		
		OpenBracketPosition,
		CloseBracketPosition,
		
		
		Time,LyricsTime,LyricsStartTime,LyricsEndTime,
		
		CurrentLyricsLineTime,
		NextTimeTagStartPosition,
		CurrentLyricsTextEndPosition,
		
		SquareBracketsStartPosition,
		LessAndGreaterSymbolStartPosition,
		
		EndTimeTagStartPosition,EndTimeTagEndPosition,
		
		TimeTagStartPosition,TimeTagEndPosition,
		ColonCount,ColonCount2,CommaSymbolPosition,
		
		
		Count;
		
		ArrayList<Rows> RowsList = new ArrayList<Rows>();
		
		LinkedHashMap<Integer,Rows> RowsHashMap = new LinkedHashMap<Integer,Rows>();
		
		Rows Rows1,LastRows;
		LyricsRow LyricsRow1;
		LyricsRow[] LyricsRows;
		
		
		// Pieces of the word-timed line being built; cleared after each such line so they never
		// leak into the next row.
		ArrayList<DynamicLyrics> DynamicLyricsList = new ArrayList<DynamicLyrics>();
		// LastDynamicLyrics lives outside the line loop: a piece left without an end at the close
		// of one line gets its Duration from the next time tag read, even on a later line.
		// LastNeedReadEndTime records that some piece was closed this way and switches on the
		// end-time pass after the loop.
		DynamicLyrics DynamicLyrics1,DynamicLyrics2,LastDynamicLyrics = null;
		DynamicLyrics[] DynamicLyricsArrays;
		
		// Gathers every time of a shared-text line, the first tag included; cleared once those
		// rows are stored.
		ArrayList<Integer> CompressLyricsTimeList = new ArrayList<Integer>();

		boolean
		IsNormalLyrics,
		IsCompressLyricsLines,
		IsDynamicLyrics,
		LastNeedReadEndTime = false;

		StringBuilder TextBuilder = new StringBuilder();

		boolean IsSquareBracketsSymbol,
		IsLessAndGreaterSymbol;

		boolean IsTimeTag;
		
		String Lyrics,Text;
		
		char FirstSymbol;
		
		char[] LyricsCharArrays;


		// Lines are split on '\n' only; trim then removes a trailing '\r' and surrounding spaces,
		// and blank lines are skipped.
		String[] LyricsRowArray = LyricsText.split("\n");

		for(int Index = 0; Index < LyricsRowArray.length; Index++){
			Lyrics = LyricsRowArray[Index].trim();

			LyricsCharArrays = Lyrics.toCharArray();

			if(LyricsCharArrays.length < 1)continue;


			// The check below skips lines whose first ']' does not close exactly one '[', such as
			// ']x' or '[[a]'.
			Position = 0;
			NextTimeTagStartPosition = 0;
			
			
			//检测歌词行数据是否合法
			if(!HasOpenAndCloseSymbolForFirstOne(LyricsCharArrays, Position, '[', ']'))
				continue;

			
			OpenBracketPosition = GetOpenBracketPosition(LyricsCharArrays, Position);
			
			CloseBracketPosition = GetCloseBracketPosition(LyricsCharArrays, Position);
			
			
			//检测是否为空的[]
			if(CloseBracketPosition - 1 == OpenBracketPosition /*空的[]*/)
				continue;
			
			
			// Position now points at the first character inside the brackets.
			Position = OpenBracketPosition + 1;

			//去除Offset
			if(StartsWith(LyricsCharArrays, Position, OffsetTagCharArrays)){
				// The offset affects only lines after it and is added to every later tag time:
				// with [offset:500], [00:01.00] becomes 1500 ms. A value that is not a signed
				// integer leaves the previous offset in place.
				Position += OffsetTagCharArrays.length;
				if(IsNumber(LyricsCharArrays, Position, CloseBracketPosition - 1))
					LyricsRowsItemOffset = ParseNumber(LyricsCharArrays, Position, CloseBracketPosition - 1);

				continue;
			}
			
			EndPosition = CloseBracketPosition - 1;
			
			// Any other bracket content, such as a title tag, gives 0 and the line is dropped.
			ColonCount = IsTimeTag(LyricsCharArrays, Position, EndPosition);
			IsTimeTag = ColonCount != 0;

			if(!IsTimeTag)continue;

			CurrentLyricsLineTime = LyricsRowsItemOffset + ParseTimeTag(LyricsCharArrays, Position, EndPosition, ColonCount);
			
			// The line is plain unless at least two characters follow the first tag and a further
			// time tag is found. A time tag starting right after the first one makes a shared-tag
			// line. A [] time tag after some text makes [] word timing. Failing both, a <> time
			// tag makes <> word timing.
			IsNormalLyrics = true;
			IsCompressLyricsLines = false;
			IsDynamicLyrics = false;
			
			//第一个时间标签后面的位置
			Position = CloseBracketPosition + 1;
			
			/*从这个位置开始判断是压缩歌词、普通歌词，还是逐字歌词*/
			
			if(Position < LyricsCharArrays.length - 1){
				
				//下一个时间标签的开始位置
				NextTimeTagStartPosition = FindTimeTagStartPosition(LyricsCharArrays, Position, '[', ']');
				
				//判断是否为压缩歌词，[][][]
				IsCompressLyricsLines = LyricsCharArrays[Position] == '[';
				
				// A '[' right after the first tag counts only if a time tag is found starting
				// exactly there.
				if(IsCompressLyricsLines && NextTimeTagStartPosition != Position)IsCompressLyricsLines = false;
				
				IsDynamicLyrics = false;
				
				if(IsCompressLyricsLines){
					IsNormalLyrics = false;
				}else if(NextTimeTagStartPosition != 0){
					IsNormalLyrics = false;
					IsDynamicLyrics = true;
				}else{
					//逐字歌词：[]<>...<>...
					NextTimeTagStartPosition = FindTimeTagStartPosition(LyricsCharArrays, Position, '<', '>');
					if(NextTimeTagStartPosition != 0){
						IsNormalLyrics = false;
						IsDynamicLyrics = true;
					}
				}
			}

			//判断压缩歌词的格式为以下格式：
			//[00:00.000][00:10.800]...[02:10.120]Text
			if(IsCompressLyricsLines)
			{
				// Count counts extra tags read; the first extra tag also adds the line's own time,
				// so [00:01.00][00:05.00]Hi gives times 1000 and 5000.
				Count = 0;
				
				// Reads one tag per pass and stops at the first bracket that is not a time tag or
				// at any character other than '['; that point starts the shared text.
				while(Position < LyricsCharArrays.length && (IsCompressLyricsLines || Count <= 0)){
					if(HasOpenAndCloseSymbolForFirstOne(LyricsCharArrays, Position, '[', ']')){
						IsTimeTag = false;

						TimeTagStartPosition = Position + 1;

						TimeTagEndPosition = GetCloseBracketPosition(LyricsCharArrays, TimeTagStartPosition) - 1;

						ColonCount2 = 0;

						// 仅有一个字符，那么就不是时间标签
						if(TimeTagStartPosition != TimeTagEndPosition)
						{
							ColonCount2 = IsTimeTag(LyricsCharArrays, TimeTagStartPosition, TimeTagEndPosition);
							IsTimeTag = ColonCount2 != 0;
						}

						if(IsTimeTag)
						{
							Time = LyricsRowsItemOffset + ParseTimeTag(LyricsCharArrays, TimeTagStartPosition, TimeTagEndPosition, ColonCount2);
							
							if(IsCompressLyricsLines)
							{
								if(++Count == 1)
									CompressLyricsTimeList.add(CurrentLyricsLineTime/*第一个时间标签时间*/);
								
								CompressLyricsTimeList.add(Time);

								// Skips past the tag and its closing ']'.
								Position = TimeTagEndPosition + 2;

								continue;
							}
						}else if(IsCompressLyricsLines){
							IsCompressLyricsLines = false;
						}
					}

					break;
				}


				// If no extra tag was read, nothing is stored here, and since neither other kind
				// was chosen, the line adds no rows.
				if(Count > 0)
				{
					Count = LyricsCharArrays.length - Position;
					
					Text = null;
					
					if(Count > 0)
					{
						Text = new String(LyricsCharArrays, Position, Count);
					}


					// Each time gets its own LyricsRow with the same text. With no text left, only
					// an empty Rows is made, which later serves as an end marker.
					for(Count = 0; Count < CompressLyricsTimeList.size(); Count++){
						Time = CompressLyricsTimeList.get(Count);

						Rows1 = RowsHashMap.get(Time);

						if(Text != null){
							LyricsRow1 = new LyricsRow();

							LyricsRow1.StartTime = Time;

							LyricsRow1.LyricsText = Text;



							if(Rows1 == null){
								Rows1 = new Rows();

								Rows1.Time = Time;

								Rows1.LyricsRows = new LyricsRow[]{LyricsRow1};
							}else{
								//如果是0项占行，那么，自然就没有元素了，也就是歌词行为零，也就是 Rows1.LyricsRows = null ；
								if(Rows1.LyricsRows != null && Rows1.LyricsRows.length != 0){
									// The array grows by one copy per added line, keeping earlier
									// lines first.
									int Length = Rows1.LyricsRows.length;
									LyricsRow[] LyricsRowArrays = new LyricsRow[Length + 1];
									System.arraycopy(Rows1.LyricsRows, 0, LyricsRowArrays, 0, Length);

									LyricsRowArrays[Length] = LyricsRow1;

									Rows1.LyricsRows = LyricsRowArrays;
								}else{
									Rows1.LyricsRows = new LyricsRow[]{LyricsRow1};
								}
							}
						}else if(Rows1 == null){
							Rows1 = new Rows();

							Rows1.Time = Time;

						}

						
						// Putting an existing object back changes nothing; the put is needed for a
						// newly made Rows.
						RowsHashMap.put(Time, Rows1);
					}

					
					CompressLyricsTimeList.clear();

					continue;
				}
			}
			
			if(IsDynamicLyrics){
				// Find returns the index of the tag's opening symbol, which selects the [] or <>
				// branch.
				FirstSymbol = LyricsCharArrays[NextTimeTagStartPosition];
				
				SquareBracketsStartPosition = -1;
				LessAndGreaterSymbolStartPosition = -1;
				
				if(FirstSymbol == '['){
					SquareBracketsStartPosition = NextTimeTagStartPosition;
				}
				
				if(FirstSymbol == '<'){
					LessAndGreaterSymbolStartPosition = NextTimeTagStartPosition;
				}
				
				IsSquareBracketsSymbol = SquareBracketsStartPosition != -1;
				IsLessAndGreaterSymbol = LessAndGreaterSymbolStartPosition != -1;
				
				//中括号形式的
				if(IsSquareBracketsSymbol)
				{

					// A piece still open from an earlier line ends where this line starts.
					if(LastDynamicLyrics!=null){
						LastDynamicLyrics.Duration = CurrentLyricsLineTime - LastDynamicLyrics.StartTime;
					}

					// Text between the line tag and the first inner tag becomes the first piece,
					// timed from the line tag; it may be empty.
					Count = NextTimeTagStartPosition - Position;

					TextBuilder.append(LyricsCharArrays, Position, Count);

					DynamicLyrics1 = new DynamicLyrics();

					DynamicLyrics1.StartTime = CurrentLyricsLineTime;

					DynamicLyrics1.Length = Count;

					DynamicLyricsList.add(DynamicLyrics1);

					LastDynamicLyrics = DynamicLyrics1;


					// Each pass reads the tag at NextTimeTagStartPosition, closes the open piece
					// with its time, then starts a new piece covering the text up to the next tag.
					while(Position < LyricsCharArrays.length){
						IsTimeTag = false;
						
						TimeTagStartPosition = NextTimeTagStartPosition + 1;

						TimeTagEndPosition = GetCloseBracketPosition(LyricsCharArrays, TimeTagStartPosition) - 1;

						ColonCount = 0;

						if(TimeTagStartPosition != TimeTagEndPosition)
						{
							ColonCount = IsTimeTag(LyricsCharArrays, TimeTagStartPosition, TimeTagEndPosition);
							IsTimeTag = ColonCount != 0;
						}

						// A bracket that is not a time tag ends the loop, and the text after it is
						// not added.
						if(!IsTimeTag)break;

						LyricsTime = LyricsRowsItemOffset + ParseTimeTag(LyricsCharArrays, TimeTagStartPosition, TimeTagEndPosition, ColonCount);

						// The open piece ends where this tag starts: [00:01.00]He[00:01.50] gives
						// He a Duration of 500.
						if(LastDynamicLyrics != null){
							LastDynamicLyrics.Duration = LyricsTime - LastDynamicLyrics.StartTime;

							LastDynamicLyrics = null;

							LastNeedReadEndTime = true;
						}

						Position = TimeTagEndPosition + 2;

						// A tag at the very end of the line only closes the previous piece.
						if(Position >= LyricsCharArrays.length)break;

						DynamicLyrics2 = new DynamicLyrics();

						DynamicLyrics2.StartTime = LyricsTime;

						DynamicLyricsList.add(DynamicLyrics2);


						// Returns 0 when no tag follows or a tag sits right at Position; then the
						// rest of the line is this piece's text, and its Duration waits for a
						// later tag or the final passes.
						CurrentLyricsTextEndPosition = GetNextTimeTagStartPosition(LyricsCharArrays, Position, '[', ']');

						if(CurrentLyricsTextEndPosition == 0)
						{
							Count = LyricsCharArrays.length - Position;

							TextBuilder.append(LyricsCharArrays, Position, Count);

							DynamicLyrics2.Length = Count;

							LastDynamicLyrics = DynamicLyrics2;

							break;
						}

						Count = CurrentLyricsTextEndPosition - Position;

						TextBuilder.append(LyricsCharArrays, Position, Count);

						DynamicLyrics2.Length = Count;

						EndTimeTagStartPosition = CurrentLyricsTextEndPosition + 1;

						// When the next tag's ']' is the line's last character, that tag is this
						// piece's end time and no new piece starts: llo[00:02.00] at the line end,
						// after a tag at 1500, gives llo a Duration of 500.
						EndTimeTagEndPosition = GetSymbolPosition(LyricsCharArrays, EndTimeTagStartPosition, ']') - 1;

						//行尾的时间标签为结束时间
						if(EndTimeTagEndPosition == LyricsCharArrays.length - 2)
						{
							ColonCount2 = IsTimeTag(LyricsCharArrays, EndTimeTagStartPosition, EndTimeTagEndPosition);

							DynamicLyrics2.Duration = LyricsRowsItemOffset + ParseTimeTag(LyricsCharArrays, EndTimeTagStartPosition, EndTimeTagEndPosition, ColonCount2) - DynamicLyrics2.StartTime;

							break;
						}

						// Otherwise this piece stays open until the next pass reads the tag at
						// CurrentLyricsTextEndPosition.
						LastDynamicLyrics = DynamicLyrics2;

						//向下寻找，赋值下一个时间标签的位置
						NextTimeTagStartPosition = CurrentLyricsTextEndPosition;
					}

					Text = TextBuilder.toString();

					TextBuilder.setLength(0);

					DynamicLyricsArrays = DynamicLyricsList.toArray(new DynamicLyrics[0]);

					LyricsRow1 = new LyricsRow();

					LyricsRow1.StartTime = CurrentLyricsLineTime;

					LyricsRow1.LyricsText = Text;

					LyricsRow1.DynamicLyrics = DynamicLyricsArrays;

					DynamicLyricsList.clear();

					// For [] lines, EndTime is still 0 here; the passes after the loop fill it in.
					Rows1 = RowsHashMap.get(CurrentLyricsLineTime);
					if(Rows1 == null){
						Rows1 = new Rows();

						Rows1.Time = CurrentLyricsLineTime;

						Rows1.EndTime = LyricsRow1.EndTime;

						Rows1.LyricsRows = new LyricsRow[]{LyricsRow1};

					}else{
						// Adding to an existing time keeps earlier lines first and raises EndTime
						// only when this line ends later.
						if(Rows1.LyricsRows != null && Rows1.LyricsRows.length != 0){
							int Length = Rows1.LyricsRows.length;
							LyricsRow[] LyricsRowArrays = new LyricsRow[Length + 1];
							System.arraycopy(Rows1.LyricsRows, 0, LyricsRowArrays, 0, Length);

							LyricsRowArrays[Length] = LyricsRow1;

							Rows1.LyricsRows = LyricsRowArrays;

							if(LyricsRow1.EndTime > Rows1.EndTime){
								Rows1.EndTime = LyricsRow1.EndTime;
							}
						}else{
							if(LyricsRow1.EndTime > Rows1.EndTime){
								Rows1.EndTime = LyricsRow1.EndTime;
							}
							Rows1.LyricsRows = new LyricsRow[]{LyricsRow1};
						}
					}



					RowsHashMap.put(CurrentLyricsLineTime, Rows1);

				}
				
				//逐字歌词尖括号模式
				if(IsLessAndGreaterSymbol)
				{
					// Text between the line tag and the first '<' is never appended, so it is not
					// part of the row text.
					while(Position < LyricsCharArrays.length){
						IsTimeTag = false;

						TimeTagStartPosition = NextTimeTagStartPosition + 1;

						TimeTagEndPosition = GetGreaterSymbolPosition(LyricsCharArrays, TimeTagStartPosition) - 1;

						ColonCount = 0;

						if(TimeTagStartPosition != TimeTagEndPosition)
						{
							// The wider check is used here so that start,end tags are also
							// accepted.
							ColonCount = IsDoubleTimeOr_OtherTimeFormat_Tag(LyricsCharArrays, TimeTagStartPosition, TimeTagEndPosition);
							IsTimeTag = ColonCount != 0;
						}

						if(IsTimeTag)
						{
							LyricsStartTime = 0;
							LyricsEndTime = 0;
							// Codes 1 and 2 hold one time. Codes 12 and 14 hold start,end as two
							// mm:ss.xx or two mm:ss:xx times. Code 20 holds start,end as plain
							// millisecond numbers. The offset is added to each time.
							switch(ColonCount){
								case 1:
								case 2:
								LyricsStartTime = LyricsRowsItemOffset + ParseTimeTag(LyricsCharArrays, TimeTagStartPosition, TimeTagEndPosition, ColonCount);
								break;
								case 12:
								case 14:
								CommaSymbolPosition = GetSymbolPosition(LyricsCharArrays, TimeTagStartPosition, ',');
								// The combined code minus 10 counts colons in both halves, so each
								// half gets half: 12 gives 1 and 14 gives 2.
								ColonCount2 = (ColonCount==12?1:2);
								LyricsStartTime = LyricsRowsItemOffset + ParseTimeTag(LyricsCharArrays, TimeTagStartPosition, 
										CommaSymbolPosition - 1, ColonCount2);
								LyricsEndTime = LyricsRowsItemOffset + ParseTimeTag(LyricsCharArrays, 
										CommaSymbolPosition + 1, TimeTagEndPosition, ColonCount2);
								break;
								case 20:
								// <1000,1500> gives a start of 1000 and an end of 1500 ms, each
								// plus the offset.
								CommaSymbolPosition = GetSymbolPosition(LyricsCharArrays, TimeTagStartPosition, ',');
								LyricsStartTime = LyricsRowsItemOffset + ParseNumber(LyricsCharArrays, TimeTagStartPosition, 
										CommaSymbolPosition - 1);
								LyricsEndTime = LyricsRowsItemOffset + ParseNumber(LyricsCharArrays, 
										CommaSymbolPosition + 1, TimeTagEndPosition);
								break;
							}

							//单个时间标签
							if(ColonCount < 10)
							{
								// A single-time tag works like the [] form: it closes the open
								// piece and starts a new one whose end comes from the next tag.
								if(LastDynamicLyrics != null){
									LastDynamicLyrics.Duration = LyricsStartTime - LastDynamicLyrics.StartTime;

									LastDynamicLyrics = null;

									LastNeedReadEndTime = true;
								}

								Position = TimeTagEndPosition + 2;

								if(Position >= LyricsCharArrays.length)break;

								DynamicLyrics1 = new DynamicLyrics();

								DynamicLyrics1.StartTime = LyricsStartTime;

								DynamicLyricsList.add(DynamicLyrics1);


								CurrentLyricsTextEndPosition = GetNextTimeTagStartPosition(LyricsCharArrays, Position, '<', '>');

								if(CurrentLyricsTextEndPosition == 0)
								{
									Count = LyricsCharArrays.length - Position;

									TextBuilder.append(LyricsCharArrays, Position, Count);

									DynamicLyrics1.Length = Count;

									LastDynamicLyrics = DynamicLyrics1;

									break;
								}

								Count = CurrentLyricsTextEndPosition - Position;

								TextBuilder.append(LyricsCharArrays, Position, Count);

								DynamicLyrics1.Length = Count;


								EndTimeTagStartPosition = CurrentLyricsTextEndPosition + 1;

								// A '>' as the line's last character makes that tag this piece's
								// end time.
								EndTimeTagEndPosition = GetSymbolPosition(LyricsCharArrays, EndTimeTagStartPosition, '>') - 1;

								//行尾的时间标签为结束时间
								if(EndTimeTagEndPosition == LyricsCharArrays.length - 2)
								{
									ColonCount2 = IsDoubleTimeOr_OtherTimeFormat_Tag(LyricsCharArrays, EndTimeTagStartPosition, EndTimeTagEndPosition);

									DynamicLyrics1.Duration = LyricsRowsItemOffset + ParseTimeTag(LyricsCharArrays, EndTimeTagStartPosition, EndTimeTagEndPosition, ColonCount2) - DynamicLyrics1.StartTime;

									break;
								}

								LastDynamicLyrics = DynamicLyrics1;


								NextTimeTagStartPosition = CurrentLyricsTextEndPosition;

								continue;
							}

							//开始时间与结束时间都在同一个标签中
							if(ColonCount > 10)
							{
								// A start,end tag fixes the Duration at once, so the piece never
								// becomes LastDynamicLyrics: <00:01.00,00:01.50>He gives start
								// 1000 and Duration 500.
								DynamicLyrics1 = new DynamicLyrics();

								DynamicLyrics1.StartTime = LyricsStartTime;

								DynamicLyrics1.Duration = LyricsEndTime - DynamicLyrics1.StartTime;

								DynamicLyricsList.add(DynamicLyrics1);

								Position = TimeTagEndPosition + 2;

								if(Position >= LyricsCharArrays.length)break;

								CurrentLyricsTextEndPosition = GetNextTimeTagStartPosition(LyricsCharArrays, Position, '<', '>');

								if(CurrentLyricsTextEndPosition == 0)
								{
									Count = LyricsCharArrays.length - Position;

									TextBuilder.append(LyricsCharArrays, Position, Count);

									DynamicLyrics1.Length = Count;

									break;
								}

								Count = CurrentLyricsTextEndPosition - Position;

								TextBuilder.append(LyricsCharArrays, Position, Count);

								DynamicLyrics1.Length = Count;

								NextTimeTagStartPosition = CurrentLyricsTextEndPosition;
							}
						}
					}

					Text = TextBuilder.toString();

					TextBuilder.setLength(0);

					DynamicLyricsArrays = DynamicLyricsList.toArray(new DynamicLyrics[0]);

					LyricsRow1 = new LyricsRow();

					LyricsRow1.StartTime = CurrentLyricsLineTime;

					LyricsRow1.LyricsText = Text;

					LyricsRow1.DynamicLyrics = DynamicLyricsArrays;

					// The row ends where its last piece ends; if that piece is still open, its
					// Duration is 0 and EndTime equals its start.
					if(DynamicLyricsArrays.length > 0){
						DynamicLyrics ItemDynamicLyrics = DynamicLyricsArrays[DynamicLyricsArrays.length-1];
						LyricsRow1.EndTime = ItemDynamicLyrics.StartTime + ItemDynamicLyrics.Duration;
					}

					DynamicLyricsList.clear();

					Rows1 = RowsHashMap.get(CurrentLyricsLineTime);
					if(Rows1 == null){
						Rows1 = new Rows();

						Rows1.Time = CurrentLyricsLineTime;

						Rows1.EndTime = LyricsRow1.EndTime;

						Rows1.LyricsRows = new LyricsRow[]{LyricsRow1};
					}else{
						if(Rows1.LyricsRows != null && Rows1.LyricsRows.length != 0){
							int Length = Rows1.LyricsRows.length;
							LyricsRow[] LyricsRowArrays = new LyricsRow[Length + 1];
							System.arraycopy(Rows1.LyricsRows, 0, LyricsRowArrays, 0, Length);

							LyricsRowArrays[Length] = LyricsRow1;

							Rows1.LyricsRows = LyricsRowArrays;

							if(LyricsRow1.EndTime > Rows1.EndTime){
								Rows1.EndTime = LyricsRow1.EndTime;
							}
						}else{
							if(LyricsRow1.EndTime > Rows1.EndTime){
								Rows1.EndTime = LyricsRow1.EndTime;
							}
							Rows1.LyricsRows = new LyricsRow[]{LyricsRow1};
						}
					}

					RowsHashMap.put(CurrentLyricsLineTime, Rows1);
				}
				
			}
			
			// Plain line: the text after the first tag, or none.
			if(IsNormalLyrics){
				Count = LyricsCharArrays.length - Position;
				
				Text = null;
				
				if(Count > 0){
					Text = new String(LyricsCharArrays, Position, Count);
				}
				
				Rows1 = RowsHashMap.get(CurrentLyricsLineTime);
				
				// A tag with no text makes only an empty Rows, later used as the end time of the
				// row before it.
				if(Text == null){
					if(Rows1 == null){
						Rows1 = new Rows();

						Rows1.Time = CurrentLyricsLineTime;
					}
				}else{
					LyricsRow1 = new LyricsRow();
					
					LyricsRow1.StartTime = CurrentLyricsLineTime;
					
					LyricsRow1.LyricsText = Text;
					
					if(Rows1 == null){
						Rows1 = new Rows();

						Rows1.Time = CurrentLyricsLineTime;


						Rows1.LyricsRows = new LyricsRow[]{LyricsRow1};
					}else{
						if(Rows1.LyricsRows != null && Rows1.LyricsRows.length != 0){
							int Length = Rows1.LyricsRows.length;
							LyricsRow[] LyricsRowArrays = new LyricsRow[Length + 1];
							System.arraycopy(Rows1.LyricsRows, 0, LyricsRowArrays, 0, Length);

							LyricsRowArrays[Length] = LyricsRow1;

							Rows1.LyricsRows = LyricsRowArrays;

							if(LyricsRow1.StartTime < Rows1.Time){
								Rows1.Time = LyricsRow1.StartTime;
							}
						}else{

							Rows1.LyricsRows = new LyricsRow[]{LyricsRow1};
						}
					}
				}

				RowsHashMap.put(CurrentLyricsLineTime, Rows1);

			}
			
		}
		
		// With no timed line at all, the whole input, untrimmed, becomes one row at time 0.
		if(RowsHashMap.size() < 1){
			Lyrics = LyricsText.trim();
			
			if(!Lyrics.isEmpty()){
				
				LyricsRow1 = new LyricsRow();
				
				LyricsRow1.StartTime = 0;
				
				LyricsRow1.LyricsText = LyricsText;
				
				Rows1 = new Rows();

				Rows1.Time = 0;


				Rows1.LyricsRows = new LyricsRow[]{LyricsRow1};
				
				RowsHashMap.put(0,Rows1);
			}
		}
		
		// The values come out in the order their times were first seen.
		Rows[] RowsArrays = RowsHashMap.values().toArray(new Rows[0]);
		for(Count = 0; Count < RowsArrays.length; Count++){
			Rows1 = RowsArrays[Count];
			
			// Once any piece was closed by a following tag, this pass runs for every row. It sets
			// EndTime only on word-timed lines whose EndTime is still 0, using the end of their
			// last piece, and raises the Rows EndTime to match.
			if(LastNeedReadEndTime && Rows1.LyricsRows != null){
				LyricsRows = Rows1.LyricsRows;
				if(LyricsRows.length != 0){
					for(LyricsRow LyricsRow2 : LyricsRows){
						DynamicLyrics[] ItemDynamicLyricsArrays = LyricsRow2.DynamicLyrics;
						if(ItemDynamicLyricsArrays != null && ItemDynamicLyricsArrays.length != 0 && LyricsRow2.EndTime == 0){
							DynamicLyrics ItemDynamicLyrics = ItemDynamicLyricsArrays[ItemDynamicLyricsArrays.length - 1];
							LyricsRow2.EndTime = ItemDynamicLyrics.StartTime + ItemDynamicLyrics.Duration;
						}

						if(LyricsRow2.EndTime > Rows1.EndTime){
							Rows1.EndTime = LyricsRow2.EndTime;
						}
					}
				}
			}

			RowsList.add(Rows1);
		}
		
		
		// Orders rows by start time, since the input lines need not be in time order.
		Collections.sort(RowsList, new Comparator<Rows>(){
			@Override
			public int compare(Rows RowsO, Rows RowsT) {
				if(RowsO.Time < RowsT.Time)
					return -1;

				if(RowsO.Time > RowsT.Time)
					return 1;

				return 0;
			}
		});
		
		RowsArrays = RowsList.toArray(new Rows[0]);
		
		RowsList.clear();
		
		LastRows = null;
		
		//没有歌词的行作为上一行的结束时间
		for(Count = 0; Count < RowsArrays.length; Count++){
			// Each empty Rows is dropped. Its time becomes the EndTime of every line in the Rows
			// just before it, and the Duration end of any piece there still at 0. Rows at 1000
			// with text and at 3000 without give the first row an end of 3000. LastRows also
			// advances onto empty Rows, so of two empty Rows in a row only the first sets an end.
			Rows1 = RowsArrays[Count];
			if(Rows1.LyricsRows == null){
				if(LastRows != null){
					if(LastRows.LyricsRows != null && LastRows.LyricsRows.length > 0){
						
						LyricsRows = LastRows.LyricsRows;
						
						for(LyricsRow LyricsRow2 : LyricsRows){
							LyricsRow2.EndTime = Rows1.Time;
							
							if(LyricsRow2.DynamicLyrics != null){
								DynamicLyrics[] ItemDynamicLyricsArrays = LyricsRow2.DynamicLyrics;
								if(ItemDynamicLyricsArrays.length > 0){
									for(DynamicLyrics ItemDynamicLyrics:ItemDynamicLyricsArrays){
										if(ItemDynamicLyrics.Duration == 0){
											ItemDynamicLyrics.Duration = Rows1.Time - ItemDynamicLyrics.StartTime;
										}
									}
									
								}
							}
							
							if(LyricsRow2.EndTime > LastRows.EndTime){
								LastRows.EndTime = LyricsRow2.EndTime;
							}
						}

						if(LastRows.EndTime == 0){
							LastRows.EndTime = Rows1.Time;
						}
					}
				}
			}else{
				RowsList.add(Rows1);
			}
			LastRows = Rows1;
		}
		
		
		RowsHashMap.clear();
		DynamicLyricsList.clear();
		CompressLyricsTimeList.clear();
		
		return RowsList;
	}

	
	//查找时间标签的开始位置，没有找到时返回0
	private int FindTimeTagStartPosition(final char[] CharArrays, final int StartPosition, final char OpenSymbol, final char CloseSymbol){
		// Finds the next OpenSymbol from StartPosition and tests its content, from the first digit
		// up to the CloseSymbol, with IsDoubleTimeOr_OtherTimeFormat_Tag. On a match it returns
		// the index just before that digit, which is the opening symbol when the digit follows it
		// directly. Non-time tags are skipped by jumping to the next OpenSymbol. A match always
		// lies at or after StartPosition, so 0 signals no match for the callers here.
		int ColonCount = 0;

		char Char;

		int SymbolStartPosition = GetSymbolPosition(CharArrays, StartPosition, OpenSymbol);
		int SymbolEndPosition = GetSymbolPosition(CharArrays, SymbolStartPosition, CloseSymbol);

		// An empty tag ends the search.
		if(SymbolEndPosition - 1 == SymbolStartPosition)return 0;

		int Position = SymbolStartPosition + 1;
		// An opening symbol as the last character cannot start a tag.
		if(Position == CharArrays.length - 1){
			return 0;
		}
		while(Position < CharArrays.length){
			Char = CharArrays[Position];
			//数组是时间标签，获取字符串
			if('0' <= Char && Char <= '9'){
				ColonCount = IsDoubleTimeOr_OtherTimeFormat_Tag(CharArrays, Position, 
						SymbolEndPosition - 1);
				if(ColonCount > 0)
					return Position - 1;

				

				// GetSymbolPosition returns its start index when the symbol is missing, so an
				// unchanged Position means no further tag.
				SymbolStartPosition = GetSymbolPosition(CharArrays, Position, OpenSymbol);
				if(Position == SymbolStartPosition){
					return 0;
				}
				Position = SymbolStartPosition;

				SymbolEndPosition = GetSymbolPosition(CharArrays, SymbolStartPosition, CloseSymbol);
				if(SymbolEndPosition == SymbolStartPosition){
					return 0;
				}
			}
			Position++;
		}

		return 0;
	}
	
	//查找下一个时间标签
	private int GetNextTimeTagStartPosition(final char[] CharArrays, final int StartPosition, final char OpenSymbol, final char CloseSymbol){
		// Same search as FindTimeTagStartPosition, but it also returns 0 when the opening symbol
		// is exactly at StartPosition, which GetSymbolPosition cannot tell apart from a missing
		// symbol. For callers, a tag directly at StartPosition therefore reads as no further tag.
		int ColonCount = 0;
		
		char Char;
		
		int SymbolStartPosition = GetSymbolPosition(CharArrays, StartPosition, OpenSymbol);
		int SymbolEndPosition = GetSymbolPosition(CharArrays, SymbolStartPosition, CloseSymbol);
		
		if(SymbolStartPosition == StartPosition || SymbolEndPosition - 1 == SymbolStartPosition)return 0;
		
		int Position = SymbolStartPosition + 1;
		if(Position == CharArrays.length - 1){
			return 0;
		}
		
		while(Position < CharArrays.length){
			Char = CharArrays[Position];
			//数组是时间标签，获取字符串
			if('0' <= Char && Char <= '9'){
				
				ColonCount = IsDoubleTimeOr_OtherTimeFormat_Tag(CharArrays, Position, 
						SymbolEndPosition - 1);
				
				if(ColonCount != 0)return Position - 1;
				
				SymbolStartPosition = GetSymbolPosition(CharArrays, Position, OpenSymbol);
				if(Position == SymbolStartPosition){
					return 0;
				}
				Position = SymbolStartPosition;

				SymbolEndPosition = GetSymbolPosition(CharArrays, SymbolStartPosition, CloseSymbol);
				if(SymbolEndPosition == SymbolStartPosition){
					return 0;
				}
			}
			Position++;
		}
		
		return 0;
	}
	
	/**
	 * Classifies the characters from StartPosition to EndPosition. It returns 1 for one colon and
	 * one dot (00:01.50) and 2 for two colons (00:01:50). It returns 12 or 14 for two such times
	 * joined by a comma, and 20 for two bare numbers joined by a comma (1000,1500). Anything else
	 * gives 0, including any character other than digits, ':', '.' and ','. Only counts are
	 * checked, not character order.
	 */
	private int IsDoubleTimeOr_OtherTimeFormat_Tag(final char[] CharArrays, final int StartPosition,
		final int EndPosition){
		int
		Position,
		Length,
		Colon = 0,Dot = 0,Comma = 0,Digit = 0,
		Ok = 0;
		
		Length = EndPosition + 1 - StartPosition;
		
		// Fewer than three characters cannot hold any accepted form; this also covers EndPosition
		// lying before StartPosition.
		if(Length < 3)
			return 0;
		
		char Char;
		
		for(Position = StartPosition; Position <= EndPosition; Position++){
			Char = CharArrays[Position];
			
			if(Char == ':')Colon++;
			else if(Char == '.')Dot++;
			else if(Char == ',')Comma++;
			else{
				if('0' <= Char && Char <= '9')Digit++;
				else return Ok;
			}
		}
		
		// 00:01.50 counts Colon 1, Dot 1, Digit 6 and returns 1.
		if(Colon == 1 && Dot == 1 && Comma ==0 && Digit >= 3)Ok = Colon;
		else if(Colon == 2 && Dot == 0 && Comma == 0 && Digit >= 3)Ok = Colon;
		else if(Colon == 2 && Dot == 2 && Comma == 1 && Digit >= 6)Ok = Colon + 10;
		else if(Colon == 4 && Dot == 0 && Comma == 1 && Digit >= 6)Ok = Colon + 10;
		else if(Colon == 0 && Dot == 0 && Comma == 1 && Digit >= 2)Ok = 20;
				
		return Ok;
	}
	
	/**
	 * Stricter check used for [] tags: needs at least five characters and only digits, ':' and
	 * '.'. It returns 1 for one colon and one dot, 2 for two colons and no dot, and 0 otherwise.
	 * Like the wider check, it counts characters and ignores their order.
	 */
	private int IsTimeTag(final char[] CharArrays, final int StartPosition,
		final int EndPosition){
		int
		Position,
		Length,
		Colon = 0,Dot = 0,Digit = 0,
		Ok = 0;
		
		Length = EndPosition + 1 - StartPosition;
		
		if(Length < 5)
			return 0;
		
		char Char;
		
		for(Position = StartPosition; Position <= EndPosition; Position++){
			Char = CharArrays[Position];
			
			if(Char == ':'){Colon++;}
			else if(Char == '.'){Dot++;}
			else{
				if('0' <= Char && Char <= '9'){Digit++;}
				else return 0;
			}
		}
		
		if((Colon == 1 && Dot == 1 && Digit >= 3)||(Colon == 2 && Dot == 0 && Digit >= 3))
			return Colon;
		
		return Ok;
	}
	
	
	/**
	 * Reads minutes before the first ':' and seconds up to the next ':' when ColonCount is 2, or
	 * up to '.' otherwise. The rest up to EndPosition is a fraction scaled by its digit count, so
	 * 01:02.5, 01:02.50 and 01:02.500 all give 62500; a fraction of four or more digits is added
	 * unscaled.
	 */
	private int ParseTimeTag(final char[] CharArrays, final int StartPosition,
		final int EndPosition,final int ColonCount){
		
		int
		Minute,MinuteTagColonPosition,
		Millisecond,
		Second,SecondTagColonPosition,
		
		Time = 0,
		
		// 歌词ms格式长度：
		// ms用2位来表示：xx:xx.xx
		// ms用3位来表示：xx:xx.xxx
		MillisecondFormat;
		
		char SecondColonSymbol = ((ColonCount == 1)?'.':':');

		Minute = 0;
		Second = 0;
		Millisecond = 0;

		MinuteTagColonPosition = GetSymbolPosition(CharArrays, StartPosition, ':');
		SecondTagColonPosition = GetSymbolPosition(CharArrays, MinuteTagColonPosition + 1, SecondColonSymbol);

		Minute = ParseNumber(CharArrays, StartPosition, MinuteTagColonPosition - 1);
		
		Second = ParseNumber(CharArrays, MinuteTagColonPosition + 1, SecondTagColonPosition - 1);

		Millisecond = ParseNumber(CharArrays, SecondTagColonPosition + 1, EndPosition);

		Time += Minute * 60 * 1000;
		Time += Second * 1000;

		// Digit count of the fraction, measured from the separator to EndPosition.
		MillisecondFormat = (EndPosition + 1) - (SecondTagColonPosition + 1);

		//计量
		if(MillisecondFormat == 1){
			Millisecond *= 100;
		}else if(MillisecondFormat == 2){
			Millisecond *= 10;
		}
		
		Time += Millisecond;
		
		return Time;
	}
	
	/**
	 * Like GetSymbolPosition, returns StartPosition, not -1, when no '[' follows.
	 */
	private int GetOpenBracketPosition(final char[] CharArrays, final int StartPosition){
		return GetSymbolPosition(CharArrays, StartPosition, '[');
	}
	
	private int GetCloseBracketPosition(final char[] CharArrays, final int StartPosition){
		return GetSymbolPosition(CharArrays, StartPosition, ']');
	}
	
	private boolean HasSquareBrackets(final char[] CharArrays){
		return HasOpenAndCloseSymbol(CharArrays, '[', ']');
	}
	
	private int GetLessSymbolPosition(final char[] CharArrays, final int StartPosition){
		return GetSymbolPosition(CharArrays, StartPosition, '<');
	}
	
	private int GetGreaterSymbolPosition(final char[] CharArrays, final int StartPosition){
		return GetSymbolPosition(CharArrays, StartPosition, '>');
	}
	
	private boolean HasLessAndGreaterSymbol(final char[] CharArrays){
		return HasOpenAndCloseSymbol(CharArrays, '<', '>');
	}
	
	private int GetCommaSymbolPosition(final char[] CharArrays, final int StartPosition){
		return GetSymbolPosition(CharArrays, StartPosition, ',');
	}
	

	
	/**
	 * Accepts an optional leading '+' or '-' followed only by digits up to EndPosition; a range
	 * with nothing after the start index returns true, since the loop never runs.
	 */
	private boolean IsNumber(final char[] CharArrays, final int StartPosition,
		final int EndPosition){
		int Position = StartPosition;
		char Char = CharArrays[Position];
		
		//第一个字符可以是符号
		if(Char < '0'){
			if(Char != '-' && Char != '+')
				return false;
			Position++;
		}
		
		for(; Position <= EndPosition; Position++){
			Char = CharArrays[Position];
			if(Char < '0' || Char > '9')
				return false;
		}
		return true;
	}
	
	/**
	 * Any first character below '0' is skipped as a sign, and only '-' makes the result negative;
	 * later non-digit characters are ignored, so 1,5 reads as 15.
	 */
	private int ParseNumber(final char[] CharArrays, final int StartPosition,
		final int EndPosition){
		int
		Position = StartPosition,
		Digit,
		Result = 0;
		
		boolean Negative = false;
		
		char Char = CharArrays[Position];
		
		//第一个字符为符号时跳过
		if(Char < '0'){
			if(Char == '-')
				Negative = true;
			Position++;
		}

		while(Position <= EndPosition){
			Char = CharArrays[Position];

			if('0' <= Char && Char <= '9'){
				// Digits are summed as a negative number so the most negative int can be read:
				// -500 steps through -5, -50, -500 and is returned as is, while 500 is negated at
				// the end.
				Digit = Char - '0';
				//以负数累加
				Result = Result * 10 - Digit;
			}

			Position++;
		}

		return Negative?Result:-Result;
	}
	
	/**
	 * Compares Prefix with Source from Offset on, returning false when Offset is negative or too
	 * few characters remain; the match is case-sensitive.
	 */
	private boolean StartsWith(final char[] Source,final int Offset,final char[] Prefix){
		int SourceOffset = Offset;
		
		int PrefixOffset = 0;
		
		int PrefixCount = Prefix.length;
		
		if ((SourceOffset < 0) || (SourceOffset > Source.length - PrefixCount)) {
            return false;
        }
		
		while (--PrefixCount >= 0) {
            if (Source[SourceOffset++] != Prefix[PrefixOffset++]) {
                return false;
            }
        }
        return true;
	}
	
	/**
	 * Returns the first index of Symbol at or after StartPosition, or StartPosition itself when
	 * there is none, so a hit at StartPosition looks the same as a miss.
	 */
	private int GetSymbolPosition(final char[] CharArrays, final int StartPosition, final char Symbol){
		char Char;
		
		for(int Position = StartPosition; Position < CharArrays.length; Position++){
			Char = CharArrays[Position];
			if(Symbol == Char){
				return Position;
			}
		}
		return StartPosition;
	}
	
	/**
	 * Checks the whole array: false if a Close comes before any Open, and true only when there was
	 * at least one Open and the totals match. [a][b] passes; ][ and [[a] do not.
	 */
	private boolean HasOpenAndCloseSymbol(final char[] CharArrays, final char Open, final char Close){
		int
		Position,
		
		//统计左符号
		Count = 0;
		
		boolean Bool = false;
		char Char;
		
		for(Position = 0; Position < CharArrays.length; Position++){
			Char = CharArrays[Position];
			
			if(Open == Char){
				Count++;
				Bool = true;
			}
			else if(Close == Char){
				if(Bool)
					Count--;
				else return false;
			}
		}

		return Count == 0 && Bool;
	}
	
	/**
	 * Scans from StartPosition only up to the first Close and returns true when exactly one Open
	 * preceded it. [00:01.00]x passes; [[a], ]a and a line with no Close fail.
	 */
	private boolean HasOpenAndCloseSymbolForFirstOne(final char[] CharArrays, final int StartPosition, final char Open, final char Close){
		int
		Position,
		
		//统计左符号
		Count = 0;
		
		boolean Bool = false;
		char Char;
		
		for(Position = StartPosition; Position < CharArrays.length; Position++){
			Char = CharArrays[Position];
			
			if(Open == Char){
				Count++;
				Bool = true;
			}
			else if(Close == Char){
				if(Bool)
					Count--;
				else return false;
				
				// Characters after the first Close are not looked at.
				break;
			}
		}

		return Count == 0 && Bool;
	}
	
}
