/*
 * Reads the chunk headers of an AIFF audio file from a BufferedRandomAccessFile. It fills the
 * caller's AudioFormat with channel count, sample size, sample rate, a format code, the audio data
 * offset and size, a bit rate and a duration, and it builds an ID3Tag. ReadAIFF checks the 12-byte
 * header with _IsAIFF and then walks the chunks in file order. COMM supplies the format fields,
 * SSND the data position, NAME, AUTH and ANNO supply text, and an ID3 chunk is handed to
 * ID3v2MetadataReader. The result is an Object array of success flag, error text and tag, which
 * ReturnResult, ReturnErrorInfo and GetID3Tag unpack by index. The bit rate is set only when COMM
 * comes before SSND, because it needs COMM's frame count and sample rate.
 */
package Audio.Metadata;

import Audio.AudioFormat;
import Audio.ByteUtils;
import Audio.Utils.CompareHelper;

import Util.IO.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class AIFFMetadataReader
{
	/**
	 * Four-character chunk ids, compared against the first four bytes of each chunk header in
	 * ReadAIFF.
	 */
	public final static String	COMM	= "COMM";	                   //Common chunk
	public final static String	SSND	= "SSND";	                   //Sound data chunk
	public final static String	NAME	= "NAME";	                   //Sound title
	public final static String	AUTH	= "AUTH";	                   //Author
	public final static String	_COPYRIGHT	= "(c) ";	               //Copyright notice
	public final static String	ANNO	= "ANNO";	                   //Annotation
	public final static String	ID3	= "ID3 ";
	public final static String	id3	= "id3 ";
	/**
	 * Compression type ids, matched just after the fixed fields of a longer COMM chunk; lower and
	 * upper case spellings are listed separately and each one is tested on its own.
	 */
	public final static String	NONE	= "NONE";                      //无压缩
	public final static String	fl32	= "fl32";	                   //浮点数IEEE，32位浮点格式
	public final static String	FL32	= "FL32";
	public final static String	fl64	= "fl64";	                   //浮点数IEEE，64位浮点格式
	public final static String	FL64	= "FL64";
	public final static String	ulaw	= "ulaw";
	public final static String	alaw	= "alaw";

	/**
	 * 返回读取结果
	 *
	 * @param	Results
	 * @return
	 */
	public boolean ReturnResult (Object[] Results)
	{
		// ReadAIFF results hold the boxed success flag at index 0, error text at index 1 and the
		// tag at index 2; these accessors cast those slots.
		return (Boolean) Results[0];
	}

	/**
	 * 返回错误信息
	 *
	 * @param	Results
	 * @return
	 */
	public String ReturnErrorInfo (Object[] Results)
	{
		if (Results[1] == null) {
			return null;
		}

		return (String) Results[1];
	}

	/**
	 * 获取ID3V2元数据
	 *
	 * @param	Results
	 * @return
	 */
	public ID3Tag GetID3Tag (Object[] Results)
	{
		if (Results[2] == null) {
			return null;
		}
		
		return (ID3Tag) Results[2];
	}

	/**
	 * 判断是否为AIFF文件
	 *
	 * @param	sHeaderSize
	 * @return
	 */
	public static boolean IsAIFF (byte[] sHeaderSize)
	{
		// Needs at least 10 bytes and checks four fixed bytes at offsets 0 to 3 and two at offsets
		// 8 and 9, ignoring the size field at 4 to 7.
		if (sHeaderSize.length < 10)
		{
			return false;
		}

		if (sHeaderSize[0] == 0x46 && sHeaderSize[1] == 0x4F && sHeaderSize[2] == 0x52 && sHeaderSize[3] == 0x4D && sHeaderSize[8] == 0x41 && sHeaderSize[9] == 0x49)
		{
			return true;
		}

		return false;
	}

	/**
	 * 判断是否为AIFF文件
	 *
	 * @param	sHeaderSize
	 * @return
	 */
	public static boolean _IsAIFF (byte[] sHeaderSize)
	{
		// Stricter than IsAIFF: it requires 12 bytes, also checks offset 10 and accepts either of
		// two values at offset 11; ReadAIFF uses this variant.
		if (sHeaderSize.length < 12)
		{
			return false;
		}

		if (sHeaderSize[0] == 0x46 && sHeaderSize[1] == 0x4F && sHeaderSize[2] == 0x52 && sHeaderSize[3] == 0x4D && sHeaderSize[8] == 0x41 && sHeaderSize[9] == 0x49 && sHeaderSize[10] == 0x46 && (sHeaderSize[11] == 0x46 || sHeaderSize[11] == 0x43))
		{
			return true;
		}

		return false;
	}

	/**
	 * 读取文件头的文件大小
	 *
	 * @param	sHeaderSize
	 * @param	srcIndex
	 * @param	numBytes
	 * @return
	 */
	private long GetSize (byte[] sHeaderSize, int srcIndex, int numBytes)
	{
		// Reads numBytes bytes from srcIndex as one number through ByteUtils.toNumber with its
		// flag set to true; ReadAIFF uses it for every header count and size.
		return ByteUtils.toNumber(sHeaderSize, srcIndex, numBytes, true);
	}

	/**
	 * 80位float
	 *
	 * @param	data
	 * @param	litteEndian
	 * @return
	 */
	private double _toFloat80 (byte[] data, boolean litteEndian)
	{
		if (data != null && data.length >= 10)
		{
			// When litteEndian is set the ten bytes are reversed in place, so the caller's array
			// is modified; afterwards byte 0 is the most significant.
			if (litteEndian)
			{
				byte tmp = data[0];
				data[0] = data[9];
				data[9] = tmp;

				tmp = data[1];
				data[1] = data[8];
				data[8] = tmp;

				tmp = data[2];
				data[2] = data[7];
				data[7] = tmp;

				tmp = data[3];
				data[3] = data[6];
				data[6] = tmp;

				tmp = data[4];
				data[4] = data[5];
				data[5] = tmp;
			}

			// Layout after any swap: the top bit of byte 0 is the sign, the other 15 bits of bytes
			// 0 and 1 are the biased exponent, and bytes 2 to 9 are a 64-bit mantissa.
			int raw_sign = (data[0] & 0x80) != 0 ? 1 : 0;
			int raw_exponent       = ((data[0] & 0x7f) << 8) | (data[1] << 0);
			long raw_mantissa      =
				((data[2] & 0xFF) << 56) |
					((data[3] & 0xFF) << 48) |
					((data[4] & 0xFF) << 40) |
					((data[5] & 0xFF) << 32) |
					((data[6] & 0xFF) << 24) |
					((data[7] & 0xFF) << 16) |
					((data[8] & 0xFF) << 8) |
					((data[9] & 0xFF) << 0);

			double outsign = (raw_sign != 0) ? -1.0 : 1.0;
			double outexponent;
			double outmantissa;

			// An all-zero exponent and mantissa gives a signed zero.
			if ((raw_exponent == 0) && (raw_mantissa == 0))
			{
				outexponent = 0;
				outmantissa = 0;
			}
			else if (raw_exponent == 0x7fff)
			{
				// An exponent of all ones (infinity or NaN in the 80-bit extended format) is
				// reported as 0.
				return 0;
			}
			else
			{
				// The mantissa is taken as an integer, so 63 is subtracted on top of the 16383
				// bias; for example, exponent 0x400E gives 16398 - 16383 - 63 = -48.
				outexponent = (double) (raw_exponent - 16383 - 63);
				outmantissa = (double) raw_mantissa;
			}

			return outsign * outmantissa * Math.pow(2.0, outexponent);
		}

		// Null, or an array shorter than 10 bytes, gives 0.
		return 0;
	}

	/**
	 * 读取AIFF文件头
	 *
	 * @param	inputStream
	 * @param	ReadPicture		是否读取封面
	 * @return
	 * @throws IOException
	 */
	 public Object[] ReadAIFF (BufferedRandomAccessFile inputStream, boolean ReadPicture, AudioFormat MusicFormatInfo) throws IOException
	 {
		 // The result slots start as failure with no error text and no tag; a header mismatch
		 // returns them unchanged after closing the stream.
		 boolean IsReadSuccessful = false;
		 long Pointer = 0;
		 String ErrorInfo = null;
		 ID3Tag ID3Tag = null;
		 
		 int IFFChunkBytesSize = 12;
		 byte[] IFFChunkBytes = new byte[IFFChunkBytesSize];
		 // Pointer sums the bytes read or skipped from the stream's start position; the SSND
		 // branch turns it into the audio data offset.
		 Pointer += inputStream.read(IFFChunkBytes);

		 if (!_IsAIFF(IFFChunkBytes))
		 {
			 inputStream.close();
		 }
		 else
		 {
			 try
			 {
				 // FileFormat 5 and EndianOrder 4096 are set for every accepted file; only the
				 // alaw and ulaw cases change EndianOrder to 1, and 4096 is what the TSSE text
				 // reports as big-endian.
				 MusicFormatInfo.FileFormat = 5;
				 MusicFormatInfo.EndianOrder = 4096;		   //大端

				 String Name = null;
				 String Author = null;
				 String Annotation = null;
				 String CompressionName = null;
				 int FramesCount = 0;

				 int FORMSize = (int) GetSize(IFFChunkBytes, 4, 4);		   //FORM块大小
				 if (FORMSize % 2 != 0)
				 {
					 FORMSize+=1;
				 }

				 long MaxSize;
				 int round = 4;
				 byte[] ChunkHeaderSize = new byte[8];

				 // Each pass reads one 8-byte chunk header (a 4-byte id and a 4-byte size) and
				 // then consumes the chunk body, so the next read starts at the next header.
				 while (true)
				 {
					 if ((MaxSize = inputStream.available()) > 0)
					 {
						 Pointer += inputStream.read(ChunkHeaderSize);
						 // The size sits at header bytes 4 to 7; round serves as both the offset
						 // and the byte count.
						 int ChunkSize = (int) ByteUtils.toNumber(ChunkHeaderSize, round, round, true);
						 // Chunk bodies are padded to an even length, so an odd size is rounded up
						 // (17 becomes 18) and the pad byte is consumed with the body.
						 ChunkSize += (ChunkSize % 2);
						 char FirstChar = (char) (ChunkHeaderSize[0] & 0xff);

						 // The walk ends when a chunk claims more bytes than remain or its id
						 // starts with a space or control character, so trailing junk or a
						 // truncated file ends the walk.
						 if (ChunkSize <= MaxSize && FirstChar > 32)
						 {
							 if (CompareHelper.compare_Length_4(ChunkHeaderSize, COMM, 0))//COMM
							 {
								 // Fewer than 18 bytes cannot hold the fixed fields, so the chunk
								 // is skipped and the format fields keep their earlier values.
								 if (ChunkSize < 18)
								 {
									 Pointer += inputStream.skipBytes(ChunkSize);
									 continue;
								 }

								 byte[] ChunkBytes = new byte[ChunkSize];
								 Pointer += inputStream.read(ChunkBytes);

								 int IndexCount = 0;
								 // The fixed fields come in this order: a 2-byte channel count, a
								 // 4-byte frame count, a 2-byte sample size in bits and a 10-byte
								 // 80-bit float sample rate.
								 MusicFormatInfo.ChannelNum = (int) GetSize(ChunkBytes, IndexCount, 2);
								 IndexCount += 2;

								 FramesCount = (int) GetSize(ChunkBytes, IndexCount, 4);
								 IndexCount += 4;

								 MusicFormatInfo.BitPerSample = (int) GetSize(ChunkBytes, IndexCount, 2);
								 IndexCount += 2;

								 byte[] bSampleRate = new byte[10];
								 System.arraycopy(ChunkBytes, IndexCount, bSampleRate, 0, bSampleRate.length);
								 double rate = ByteUtils.toFloat80(bSampleRate, false);
								 // Rounded to the nearest integer, so 44099.6 becomes 44100.
								 MusicFormatInfo.SampleRate = (int) (rate + 0.5);

								 IndexCount += 10;

								 // Exactly 18 bytes means no compression type follows, so the data
								 // gets format code 1, the same as NONE.
								 if (ChunkSize == 18)
								 {
									 MusicFormatInfo.AudioFormat = 1;
								 }
								 else
								 {
									 // Type ids map to codes as follows: NONE gives 1, any float
									 // id gives 3, alaw gives 6, ulaw gives 7 and any other id
									 // gives -1; the alaw and ulaw cases also set EndianOrder to
									 // 1.
									 boolean IsNONE = CompareHelper.compare_Length_4(ChunkBytes, NONE, IndexCount);

									 if (IsNONE)
									 {
										 MusicFormatInfo.AudioFormat = 1;
									 }
									 else
									 {
										 if (CompareHelper.compare_Length_4(ChunkBytes, fl32, IndexCount) || CompareHelper.compare_Length_4(ChunkBytes, FL32, IndexCount) || CompareHelper.compare_Length_4(ChunkBytes, fl64, IndexCount) || CompareHelper.compare_Length_4(ChunkBytes, FL64, IndexCount))
										 {
											 MusicFormatInfo.AudioFormat = 3;
										 }
										 else
										 {
											 if (CompareHelper.compare_Length_4(ChunkBytes, alaw, IndexCount))
											 {
												 MusicFormatInfo.AudioFormat = 6;
												 MusicFormatInfo.EndianOrder = 1;
											 }
											 else if (CompareHelper.compare_Length_4(ChunkBytes, ulaw, IndexCount))
											 {
												 MusicFormatInfo.AudioFormat = 7;
												 MusicFormatInfo.EndianOrder = 1;
											 }
											 else
											 {
												 MusicFormatInfo.AudioFormat = -1;
											 }
										 }
									 }

									 IndexCount+=4;
									 try	//不是必须的 可能没有
									 {
										 // After the 4-byte type id come a length byte and the
										 // compression name; the length is clamped to the bytes
										 // left, and any exception here leaves CompressionName
										 // null rather than failing the read.
										 int Size = ChunkBytes[IndexCount] & 0xff;
										 Size = Math.min(Size, ChunkBytes.length - IndexCount);
										 IndexCount+=1;

										 if (Size > 0)
										 {
											 CompressionName = new String(ChunkBytes, IndexCount, Size);
										 }
									 }catch (Exception e){}
								 }
							 }
							 else if (CompareHelper.compare_Length_4(ChunkHeaderSize, SSND, 0))//SSND
							 {
								 // Only the offset and block-size fields are read here; the block
								 // size is ignored and the sample data is skipped further down.
								 byte[] ChunkBytes = new byte[8];
								 Pointer += inputStream.read(ChunkBytes);
								 int IndexCount = 0;
								 int SSNDoffset = (int) GetSize(ChunkBytes, IndexCount, 4);
								 IndexCount += 4;

								 // The data size is the chunk size minus these 8 bytes minus the
								 // offset, so a 1008-byte chunk with offset 0 gives 1000 bytes.
								 int DataSize = ChunkSize;
								 IndexCount+=4;
								 DataSize -= IndexCount;
								 DataSize -= SSNDoffset;

								 // Pointer already counts the 8 field bytes, so the data begins
								 // offset bytes after it.
								 MusicFormatInfo.PointerToAudioDataChunk = Pointer + SSNDoffset;//音频数据开始位置
								 MusicFormatInfo.SizeOfAudioDataChunk = DataSize;               //音频数据大小

								 // Length is in milliseconds, so the stored figure is bits per
								 // millisecond (kbit/s); for example, 176400 bytes over 44100
								 // frames at 44100 Hz is 1411200 / 1000 = 1411.
								 if (FramesCount > 0 && MusicFormatInfo.SampleRate > 0)
								 {
									 double Length = FramesCount * 1000.0 / MusicFormatInfo.SampleRate;
									 int AvgBitRate = (int)((MusicFormatInfo.SizeOfAudioDataChunk * 8.0) / Length + 0.5);
									 MusicFormatInfo.ByteRate = AvgBitRate;
								 }

								 // Skips the rest of the chunk so that the next header read lines
								 // up.
								 inputStream.skipBytes(ChunkSize - ChunkBytes.length);
							 }
							 else if (CompareHelper.compare_Length_4(ChunkHeaderSize, NAME, 0))//NAME
							 {
								 // Text chunks are decoded whole with the platform default
								 // charset, including any pad byte added by the even rounding.
								 byte[] ChunkBytes = new byte[ChunkSize];
								 Pointer += inputStream.read(ChunkBytes);
								 Name = new String(ChunkBytes, 0, ChunkSize);
							 }
							 else if (CompareHelper.compare_Length_4(ChunkHeaderSize, AUTH, 0))//AUTH
							 {
								 byte[] ChunkBytes = new byte[ChunkSize];
								 Pointer += inputStream.read(ChunkBytes);
								 Author = new String(ChunkBytes, 0, ChunkSize);
							 }
							 else if (CompareHelper.compare_Length_4(ChunkHeaderSize, _COPYRIGHT, 0))//(c)
							 {
								 byte[] ChunkBytes = new byte[ChunkSize];
								 Pointer += inputStream.read(ChunkBytes);

								 // A first byte of 0xA9 sends the chunk text to Annotation.
								 if ((char) (ChunkBytes[0] & 0xff) != 0xa9)
								 {
									 String CopyRight = "©" + " " + new String(ChunkBytes, 0, ChunkSize);
								 }
								 else
								 {
									 Annotation = new String(ChunkBytes, 0, ChunkSize);
								 }
							 }
							 else if (CompareHelper.compare_Length_4(ChunkHeaderSize, ANNO, 0))//ANNO
							 {
								 byte[] ChunkBytes = new byte[ChunkSize];
								 Pointer += inputStream.read(ChunkBytes);
								 Annotation = new String(ChunkBytes, 0, ChunkSize);
							 }
							 else if (CompareHelper.compare_Length_4(ChunkHeaderSize, ID3, 0) || CompareHelper.compare_Length_4(ChunkHeaderSize, id3, 0))
							 {
								 // Pointer is advanced by the whole chunk, then
								 // ID3v2MetadataReader reads the tag from the current position;
								 // this runs only when the full chunk is still available, and
								 // ReadPicture is passed through.
								 Pointer += ChunkSize;
								 if (inputStream.available() >= ChunkSize)
								 {
									 ID3v2MetadataReader ID3v2MetadataReader = new ID3v2MetadataReader();
									 Object[] Result = ID3v2MetadataReader.ReadID3V2(inputStream, ReadPicture, false);
									 ID3Tag = ID3v2MetadataReader.GetID3Tag(Result);
								 }
							 }
							 else
							 {
								 // Chunks with unknown ids are skipped by their size.
								 Pointer += inputStream.skipBytes(ChunkSize);
							 }

						 }
						 else
						 {
							 break;
						 }

					 }
					 else
					 {
						 break;
					 }
				 }

				 //	计算时长
				 if (MusicFormatInfo.AudioFormat == 5)
				 {
					 //	每帧65字节，320个采样，8000Hz
					 MusicFormatInfo.DurationUs = MusicFormatInfo.SizeOfAudioDataChunk / 65L * 320L * 1000000L / 8000L;
				 }
				 else
				 {
					 // Otherwise, duration is the data bytes divided by the bytes per second; for
					 // example, 176400 bytes at 2 channels, 44100 Hz and 16 bits (2 bytes) is 1 s,
					 // stored as 1000000 microseconds.
					 int BytesPerSample = MusicFormatInfo.BitPerSample >> 3;

					 if (MusicFormatInfo.AudioFormat == 6 || MusicFormatInfo.AudioFormat == 7)
					 {
						 // alaw and ulaw store one byte per sample, whatever the COMM sample size
						 // says.
						 BytesPerSample = 1;
					 }

					 // If no COMM chunk set the fields, the int product is zero, and the double
					 // division yields infinity or NaN instead of throwing; the long cast turns
					 // these into Long.MAX_VALUE or 0.
					 MusicFormatInfo.DurationUs = (long) ((double) MusicFormatInfo.SizeOfAudioDataChunk / (MusicFormatInfo.ChannelNum * MusicFormatInfo.SampleRate * BytesPerSample) * 1E06 + 0.5);
				 }

				 //	ReadDone, return
				 IsReadSuccessful = true;

				 // The stream is closed here on success, in the catch on failure and in the first
				 // branch on a header mismatch, so callers must not use it afterwards.
				 if (inputStream != null)
				 {
					 inputStream.close();
					 inputStream = null;
				 }

				 // Text chunks fill a new tag only when no ID3 chunk produced one, so an embedded
				 // ID3 tag takes precedence.
				 if (ID3Tag == null)
				 {
					 ID3Tag = new ID3Tag();
					 ID3Tag.TIT2 = Name;
					 ID3Tag.TPE1 = Author;
					 ID3Tag.COMM = Annotation;
				 }

				 // TSSE receives the container name, the byte order and the upper-cased
				 // compression name; for example, a name of "not compressed" gives "AIFF
				 // BIG-ENDIAN NOT COMPRESSED".
				 StringBuilder EncodingFormat = new StringBuilder("AIFF");

				 if (MusicFormatInfo.EndianOrder == 4096)
				 {
					 EncodingFormat.append(" BIG-ENDIAN");
				 }
				 else
				 {
					 EncodingFormat.append(" LITTLE-ENDIAN");
				 }

				 if (CompressionName != null && CompressionName.length() > 0)
				 {
					 EncodingFormat.append(' ');
					 EncodingFormat.append(CompressionName.toUpperCase(Locale.ROOT));
				 }
				 
				 ID3Tag.TSSE = EncodingFormat.toString();
			 }
			 catch (Exception e)
			 {
				 //	ReadDone
				 IsReadSuccessful = false;
				 // Any exception during the walk marks failure and records the 12 header bytes
				 // with the exception text; the tag slot keeps any ID3 tag read before the
				 // failure.
				 ErrorInfo = "ReadRIFF() HeaderSize：" + Arrays.toString(IFFChunkBytes) + "\nReadRIFF() ERROR：" + e.toString();

				 if (inputStream != null)
				 {
					 inputStream.close();
				 }
			 }
		 }

		 // Always three slots, matching the indices the accessors read.
		 return new Object[]{IsReadSuccessful, ErrorInfo, ID3Tag};
	 }
 }
