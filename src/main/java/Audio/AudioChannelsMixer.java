/*
 * Downmixes interleaved PCM audio to stereo. Mixer(byte[]) decodes the bytes to floats with
 * DataUtils according to the bit depth given at construction. Handle then builds the stereo frames
 * in the reused ResultFloatData buffer, and DataUtils encodes them back to bytes at the same
 * depth. Only two-channel output from one, three, six or eight input channels is mixed; every
 * other combination passes the samples through unchanged, and a bit depth other than 16, 24 or 32
 * returns the input array itself.
 */
package Audio;

/**
 * 声道混合
 */
public class AudioChannelsMixer {
    private int Bit;

    private int InputChannels;
    private int OutputChannels;
    private int AudioFormat;
    /**
     * Output buffer shared across calls. It is reallocated only when the needed length changes, so
     * each call overwrites the previous result, and in the pass-through cases it simply points at
     * the source array.
     */
    private float[] ResultFloatData;
    private boolean InputDataLittleEndian = true;
    private boolean OutputDataLittleEndian = true;

    private DataUtils DataUtils;

    public AudioChannelsMixer(int Bit, int InputChannels, int OutputChannels) {
        this.Bit = Bit;
        this.InputChannels = InputChannels;
        this.OutputChannels = OutputChannels;
        this.DataUtils = new DataUtils();
    }

    /**
     * Frees DataUtils and the buffer, so the mixer cannot convert 16, 24 or 32 bit audio
     * afterwards.
     */
    public void Release() {
        try {
            if (DataUtils != null) {
                DataUtils.Release();
                DataUtils = null;
            }
            ResultFloatData = null;
        } catch (Exception ignored) {
        }
    }

    public byte[] Mixer(byte[] SourceData) {
        byte[] ResultData = SourceData;
        // Each case converts, mixes and converts back at the same bit depth, so only the channel
        // count changes and the sample width stays as given.
        switch (this.Bit) {
            case 16:
                float[] SourceFloatData = DataUtils.Convert16BitToFloat(SourceData);
                Handle(SourceFloatData);
                ResultData = DataUtils.ConvertFloatTo16Bit(ResultFloatData);
                break;
            case 24:
                SourceFloatData = DataUtils.Convert24BitToFloat(SourceData);
                Handle(SourceFloatData);
                ResultData = DataUtils.ConvertFloatTo24Bit(ResultFloatData);
                break;
            case 32:
                SourceFloatData = DataUtils.Convert32BitToFloat(SourceData);
                Handle(SourceFloatData);
                ResultData = DataUtils.ConvertFloatTo32Bit(ResultFloatData);
                break;
        }
        return ResultData;
    }

    private float[] Mixer(float[] Source) {
        Handle(Source);
        return ResultFloatData;
    }

