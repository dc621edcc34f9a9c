/*
 * Recognises an APE tag by an 8-byte signature and walks its header and items from a
 * FileInputStream. ReadAPETAGEX reads the signature, four little-endian 32-bit header fields and 8
 * reserved bytes. For each item it then reads a value size, item flags, a NUL-terminated key and
 * the value bytes, decoding the value as UTF-8. The stream is closed in every outcome, and the
 * returned array holds only the success flag and a null, which ReturnResult reads back.
 */
package Audio.Metadata;

import java.io.FileInputStream;
import java.io.IOException;

public class APEMetadataReader
{
	/**
	 * 返回读取结果
	 *
	 * @param Results
	 * @return
	 */
	public boolean ReturnResult (Object[] Results)
	{
		return (boolean) Results[0];
	}

	/**
	 * 判断是否为APE标签
	 *
	 * @param sHeaderSize
	 * @return
	 */
	public static boolean IsAPETAGEX (byte[] sHeaderSize)
	{
		// Matches eight fixed bytes at offsets 0 to 7; shorter input is rejected.
		if (sHeaderSize.length < 8) {
			return false;
		}

		if (sHeaderSize[0] == 0x41 && sHeaderSize[1] == 0x50 && sHeaderSize[2] == 0x45 && sHeaderSize[3] == 0x54
		    && sHeaderSize[4] == 0x41 && sHeaderSize[5] == 0x47 && sHeaderSize[6] == 0x45 && sHeaderSize[7] == 0x58) {
			return true;
		}

		return false;
	}

	/**
	 * 读取文件头的文件大小
	 *
	 * @param sHeaderSize
	 * @param numBytes
	 * @param srcIndex
	 * @return
	 */
	private long getSizeOfAPETAGEX (byte[] sHeaderSize, int numBytes, int srcIndex)
	{
		// The first byte is least significant, e.g. {0x2C, 1, 0, 0} gives 300. srcIndex is clamped,
		// and bytes past the array end are ignored.
		long size = 0;

		if (srcIndex > sHeaderSize.length) {
			srcIndex = (sHeaderSize.length - 1);
		} else if (srcIndex < 0) {
			srcIndex = 0;
		}

		int maxIndex = numBytes + srcIndex;
		int maxNum = numBytes * 8 - 8;

		if (maxNum < 0) {
			maxNum = 0;
		}

		for ( int i = srcIndex; i < maxIndex && i < sHeaderSize.length; i++ ) {
			// Widening to long before the shift keeps a high byte from turning negative, so the
			// four bytes {0,0,0,0x80} give 2147483648; the callers' int cast then makes that value
			// negative.
			long sig = ((long) (sHeaderSize[i] & 0xff)) << ((i - srcIndex) * 8);
			size |= sig;
		}

		return size;
	}

	/**
	 * 读取APETAGEX标签
	 *
	 * @param MusicFileInputStream
	 * @param ReadPicture			是否读取封面
	 * @return
	 */
	public Object[] ReadAPETAGEX (FileInputStream MusicFileInputStream, boolean ReadPicture)
	    throws IOException {
		//	Result
		boolean IsReadSuccessful = false;
		//	Header Size
		int HeaderSize = 8;
		byte[] sHeaderSize = new byte[HeaderSize];
		MusicFileInputStream.read(sHeaderSize);

		// A signature mismatch closes the stream and returns false without reading further.
		if (!IsAPETAGEX(sHeaderSize)) {
			MusicFileInputStream.close();
		} else {
			try {
				//	获取Version
				int dDataSize = 4;
				byte[] sDataSize = new byte[dDataSize];
				MusicFileInputStream.read(sDataSize);
				// Version, ItemSize, ItemCount and Flags are each 4 bytes; with the signature and
				// the 8 reserved bytes the header totals 32 bytes.
				int Version = (int) getSizeOfAPETAGEX(sDataSize, 4, 0);

				//	获取ItemSize
				sDataSize = new byte[dDataSize];
				MusicFileInputStream.read(sDataSize);
				int ItemSize = (int) getSizeOfAPETAGEX(sDataSize, 4, 0);

				//	获取ItemCount
				sDataSize = new byte[dDataSize];
				MusicFileInputStream.read(sDataSize);
				int ItemCount = (int) getSizeOfAPETAGEX(sDataSize, 4, 0);

				//	获取Flags
				sDataSize = new byte[dDataSize];
				MusicFileInputStream.read(sDataSize);
				int Flags = (int) getSizeOfAPETAGEX(sDataSize, 4, 0);

				//	跳过Reserved
				sDataSize = new byte[8];
				MusicFileInputStream.read(sDataSize);

				//	获取Header
				for ( int i = 0; i < ItemCount && (MusicFileInputStream != null && MusicFileInputStream.available() > 0); i++ ) {

					//	获取ValueSize
					dDataSize = 4;
					// ItemCount and available() together bound the loop, so a count larger than
					// the data holds stops at the end of the stream.
					sDataSize = new byte[dDataSize];
					MusicFileInputStream.read(sDataSize);
					int ValueSize = (int) getSizeOfAPETAGEX(sDataSize, 4, 0);

					// A size of 2^31 or more becomes negative after the int cast and is rejected
					// here, and the catch below turns this into a failed read.
					if (ValueSize < 0) {
						throw new IOException("Invalid APE item value size: " + ValueSize);
					}

					//	获取ItemFlags
					sDataSize = new byte[4];
					MusicFileInputStream.read(sDataSize);

					StringBuffer Header = new StringBuffer();

					// Key bytes are read one at a time and mapped to chars 0 to 255 until a NUL; a
					// byte read when nothing remains ends the key without being appended.
					while (true) {
						dDataSize = 1;
						sDataSize = new byte[dDataSize];
						MusicFileInputStream.read(sDataSize);

						if (sDataSize[0] == '\0' || MusicFileInputStream.available() <= 0) {
							break;
						}

						Header.append((char) (sDataSize[0] & 0xff));
					}

					String _Header = Header.toString();

					// The value size is clamped to the bytes still available, so a corrupt size
					// cannot force an allocation past the end of the data.
					ValueSize = Math.min(ValueSize, Math.max(MusicFileInputStream.available(), 0));
					sDataSize = new byte[ValueSize];
					MusicFileInputStream.read(sDataSize);

					String Value = new String(sDataSize, "UTF-8");

				}
				//	ReadDone, return
				IsReadSuccessful = true;

				if (MusicFileInputStream != null) {
					MusicFileInputStream.close();
				}
			} catch (Exception e) {
				//	ReadDone, return
				IsReadSuccessful = false;

				if (MusicFileInputStream != null) {
					MusicFileInputStream.close();
				}
			}
		}

		// Index 1 is always null; ReturnResult reads only index 0.
		return new Object[]{IsReadSuccessful, null};
	}
}
