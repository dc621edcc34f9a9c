/*
 * Declares the lifecycle of a codec (configure, start, stop, flush, reset, release) and its buffer
 * exchange (queueing and dequeueing buffers by index, signalling end of input, and getting formats
 * and buffers). As written, both dequeue methods return -1 and every getter returns null, so a
 * caller must read -1 as "no buffer" and null as "absent".
 */
package Audio.Codec;

import Audio.FormatDescription;

import java.nio.ByteBuffer;

public class CodecBase {
    public CodecBase(String name, boolean nameIsType, boolean encoder) {

    }
    @Override
    protected void finalize() {

    }
    public final void reset() {

    }
    public final void release() {

    }
    public void configure(FormatDescription format, int flags) {

    }
    public final void start() {

    }
    public final void stop() {

    }
    public final void flush() {

    }
    public final void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {

    }
    /**
     * Returns -1 for any timeout, meaning no input buffer index is available.
     */
    public final int dequeueInputBuffer(long timeoutUs) {
        return -1;
    }
    public final int dequeueOutputBuffer(Codec.BufferInfo info, long timeoutUs) {
        return -1;
    }
    public final void releaseOutputBuffer(int index, boolean render, boolean updatePTS, long timeNs) {

    }
    public final void signalEndOfInputStream() {

    }
    public final FormatDescription getOutputFormat() {
        return null;
    }
    public final FormatDescription getInputFormat() {
        return null;
    }
    public final FormatDescription getOutputFormat(int index) {
        return null;
    }
    public final String getCanonicalName() {
        return null;
    }
    public final CodecInfo getOwnCodecInfo() {
        return null;
    }
    public final ByteBuffer[] getBuffers(boolean input) {
        return null;
    }
    public final ByteBuffer getBuffer(boolean input, int index) {
        return null;
    }
}