    private void Handle(float[] Source) {
        if (OutputChannels != 2) {
            ResultFloatData = Source;
            return;
        }
        // Source must hold whole frames of InputChannels samples, because the sizes below use
        // integer division and the loops read every sample of each frame.
        switch (InputChannels) {
            case 1:
                switch (OutputChannels) {
                    case 2:
                        // Mono is copied into both channels, which doubles the length: 1024 mono
                        // samples become 2048 interleaved stereo samples.
                        int Size = Source.length * 2;
                        if (ResultFloatData == null || ResultFloatData.length != Size) {
                            ResultFloatData = new float[Size];
                        }
                        for (int i = 0, j = 0; i < Source.length; i++, j += 2) {
                            ResultFloatData[j] = Source[i];
                            ResultFloatData[j + 1] = Source[i];
                        }
                        break;
                }
                break;
            case 3:
                switch (OutputChannels) {
                    case 2:
                        int Size = Source.length / 3 * 2;
                        if (ResultFloatData == null || ResultFloatData.length != Size) {
                            ResultFloatData = new float[Size];
                        }
                        for (int i = 0, j = 0; i < Source.length; i += 3, j += 2) {
                            // The left, right and third slots are each halved, and the third slot
                            // is added to both sides. For L=0.8, R=0.2 and C=0.6 the output is
                            // 0.4+0.3=0.7 on the left and 0.1+0.3=0.4 on the right.
                            float L = Source[i] * 0.5f;
                            float R = Source[i + 1] * 0.5f;
                            float C = Source[i + 2] * 0.5f;
                            L = L + C;
                            R = R + C;
                            // Clamping keeps each output within [-1, 1]. With inputs inside that
                            // range the halved sums already stay there, so only out-of-range input
                            // is clipped.
                            if (L < -1) {
                                L = -1;
                            } else if (L > 1) {
                                L = 1;
                            }
                            if (R < -1) {
                                R = -1;
                            } else if (R > 1) {
                                R = 1;
                            }
                            ResultFloatData[j] = L;
                            ResultFloatData[j + 1] = R;
                        }
                        break;
                }
                break;
            case 6:
                switch (OutputChannels) {
                    case 2:
                        int Size = Source.length / 6 * 2;
                        if (ResultFloatData == null || ResultFloatData.length != Size) {
                            ResultFloatData = new float[Size];
                        }
                        for (int i = 0, j = 0; i < Source.length; i += 6, j += 2) {
                            // Slots 0, 2, 3 and 4 feed the left output and slots 1, 2, 3 and 5
                            // feed the right. The first four slots are weighted 0.161 and the last
                            // two 0.16, so four full-scale inputs give at most 0.161*3+0.16=0.643
                            // and the clamps below act only on out-of-range samples.
                            float L = Source[i] * 0.161f;
                            float R = Source[i + 1] * 0.161f;
                            float C = Source[i + 2] * 0.161f;
                            float LF = Source[i + 3] * 0.161f;
                            float LS = Source[i + 4] * 0.16f;
                            float RS = Source[i + 5] * 0.16f;
                            L = L + C + LF + LS;
                            R = R + C + LF + RS;
                            if (L < -1) {
                                L = -1;
                            } else if (L > 1) {
                                L = 1;
                            }
                            if (R < -1) {
                                R = -1;
                            } else if (R > 1) {
                                R = 1;
                            }
                            ResultFloatData[j] = L;
                            ResultFloatData[j + 1] = R;
                        }
                        break;
                }
                break;
            case 8:
                switch (OutputChannels) {
                    case 2:
                        int Size = Source.length / 8 * 2;
                        if (ResultFloatData == null || ResultFloatData.length != Size) {
                            ResultFloatData = new float[Size];
                        }
                        for (int i = 0, j = 0; i < Source.length; i += 8, j += 2) {
                            // Left takes slots 0, 1, 3, 5 and 7 and right takes slots 2, 1, 4, 6
                            // and 7, each weighted 0.125. Slots 1 and 7 therefore reach both
                            // sides, and five full-scale inputs sum to at most 0.625.
                            float L = Source[i] * 0.125f;
                            float C = Source[i + 1] * 0.125f;
                            float R = Source[i + 2] * 0.125f;
                            float LS = Source[i + 3] * 0.125f;
                            float RS = Source[i + 4] * 0.125f;
                            float LB = Source[i + 5] * 0.125f;
                            float RB = Source[i + 6] * 0.125f;
                            float LF = Source[i + 7] * 0.125f;
                            L = L + C + LS + LB + LF;
                            R = R + C + RS + RB + LF;
                            if (L < -1) {
                                L = -1;
                            } else if (L > 1) {
                                L = 1;
                            }
                            if (R < -1) {
                                R = -1;
                            } else if (R > 1) {
                                R = 1;
                            }
                            ResultFloatData[j] = L;
                            ResultFloatData[j + 1] = R;
                        }
                        break;
                }
                break;
            // Two-channel input and any other count not listed above pass through unchanged, with
            // the buffer aliasing Source.
            default:
                ResultFloatData = Source;
                break;
        }
    }
}
