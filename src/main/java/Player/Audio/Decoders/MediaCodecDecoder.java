/*
 * Decodes the first audio track of a file to PCM with the platform MediaExtractor and MediaCodec.
 * parse opens the file, picks the track, chooses the PCM output encoding and configures the codec;
 * prepare or start then starts it. Each decode call pushes at most one compressed sample in and
 * pulls at most one PCM buffer out. The inputDone, outputDone and stopped flags carry
 * end-of-stream state between decode, seeTo, stop and isDecodeCompleted, and looping rewinds the
 * extractor instead of ending output. destroy stops the codec and releases both platform objects.
 */
package Player.Audio.Decoders;

import Player.Audio.AudioPlayerConfiguration;
import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Decoders.Models.AudioDecoder;
import Player.MediaCodecHelper;

import Util.FileHelper;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.io.File;
import java.nio.ByteBuffer;

public class MediaCodecDecoder extends AudioDecoder {
    /**
     * One second in microseconds, used as the wait for both dequeueInputBuffer and
     * dequeueOutputBuffer, so one decode call can block for up to about two seconds.
     */
    private final long TIMEOUT_USEC = 1000000;

    private AudioDataFormat sourceFormat;
    private String sourceMIME;
    private String audioMIME;
    private long sourceDuration;

    private MediaExtractor mediaExtractor;
    private MediaFormat mediaFormat;
    private MediaCodec mediaCodec;
    private MediaCodec.BufferInfo bufferInfo;
    private int decoderEncoding;

    private boolean started;

    private ByteBuffer[] decoderInputBuffers;
    private ByteBuffer[] decoderOutputBuffers;

    /**
     * Reused output array: it is reallocated only when a PCM buffer's size differs from the
     * previous one, and decode returns this same array, so a caller must consume the bytes before
     * the next decode call overwrites them.
     */
    private byte[] buffer;

    private boolean inputDone;
    private boolean outputDone;
    private boolean stopped;

    private boolean loop;
    /**
     * Sample time of the last compressed sample queued to the codec, not of the last PCM buffer
     * returned.
     */
    private long presentationTimeUs = 0;

    public MediaCodecDecoder() {
    }

    public MediaCodecDecoder(AudioPlayerConfiguration playerConfiguration) {
    }

    public MediaCodecDecoder(File file, AudioDataFormat sourceFormat, long sourceDuration, String sourceMIME) throws Exception {
        parse(file, sourceFormat, sourceDuration, sourceMIME);
    }

    public static boolean isSupported(String MIME) {
        return false;
    }

