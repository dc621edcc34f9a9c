/*
 * Declares native audio helpers from the AudioDataUtils library, which is loaded once when the
 * class initialises. NewFIRFilter returns a long handle that is passed to FIRFilterProcess and
 * ReleaseFIRFilter.
 */
package Audio;

/**
 * 音频数据处理工具类
 */
public class AudioDataUtils {

    static {
        try {
            System.loadLibrary("AudioDataUtils");
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    public static native double toFloat80(byte[] bytes, boolean bigEndian);

    public static native long NewFIRFilter(final int ch, final int taps, final double[] coeff);

    public static native void ReleaseFIRFilter(final long handler);

    public static native int FIRFilterProcess(final long handler, final int len, final float[] src, final float[] dst);
}
