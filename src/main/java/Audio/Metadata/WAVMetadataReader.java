/*
 * Scans a RIFF/WAVE file chunk by chunk after its 12-byte header. It fills the passed AudioFormat
 * from the fmt chunk, records where the data chunk's payload starts and how long it is, and hands
 * ID3 chunks to ID3v2MetadataReader. After the scan it derives the duration in microseconds and
 * closes the stream. It returns an array of success flag, error text and tag, which ReturnResult,
 * ReturnErrorInfo and GetID3Tag unpack by index.
 */
package Audio.Metadata;

import Audio.AudioFormat;
import Audio.ByteUtils;

import Util.IO.BufferedRandomAccessFile;

import java.io.IOException;

public class WAVMetadataReader {
    public boolean ReturnResult(final Object[] results) {
        return (boolean) results[0];
    }

    public String ReturnErrorInfo(final Object[] results) {
        if (results[1] == null)
            return null;
        else
            return (String) results[1];
    }

    public ID3Tag GetID3Tag(final Object[] results) {
        if (results[2] == null)
            return null;
        else
            return (ID3Tag) results[2];
    }

    /**
     * Checks the RIFF tag at offsets 0-3, and only the first two letters of the WAVE form type at
     * offsets 8-9.
     */
    public static boolean IsWAV(final byte[] Bytes) {
        return Bytes.length >= 10 && Bytes[0] == 'R' && Bytes[1] == 'I' && Bytes[2] == 'F' && Bytes[3] == 'F' && Bytes[8] == 'W' && Bytes[9] == 'A';
    }

    private long GetSize(final byte[] Bytes, final int Offset, final int Count) {
        return ByteUtils.toNumber(Bytes, Offset, Count, false);
    }