    private void parse(File file, AudioDataFormat sourceFormat, long sourceDuration, String sourceMIME) throws Exception {
        this.sourceFormat = sourceFormat;
        this.sourceDuration = sourceDuration;
        this.sourceMIME = sourceMIME;

        // From Android R up the file goes through FileHelper; below R, O and up also use
        // FileHelper, older versions pass the absolute path, and any exception from either falls
        // back to FileHelper once more.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mediaExtractor = new MediaExtractor();
            FileHelper.setDataSource(mediaExtractor, file);
        } else {
            mediaExtractor = new MediaExtractor();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    FileHelper.setDataSource(mediaExtractor, file);
                } else {
                    mediaExtractor.setDataSource(file.getAbsolutePath());
                }
            } catch (Exception e) {
                FileHelper.setDataSource(mediaExtractor, file);
            }
        }

        // Takes the first track whose MIME starts with audio/. If none matches, mediaFormat and
        // audioMIME are left at the last track examined, which the check below rejects.
        for (int i = 0; i < mediaExtractor.getTrackCount(); ++i) {
            mediaFormat = mediaExtractor.getTrackFormat(i);
            audioMIME = mediaFormat.containsKey(MediaFormat.KEY_MIME) ? mediaFormat.getString(MediaFormat.KEY_MIME) : null;
            if (audioMIME != null && audioMIME.startsWith("audio/")) {
                mediaExtractor.selectTrack(i);
                break;
            }
        }

        // With no audio MIME there is no codec to create, so the decoder is marked invalid and
        // mediaCodec stays null.
        if (audioMIME == null || !audioMIME.startsWith("audio/")) {
            setValid(false);
            return;
        }

        boolean decoderEncodingNull = false;

        if (mediaFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            decoderEncoding = mediaFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
            // Float, packed 24-bit and 32-bit output are all requested as float; any other
            // reported encoding is kept unchanged.
            switch (decoderEncoding) {
                case AudioFormat.ENCODING_PCM_FLOAT:
                case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                case AudioFormat.ENCODING_PCM_32BIT:
                    decoderEncoding = AudioFormat.ENCODING_PCM_FLOAT;
                    break;
                default:
                    break;
            }
        } else {
            decoderEncodingNull = true;
            decoderEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }

        // For MP3, FLAC and raw input the sample rate and channel count are overwritten from
        // sourceFormat, and the chosen encoding is written back; every other codec is asked for
        // 16-bit PCM.
        switch (audioMIME) {
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
            case MediaFormat.MIMETYPE_AUDIO_FLAC:
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                if (decoderEncodingNull && sourceMIME != null) {
                    if (sourceMIME.equals("audio/mpeg")) {
                        decoderEncoding = AudioFormat.ENCODING_PCM_16BIT;
                    } else if (sourceMIME.equals("audio/flac")) {
                        // A FLAC source with no encoding key gets float output when its bit depth
                        // is 24 or 32; for example 16-bit FLAC stays at ENCODING_PCM_16BIT.
                        switch (sourceFormat.sampleFormat.bitDepth()) {
                            case 24:
                            case 32:
                                decoderEncoding = AudioFormat.ENCODING_PCM_FLOAT;
                                break;
                            default:
                                break;
                        }
                    }
                }
                mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, this.sourceFormat.sampleRate);
                mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, this.sourceFormat.channelLayout.channelCount());
                mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, decoderEncoding);
                break;
            default:
                mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
                break;
        }

        // The codec is configured here but not started; prepare or start must run before decode
        // touches its buffers.
        mediaCodec = MediaCodecHelper.createMediaCodec(audioMIME, false);
        mediaCodec.configure(mediaFormat, null, null, 0);

        bufferInfo = new MediaCodec.BufferInfo();

        setValid(true);
    }

    /**
     * Returns null whenever this call yields no PCM: the output dequeue timed out, returned a
     * negative status such as a format change, or produced an empty end-of-stream buffer.
     */
    public byte[] decode() {

        byte[] buffer = null;

        if (!inputDone) {
            int inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);

            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputIndex);
                int size = mediaExtractor.readSampleData(inputBuffer, 0);

                // A negative read means the extractor has no more samples, so an empty
                // end-of-stream buffer is queued and no further input is attempted.
                if (size < 0) {
                    mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    presentationTimeUs = mediaExtractor.getSampleTime();
                    mediaCodec.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, 0);
                    mediaExtractor.advance();
                }
            }
        }

        if (!outputDone) {
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

            if (outputBufferIndex >= 0) {

                boolean looping = false;

                // With looping on, the end-of-stream flag is swallowed so outputDone stays false
                // and decoding continues from the start.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (loop) {
                        looping = true;
                    } else {
                        outputDone = true;
                    }
                }

                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);

                if (bufferInfo.size != 0) {
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                    if (this.buffer == null || this.buffer.length != bufferInfo.size) {
                        this.buffer = new byte[bufferInfo.size];
                    }

                    outputBuffer.get(this.buffer);
                    outputBuffer.clear();

                    buffer = this.buffer;
                }

                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                // The rewind happens only after the output buffer is released, because flush drops
                // every buffer the codec still holds.
                if (looping) {
                    mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    inputDone = false;
                    mediaCodec.flush();
                }
            }
        }

        // Completion needs both sides to have ended, so while looping this stays false.
        stopped = inputDone && outputDone;

        return buffer;
    }

    public boolean isDecodeCompleted() {
        return stopped;
    }

    public long getCurrentPosition() {
        // Converts microseconds to milliseconds; for example 2,500,000 µs gives 2500.
        return presentationTimeUs > 0 ? presentationTimeUs / 1000 : 0;
    }

    /**
     * Flushing drops buffers queued before the seek, and clearing the three flags lets decode
     * resume after an end of stream.
     */
    public void seeTo(long seekMicroseconds) {
        mediaExtractor.seekTo(seekMicroseconds, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        mediaExtractor.advance();
        mediaCodec.flush();
        inputDone = false;
        outputDone = false;
        stopped = false;
    }

    public void setLooping(boolean loop) {
        this.loop = loop;
    }

    /**
     * prepare and start behave alike: the started guard starts the codec at most once.
     */
    public void prepare() {
        if (!started) {
            started = true;
            mediaCodec.start();
        }
    }

    public void start() {
        if (!started) {
            started = true;
            mediaCodec.start();
        }
    }

    /**
     * Setting all three flags makes later decode calls return null without touching the codec.
     * started stays true, so a later start or prepare does not start the codec again.
     */
    public void stop() {
        stopped = true;
        inputDone = true;
        outputDone = true;

        if (mediaCodec != null) {
            mediaCodec.stop();
        }
    }

    public void reset() {

    }

    /**
     * stop runs before release so the codec leaves its running state before its resources go.
     */
    public void destroy() {
        super.destroy();
        stop();

        sourceFormat = null;
        sourceMIME = null;
        decoderInputBuffers = null;
        decoderOutputBuffers = null;
        buffer = null;
        bufferInfo = null;

        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }

        if (mediaExtractor != null) {
            mediaExtractor.release();
            mediaExtractor = null;
        }
    }
}
