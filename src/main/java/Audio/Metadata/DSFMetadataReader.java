/*
 * Reads a DSF file's fixed header, fmt chunk and data chunk header in order, copying the format
 * fields into the caller's AudioFormat and DSF objects and locating the audio data. The layout is
 * fixed, so ReadDSF reads each field at its known place instead of searching for chunks. If the
 * header points to a metadata chunk, the stream seeks there and an ID3v2 reader parses the tag.
 * The result is packed into a three-slot array that ReturnResult, ReturnErrorInfo and GetID3Tag
 * read back.
 */
package Audio.Metadata;

import Audio.AudioFormat;
import Audio.ByteUtils;
import Audio.Decode.DSF;

import Util.IO.BufferedRandomAccessFile;

import java.io.IOException;

public class DSFMetadataReader
{
	public boolean ReturnResult(Object[] ObjectArray)
	{
		return (boolean) ObjectArray[0];
	}

	public String ReturnErrorInfo(Object[] ObjectArray)
	{
		if (ObjectArray[1] == null)
		{
			return null;
		}

		return (String) ObjectArray[1];
	}

	public ID3Tag GetID3Tag(Object[] ObjectArray)
	{
		if (ObjectArray[2] == null)
		{
			return null;
		}

		return (ID3Tag) ObjectArray[2];
	}

	/**
	 * True only for the "DSD " chunk ID; a buffer shorter than four bytes gives false.
	 */
	public static boolean IsDSF(byte[] Data)
	{
		return Data.length >= 4 && Data[0] == 'D' && Data[1] == 'S' && Data[2] == 'D' && Data[3] == ' ';
	}

	private long GetSize(byte[] Data, int Offset, int Size)
	{
		// Every field here is decoded with the flag set to false, the opposite of the DSDIFF
		// reader, because DSF stores integers little-endian.
		return ByteUtils.toNumber(Data, Offset, Size, false);
	}

	public Object[] ReadDSF(BufferedRandomAccessFile MusicFileInputStream,boolean GetImageData,AudioFormat AudioFormat,DSF DSF) throws IOException
	{
		ID3Tag ID3Tag=null,DSDChunkID3Tag=null;boolean ReadSuccess = false;String ErrorInfo = null;long ReadIndex = 0L;long Size = 16L;
		// 28 bytes: the "DSD " ID, the 8-byte chunk size, the 8-byte total file size and the
		// 8-byte metadata pointer at offset 20.
		int HeaderSize=(int)(Size + 12L);byte[] Data = new byte[HeaderSize];ReadIndex += MusicFileInputStream.read(Data);
		if (IsDSF(Data))
		{
			try
			{
				if (AudioFormat == null)
				{
					AudioFormat = new AudioFormat();
				}
				AudioFormat.FileFormat = 3;
				AudioFormat.AudioFormat = 436207616;
				AudioFormat.BitPerSample = 1;
				if (DSF == null)
				{
					DSF = new DSF();
				}
				long MetadataChunkPointer = GetSize(Data, 20, 8);
				// The fmt chunk ID and its size are read but not checked; the fields that follow
				// are taken in their fixed order.
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				Size=8L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				long SizeOfThisChunk = GetSize(Data, 0, 8);
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				int FormatVersion = (int) GetSize(Data, 0, 4);
				DSF.FormatVersion = FormatVersion;
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				int FormatID = (int) GetSize(Data, 0, 4);
				DSF.FormatID = FormatID;
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				int ChannelType = (int) GetSize(Data, 0, 4);
				AudioFormat.ChannelType = ChannelType;
				DSF.ChannelType = ChannelType;
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				int ChannelNum = (int) GetSize(Data, 0, 4);
				AudioFormat.ChannelNum = ChannelNum;
				DSF.ChannelNum = ChannelNum;
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				int SamplingFrequency = (int) GetSize(Data, 0, 4);
				AudioFormat.SampleRate = SamplingFrequency;
				DSF.SampleRate = SamplingFrequency;
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				int BitsPerSample = (int) GetSize(Data, 0, 4);
				DSF.BitsPerSample = BitsPerSample;
				// Any other bit depth leaves EndianOrder unchanged.
				if (BitsPerSample == 1)
				{
					AudioFormat.EndianOrder = 1;
				}
				else if (BitsPerSample == 8)
				{
					AudioFormat.EndianOrder = 4096;
				}
				Size=8L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				long SampleCount = GetSize(Data, 0, 8);
				DSF.SampleCount = SampleCount;
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				int BlockSizePerChannel = (int) GetSize(Data, 0, 4);
				DSF.BlockSizePerChannel = BlockSizePerChannel;
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				long Reserved = GetSize(Data, 0, 4);
				// Data chunk ID, then its 8-byte size, which includes the 12-byte chunk header.
				Size=4L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				Size=8L;Data = new byte[(int) Size];ReadIndex += MusicFileInputStream.read(Data);
				// For example, a size of 1012 gives 1000 audio bytes; max keeps a smaller size at
				// 0.
				long DataSize = Math.max(0L, GetSize(Data, 0, 8) - 12L);
				// When every read is complete, ReadIndex is 92 (28 header + 52 fmt + 12 data
				// header), the first audio byte.
				DSF.PointerToAudioDataChunk = ReadIndex;
				DSF.DataSize = DataSize;
				int CountBytes = AudioFormat.SampleRate / 8;
				// Microseconds are bytes / (channels × SampleRate/8), rounded by adding 0.5.
				long Duration = (long) (1000000.0 * ((double) DataSize / (AudioFormat.ChannelNum * CountBytes)) + 0.5);
				AudioFormat.DurationUs = Duration;
				AudioFormat.SizeOfAudioDataChunk = DataSize;
				AudioFormat.PointerToAudioDataChunk = ReadIndex;
				// Set before the optional tag read, so a failure there still turns the result
				// false through the catch.
				ReadSuccess = true;
				// Zero means the file has no metadata chunk.
				if (MetadataChunkPointer != 0L)
				{
					MusicFileInputStream.seek(MetadataChunkPointer);
					ID3v2MetadataReader id3v2MetadataReader = new ID3v2MetadataReader();
					Object[] FileObject = id3v2MetadataReader.ReadID3V2(MusicFileInputStream, GetImageData, false);
					DSDChunkID3Tag = id3v2MetadataReader.GetID3Tag(FileObject);
				}
			}
			catch (Exception exception)
			{
				ReadSuccess = false;
				ErrorInfo = "ReadDSF() HeaderSize：" + HeaderSize + "\nReadDSF() ERROR：" + exception.toString();
			}
			finally
			{
				if (MusicFileInputStream != null)
				{
					MusicFileInputStream.close();
				}
			}
		}
		else
		{
			MusicFileInputStream.close();
		}
		// The metadata-chunk tag is the only tag returned; it is null when the pointer was zero.
		Object[] result = new Object[]{ReadSuccess,ErrorInfo,ID3Tag=DSDChunkID3Tag};return result;
	}
}