    public Object[] ReadWAV(BufferedRandomAccessFile MusicFileInputStream, final boolean ReadPicture, AudioFormat audioFormat) throws IOException {
        boolean IsReadSuccessful = false;
        String ErrorInfo = null;
        ID3Tag ID3Tag = null;
        long Pointer = 0;
        int ChunkBytesSize = 12;

        byte[] RIFFChunkBytes = new byte[ChunkBytesSize];
        // Pointer counts the bytes consumed so far, which equals the file offset when the stream
        // starts at byte 0.
        Pointer += MusicFileInputStream.read(RIFFChunkBytes);

        if (!IsWAV(RIFFChunkBytes)) {
            MusicFileInputStream.close();
        } else
            try {

                int RIFFChunkSize, PaddingByte;

                audioFormat.FileFormat = 0;
                audioFormat.EndianOrder = 1;

                final StringBuffer chunkIdBuffer = new StringBuffer(4);

                RIFFChunkSize = (int) GetSize(RIFFChunkBytes, 4, 4);

                // Chunk sizes are padded to an even length: an odd size of 17 gives PaddingByte 1
                // and becomes 18, while a negative odd size of -17 gives -1 and becomes -18.
                PaddingByte = RIFFChunkSize % 2;
                if (PaddingByte != 0)
                    RIFFChunkSize = RIFFChunkSize + (PaddingByte >= 1 ? (PaddingByte - 0 <= 1 ? 1 : 0) : (1 - PaddingByte >= 0 ? -1 : 0));//offsetting


                // Each pass reads an 8-byte chunk header (a 4-character ID and a 32-bit size). The
                // loop stops when the stream is drained or when a chunk claims more bytes than
                // remain.
                while (MusicFileInputStream != null && MusicFileInputStream.available() > 0) {
                    byte[] fmtChunkBytes, chunkBytes = new byte[4];
                    int ChunkSize;

                    Pointer += MusicFileInputStream.read(chunkBytes);

                    chunkIdBuffer.setLength(0);
                    for (int a = 0; a < 4; a++)
                        chunkIdBuffer.append((char) (chunkBytes[a] & 0xff));
                    String ChunkID = chunkIdBuffer.toString();

                    chunkBytes = new byte[4];
                    Pointer += MusicFileInputStream.read(chunkBytes);

                    ChunkSize = (int) GetSize(chunkBytes, 0, 4);

                    PaddingByte = ChunkSize % 2;
                    if (PaddingByte != 0)
                        ChunkSize = ChunkSize + (PaddingByte >= 1 ? (PaddingByte - 0 <= 1 ? 1 : 0) : (1 - PaddingByte >= 0 ? -1 : 0));//offsetting

                    if (ChunkSize > MusicFileInputStream.available())
                        break;

                    switch (ChunkID) {
                        case "ID3 ":
                        case "id3 ": {
                            Pointer += ChunkSize;

                            if (MusicFileInputStream.available() < ChunkSize)
                                break;

                            ID3v2MetadataReader id3v2Reader = new ID3v2MetadataReader();
                            Object[] Result = id3v2Reader.ReadID3V2(MusicFileInputStream, ReadPicture, false);

                            ID3Tag = id3v2Reader.GetID3Tag(Result);
                        }
                        break;
                        case "fmt ":
                            // A fmt chunk shorter than the 16 bytes of standard fields is skipped
                            // unread.
                            if (ChunkSize < 16)
                                Pointer += MusicFileInputStream.skipBytes(ChunkSize);
                            else {
                                fmtChunkBytes = new byte[ChunkSize];
                                Pointer += MusicFileInputStream.read(fmtChunkBytes);

                                // Standard fmt layout: format tag, channels, sample rate and byte
                                // rate. Block align at offset 12 is read and discarded, and bits
                                // per sample sits at offset 14.
                                audioFormat.AudioFormat = (int) GetSize(fmtChunkBytes, 0, 2);
                                audioFormat.ChannelNum = (int) GetSize(fmtChunkBytes, 2, 2);
                                audioFormat.SampleRate = (int) GetSize(fmtChunkBytes, 4, 4);
                                audioFormat.ByteRate = (int) GetSize(fmtChunkBytes, 8, 4);
                                GetSize(fmtChunkBytes, 12, 2);
                                audioFormat.BitPerSample = (int) GetSize(fmtChunkBytes, 14, 2);

                                // Any chunk of 18 bytes or more holds the extension size at offset
                                // 16; when that size is at least 22, the extensible fields are
                                // read but not stored.
                                if (ChunkSize >= 18 || ChunkSize >= 40) {
                                    final int CbSize = (int) GetSize(fmtChunkBytes, 16, 2);
                                    if (CbSize >= 22) {
                                        GetSize(fmtChunkBytes, 18, 2);
                                        GetSize(fmtChunkBytes, 20, 4);
                                        GetSize(fmtChunkBytes, 24, 16);
                                    }
                                }
                            }
                            break;
                        case "data":
                            // Pointer already includes this chunk's 8-byte header, so it marks the
                            // first byte of audio data.
                            audioFormat.PointerToAudioDataChunk = Pointer;
                            audioFormat.SizeOfAudioDataChunk = ChunkSize;
                            MusicFileInputStream.skipBytes(ChunkSize);
                            break;
                        default:
                            Pointer += MusicFileInputStream.skipBytes(ChunkSize);
                            break;
                    }

                }

                if (audioFormat.AudioFormat == 5) {
                    // The steps use long integers, so the division by 65 truncates first; 6500
                    // data bytes give 100 * 320 * 1000000 / 8000 = 4000000 µs.
                    audioFormat.DurationUs = audioFormat.SizeOfAudioDataChunk / 65L * 320L * 1000000L / 8000L;
                } else {
                    // This holds bytes per sample, not bits: 16 bits gives 2, and formats 6 and 7
                    // are forced to 1.
                    int SampleSizeInBits = audioFormat.BitPerSample >> 3;
                    switch (audioFormat.AudioFormat) {
                        case 6:
                        case 7: {
                            SampleSizeInBits = 1;
                        }
                        break;
                    }

                    // When bytes per sample is 0, the byte rate is the divisor. For 16-bit stereo
                    // at 44100 Hz the divisor is 176400, so 1764000 bytes give 10000000 µs; the
                    // +0.5 rounds before the cast to long.
                    audioFormat.DurationUs = (long) ((audioFormat.SizeOfAudioDataChunk / (double) (SampleSizeInBits == 0 ? audioFormat.ByteRate : audioFormat.ChannelNum * audioFormat.SampleRate * SampleSizeInBits) * 1000000) + 0.5);
                }

                IsReadSuccessful = true;

                if (MusicFileInputStream != null)
                    MusicFileInputStream.close();
            } catch (Exception e) {
                IsReadSuccessful = false;
                // Any exception turns the result into a failure whose text carries the 12-byte
                // header length and the exception.
                ErrorInfo = "ReadWAV() HeaderSize：" + RIFFChunkBytes.length + "\n" + "ReadWAV() ERROR：" + e.toString();
                if (MusicFileInputStream != null)
                    MusicFileInputStream.close();
            }

        return new Object[]{IsReadSuccessful, ErrorInfo, ID3Tag};
    }
}
