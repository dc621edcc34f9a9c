/*
 * Reads metadata items from an MP4/M4A file into an M4ATag by walking its boxes. It checks for
 * "ftyp" at bytes 4–7, skips that box, then descends through moov, udta and meta and decodes each
 * item of the ilst box. ReadM4A returns a three-slot array {success flag, error text, tag}, which
 * the three accessor methods unpack. ReadM4A closes the file before each return, so the stream
 * cannot be reused afterwards. Text items are decoded as UTF-8, and track, disk and genre numbers
 * from big-endian bytes; cover art is kept only when asked for.
 */
package Audio.Metadata;

import Util.IO.BufferedRandomAccessFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class M4AMetadataReader{

	public M4AMetadataReader() {
		super();
	}
	
	/**
	 * Index 0 holds the Boolean success flag and is unboxed here, so the array must come from
	 * ReadM4A.
	 */
	public boolean ReturnResult(Object[] result){
		return (boolean) result[0];
	}
	
	/**
	 * The error text at index 1 is set only when ReadM4A caught an exception while parsing.
	 */
	public String ReturnErrorInfo(Object[] result){
		if(result[1]==null){
			return null;
		}
		return (String) result[1];
	}
	
	/**
	 * ReadM4A always puts an M4ATag at index 2, with no fields filled when reading failed early.
	 */
	public M4ATag GetM4ATag(Object[] result){
		if(result[2]==null){
			return null;
		}
		return (M4ATag) result[2];
	}
	
	
	/**
	 * Bytes 4–7 of an MP4 file hold the first box's type, and the file is accepted only if that
	 * type is "ftyp". At least 8 bytes are needed, so a 7-byte buffer returns false.
	 */
	public static boolean IsM4A(byte[] buffer) {
		if(buffer.length<8){
			return false;
		}else if(buffer[4] == 'f' && buffer[5] == 't' && buffer[6] == 'y' && buffer[7] == 'p') {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Reads a 32-bit big-endian box size at off; bytes 00 00 01 0A give 266, and a set top bit
	 * makes the result negative.
	 */
	private int getSizeOfM4A(byte[] buffer, int off) {
		return ((buffer[off + 0] & 0xff) << 24) | ((buffer[off + 1] & 0xff) << 16) | ((buffer[off + 2] & 0xff) << 8) | (buffer[off + 3] & 0xff);
	}
	
	/**
	 * Takes an item's raw content, whose first 4 bytes are an inner box size, and returns the
	 * payload after a 16-byte header: size and type plus eight more bytes. The length is that size
	 * minus 16, cut to what the buffer holds and never below 0. For example, inner size 25 in a
	 * 25-byte buffer copies 9 bytes starting at index 16.
	 */
	private byte[] GetMetaOfM4A(byte[] buffer, int off) {
		int size = getSizeOfM4A(buffer, off );
		size = size - 8;
		size = size - 8;
		int remaining = buffer.length - off - 8 - 8;
		if (size > remaining) {
			size = remaining;
		}
		if (size < 0) {
			size = 0;
		}
		byte[] metaBytes = new byte[size];
		if (size > 0) {
			System.arraycopy(buffer, off + 8 + 8, metaBytes, 0, size);
		}
		return metaBytes;
	}
	
	/**
	 * Compares each char against a byte of myBuffer cast to char, and returns false when off is
	 * negative or the range would run past the end.
	 */
	private boolean startsWith(byte[] myBuffer, int off, char... chars) {
		int paramLen = chars.length;
		int charsOff = 0;
		if (off < 0 || off > myBuffer.length - paramLen) {
			return false;
		}
		while (--paramLen >= 0) {
			if ((char) myBuffer[off++] != chars[charsOff++]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The stream must sit at the start of the file, since the first 8 bytes are taken as the ftyp
	 * header.
	 */
	public Object[] ReadM4A(BufferedRandomAccessFile musicFileInputStream, boolean ReadPicture) throws IOException{
		boolean IsReadSuccessful=false;
		int HeaderSize=-1;
		String ErrorInfo=null;
		M4ATag m4aTag=new M4ATag();
		byte[] HeaderBytes=new byte[8];
		musicFileInputStream.read(HeaderBytes);
		boolean isM4A=IsM4A(HeaderBytes);
		// A file that is not M4A is closed and reported as failed with no error text.
		if(!isM4A){
			musicFileInputStream.close();
		}else{
			try{
				boolean IsLastBox=false;
				boolean IsLargeSize = false;
				int ContentSize=0;
				// In MP4, size 1 means a 64-bit size follows the header and size 0 means the box
				// runs to the end of the file.
				HeaderSize=getSizeOfM4A(HeaderBytes, 0);
				if(HeaderSize == 1){
					IsLargeSize = true;
				}
				if (IsLargeSize || HeaderSize==0) { // 64-bit box sizes and boxes extending to end of file are not supported
					IsReadSuccessful=false;
					musicFileInputStream.close();
					Object[] resultTupleArry=new Object[] { IsReadSuccessful,ErrorInfo,m4aTag};
					return resultTupleArry;
				}else {
					//skip the Ftyp box content
					ContentSize = HeaderSize - 8;//4 Size 4 Type
					// A size below 8 cannot cover its own header, so nothing is skipped for it.
					if(ContentSize<0){
						ContentSize=0;
					}
					musicFileInputStream.skipBytes(ContentSize);
					//read the following boxes
					while(musicFileInputStream!=null && musicFileInputStream.available()>0){
						musicFileInputStream.read(HeaderBytes);
						HeaderSize=getSizeOfM4A(HeaderBytes, 0);
						IsLastBox=false;
						// Size 0 marks a box that extends to the end of the file.
						if(HeaderSize==0){
							IsLastBox=true;
						}
						ContentSize = HeaderSize - 8;//4 Size 4 Type
						if(ContentSize<0){
							ContentSize=0;
						}
						String BoxType=new String(HeaderBytes,4,4);
						switch(BoxType){
						case "moov":{
							// descend into the moov box: its children are read by this loop
							continue;
						}
						case "udta":{
							// Labelled so that the default case of the meta handler can jump
							// straight to the next udta child.
							udtaBoxLoop:
							while(musicFileInputStream!=null && musicFileInputStream.available()>0){
								musicFileInputStream.read(HeaderBytes);
								HeaderSize=getSizeOfM4A(HeaderBytes, 0);
								IsLastBox=false;
								if(HeaderSize==0){
									IsLastBox=true;
								}
								ContentSize = HeaderSize - 8;//4 Size 4 Type
								if(ContentSize<0){
									ContentSize=0;
								}
								BoxType=new String(HeaderBytes,4,4);
								switch(BoxType){
								case "meta":{
									// meta carries 4 extra bytes (version and flags) before its
									// children; skipping them puts the next read on a child
									// header.
									musicFileInputStream.skipBytes(4);
									while(musicFileInputStream!=null && musicFileInputStream.available()>0){
										musicFileInputStream.read(HeaderBytes);
										HeaderSize=getSizeOfM4A(HeaderBytes, 0);
										IsLastBox=false;
										if(HeaderSize==0){
											IsLastBox=true;
										}
										ContentSize = HeaderSize - 8;//4 Size 4 Type
										if(ContentSize<0){
											ContentSize=0;
										}
										BoxType=new String(HeaderBytes,4,4);
										switch(BoxType){
										case "ilst":{
											// Each ilst child is one metadata item, whose content
											// is read whole and then unwrapped with GetMetaOfM4A.
											while(musicFileInputStream!=null && musicFileInputStream.available()>0){
												musicFileInputStream.read(HeaderBytes);
												HeaderSize=getSizeOfM4A(HeaderBytes, 0);
												IsLastBox=false;
												if(HeaderSize==0){
													IsLastBox=true;
												}
												ContentSize = HeaderSize - 8;//4 Size 4 Type
												if(ContentSize<0){
													ContentSize=0;
												}
												// The clamp keeps a buffer from asking for more than
												// the file holds, so a declared 500-byte item with
												// 120 bytes left reads 120.
												if(ContentSize>musicFileInputStream.available()){
													ContentSize=(int) musicFileInputStream.available();
												}
												// An item with no content is passed over, and the
												// next header is read straight away.
												if (ContentSize==0) {
													continue;
												}
												boolean isTAgBox=false;
												int HeaderOffsetInByte=4;//4 byte
												// Items whose type starts with byte 0xA9 are matched
												// by the three chars after it; all others are
												// matched by the full four-char type.
												if (HeaderBytes[HeaderOffsetInByte] == (byte) 0xA9) {
													isTAgBox=true;
												}else if(!isTAgBox){
													BoxType=new String(HeaderBytes,4,4);
													if("gnre".equals(BoxType)){
														byte[] GenreBytes=new byte[ContentSize];
														musicFileInputStream.read(GenreBytes);
														GenreBytes=GetMetaOfM4A(GenreBytes, 0);
														if (GenreBytes.length == 2) {
															// A two-byte big-endian genre code, where 00 11
															// gives 17, is passed to M4ATag.GetGenreTypeInM4A,
															// and only when the payload is exactly 2 bytes.
															int genreType =((GenreBytes[0] & 0xff) << 8) | (GenreBytes[1] & 0xff);
															m4aTag.Genre=M4ATag.GetGenreTypeInM4A(genreType);
														}
													}else if("disk".equals(BoxType)){
														byte[] DiskBytes=new byte[ContentSize];
														musicFileInputStream.read(DiskBytes);
														DiskBytes=GetMetaOfM4A(DiskBytes, 0);
														// The disk and track numbers are binary: a 16-bit big-endian
														// number after two reserved bytes.
														if (DiskBytes.length >= 4) {
															m4aTag.Disk=String.valueOf(((DiskBytes[2] & 0xff) << 8) | (DiskBytes[3] & 0xff));
														}
													}else if("trkn".equals(BoxType)){
														byte[] TrackBytes=new byte[ContentSize];
														musicFileInputStream.read(TrackBytes);
														TrackBytes=GetMetaOfM4A(TrackBytes, 0);
														// A payload of 00 00 00 07 00 0C gives Track "7";
														// bytes after index 3 are ignored.
														if (TrackBytes.length >= 4) {
															m4aTag.Track=String.valueOf(((TrackBytes[2] & 0xff) << 8) | (TrackBytes[3] & 0xff));
														}
													}else if("aART".equals(BoxType)){
														byte[] AlbumArtistBytes=new byte[ContentSize];
														musicFileInputStream.read(AlbumArtistBytes);
														AlbumArtistBytes=GetMetaOfM4A(AlbumArtistBytes, 0);
														m4aTag.AlbumArtist=new String(AlbumArtistBytes, StandardCharsets.UTF_8);
													}else if("desc".equals(BoxType)){
														byte[] DescriptionBytes=new byte[ContentSize];
														musicFileInputStream.read(DescriptionBytes);
														DescriptionBytes=GetMetaOfM4A(DescriptionBytes, 0);
														m4aTag.Description=new String(DescriptionBytes, StandardCharsets.UTF_8);
													}else if("cprt".equals(BoxType)){
														byte[] CopyrightBytes=new byte[ContentSize];
														musicFileInputStream.read(CopyrightBytes);
														CopyrightBytes=GetMetaOfM4A(CopyrightBytes, 0);
														m4aTag.Copyright=new String(CopyrightBytes, StandardCharsets.UTF_8);
													}else if("ldes".equals(BoxType)){
														byte[] LongDescriptionBytes=new byte[ContentSize];
														musicFileInputStream.read(LongDescriptionBytes);
														LongDescriptionBytes=GetMetaOfM4A(LongDescriptionBytes, 0);
														m4aTag.LongDescription=new String(LongDescriptionBytes, StandardCharsets.UTF_8);
													}else if("covr".equals(BoxType)){
														// Cover bytes are read even when ReadPicture is
														// false so that the stream moves past the item.
														byte[] CoverBytes=new byte[ContentSize];
														musicFileInputStream.read(CoverBytes);
														CoverBytes=GetMetaOfM4A(CoverBytes, 0);
														if(ReadPicture){
															m4aTag.PictureBytes=CoverBytes;
														}
													}else{
														// Unknown items are skipped by their clamped size,
														// and continue goes straight to the next header.
														musicFileInputStream.skipBytes(ContentSize);
														continue;
													}
												}
												if(isTAgBox){
													// Offset 5 is the char after the 0xA9 byte, so
													// header type bytes A9 6E 61 6D match 'n','a','m'.
													if (startsWith(HeaderBytes,HeaderOffsetInByte+1, 'n', 'a', 'm')) {
														byte[] NameBytes=new byte[ContentSize];
														musicFileInputStream.read(NameBytes);
														NameBytes=GetMetaOfM4A(NameBytes, 0);
														m4aTag.Name=new String(NameBytes, StandardCharsets.UTF_8);
													}else if (startsWith(HeaderBytes,HeaderOffsetInByte+1, 'A', 'R', 'T')) {
														byte[] ArtistBytes=new byte[ContentSize];
														musicFileInputStream.read(ArtistBytes);
														ArtistBytes=GetMetaOfM4A(ArtistBytes, 0);
														m4aTag.Artist=new String(ArtistBytes, StandardCharsets.UTF_8);
													}else if (startsWith(HeaderBytes,HeaderOffsetInByte+1, 'a', 'l', 'b')) {
														byte[] AlbumBytes=new byte[ContentSize];
														musicFileInputStream.read(AlbumBytes);
														AlbumBytes=GetMetaOfM4A(AlbumBytes, 0);
														m4aTag.Album=new String(AlbumBytes, StandardCharsets.UTF_8);
													}else if (startsWith(HeaderBytes,HeaderOffsetInByte+1, 'd', 'a', 'y')) {
														byte[] DateBytes=new byte[ContentSize];
														musicFileInputStream.read(DateBytes);
														DateBytes=GetMetaOfM4A(DateBytes, 0);
														m4aTag.Date=new String(DateBytes, StandardCharsets.UTF_8);
													}else if (startsWith(HeaderBytes,HeaderOffsetInByte+1, 'c', 'm', 't')) {
														byte[] CommentBytes=new byte[ContentSize];
														musicFileInputStream.read(CommentBytes);
														CommentBytes=GetMetaOfM4A(CommentBytes, 0);
														m4aTag.Comment=new String(CommentBytes, StandardCharsets.UTF_8);
													}else if (startsWith(HeaderBytes,HeaderOffsetInByte+1, 't', 'o', 'o')) {
														byte[] EncoderBytes=new byte[ContentSize];
														musicFileInputStream.read(EncoderBytes);
														EncoderBytes=GetMetaOfM4A(EncoderBytes, 0);
														m4aTag.Encoder=new String(EncoderBytes, StandardCharsets.UTF_8);
													}else if (startsWith(HeaderBytes,HeaderOffsetInByte+1, 'g', 'e', 'n')) {
														byte[] GenreBytes=new byte[ContentSize];
														musicFileInputStream.read(GenreBytes);
														GenreBytes=GetMetaOfM4A(GenreBytes, 0);
														m4aTag.Genre=new String(GenreBytes, StandardCharsets.UTF_8);
													}else if (startsWith(HeaderBytes,HeaderOffsetInByte+1, 'l', 'y', 'r')) {
														byte[] LyricsBytes=new byte[ContentSize];
														musicFileInputStream.read(LyricsBytes);
														LyricsBytes=GetMetaOfM4A(LyricsBytes, 0);
														m4aTag.Lyrics=new String(LyricsBytes, StandardCharsets.UTF_8);
													}else if (startsWith(HeaderBytes,HeaderOffsetInByte+1, 'w', 'r', 't')) {
														byte[] WriteBytes=new byte[ContentSize];
														musicFileInputStream.read(WriteBytes);
														WriteBytes=GetMetaOfM4A(WriteBytes, 0);
														m4aTag.Write=new String(WriteBytes, StandardCharsets.UTF_8);
													}else{
														musicFileInputStream.skipBytes(ContentSize);
														continue;
													}
												}
												if(IsLastBox){
													break;
												}
											}
											// Leaves the meta switch, and the IsLastBox check
											// below decides whether the meta loop goes on.
											break;
										}
										default:{
											// A size-0 child of meta ends the walk of meta, and
											// control resumes the udta loop without skipping
											// anything.
											if(IsLastBox){
												continue udtaBoxLoop;
											}
											// Children of meta other than ilst are skipped by
											// their content size.
											musicFileInputStream.skipBytes(ContentSize);
											break;
										}
										}//end Tag Box Type
										if(IsLastBox){
											break;
										}
									//end Tag loop
									}
									break;
								}
								default:{
									// A size-0 child of udta stops the udta loop outright.
									if(IsLastBox){
										break udtaBoxLoop;
									}
									musicFileInputStream.skipBytes(ContentSize);
									break;
								}
								}//end Box Type
								if(IsLastBox){
									break;
								}
							// end reading udta box
							}
							// Leaves the outer switch, and the outer loop goes on unless the last
							// header read had size 0.
							break;
						}
						default:{
							if(IsLastBox){
								break;
							}
							// Boxes other than moov and udta, such as mdat, are skipped by their
							// content size.
							musicFileInputStream.skipBytes(ContentSize);
							break;
						}
						}//end Box Type
						if(IsLastBox){
							break;
						}
					//end reading all Boxes
					}
					// Success means the walk ended without an exception, even if no item was
					// found.
					IsReadSuccessful=true;
					if(musicFileInputStream!=null){
						musicFileInputStream.close();
					}
				}
			}catch (Exception e) {
				IsReadSuccessful=false;
				// HeaderSize is the last size read, so it points at the box being parsed when the
				// error occurred.
				ErrorInfo="ReadM4A() HeaderSize："+HeaderSize+'\n'+"ReadM4A() ERROR："+e.toString();
				if(musicFileInputStream!=null){
					musicFileInputStream.close();
				}
			}
		}
		Object[] resultTupleArry=new Object[] { IsReadSuccessful,ErrorInfo,m4aTag};
		return resultTupleArry;
	}
}
