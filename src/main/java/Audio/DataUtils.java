package Audio;

// DataUtils Processor
public class DataUtils {
    // The maximum amplitude is 1.0 for floating point
    private final static float MAX_AMPLITUDE = 1.0f;

    // Reference peak amplitude used for normalization (1/sqrt(2))
    private final static float REFERENCE_AMPLITUDE = 0.707106781186548f;

    /**
     * Every conversion that returns bytes overwrites this array and returns it. It is reallocated
     * only when the needed length changes, so the next call of the same length overwrites an
     * earlier returned array in place.
     */
    public byte[] Result;// To reduce memory allocation and memory copy. this can only use in single thread and immediately
    /**
     * The same sharing rule as Result applies here, for every conversion that returns floats.
     */
    public float[] ResultFloat;

    private final int Scale32767 = 0x7FFF;
    private final int Scale8388607 = 0x7FFFFF;
    private final int Scale2147483647 = 0x7FFFFFFF;
    private final float Scale32767f = (float) Scale32767;
    private final float Scale8388607f = (float) Scale8388607;
    /**
     * (float) 0x7FFFFFFF rounds up to 2147483648 (2^31). A full-scale 1.0f therefore multiplies to
     * one past int range and relies on the int cast saturating at 0x7FFFFFFF.
     */
    private final float Scale2147483647f = (float) Scale2147483647;
    /**
     * These reciprocals map signed integers to floats: about 1/32767, 2^-23, 2^-31 and 2^-63. With
     * 1/32767, -32768 maps to about -1.00003, which is why the 16-bit decoders clamp to -1.
     */
    private final float Scale16BIT = 3.051851e-05f;
    private final float Scale24BIT = 1.192093e-07f;
    private final float Scale32BIT = 4.656613e-10f;
    private final float Scale64BIT = 1.0842022e-19f;
    private final double DSD2PCMScaleGain = 1.25;//+ 1.9382 dB
    private final double LowScaleGain = 0.75;//- 2.498775 dB

    /**
     * Drops both shared buffers. Arrays already returned stay valid for whoever holds them, and
     * the next conversion allocates fresh ones.
     */
    public void Release() {
        Result = null;
        ResultFloat = null;
    }

    /**
     * Scales in place by 1.25 in double precision, then clamps. Any input beyond ±0.8 ends at the
     * rail.
     */
    public void ScaleFloatInGain(float[] Source) {
        for (int Index = 0; Index < Source.length; Index++) {
            float Sample = (float) (Source[Index] * DSD2PCMScaleGain);
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            Source[Index] = Sample;
        }
    }

    /**
     * Scales in place by 0.75. The clamp acts only on inputs beyond about ±1.333.
     */
    public void ScaleFloatInLowGain(float[] Source) {
        for (int Index = 0; Index < Source.length; Index++) {
            float Sample = (float) (Source[Index] * LowScaleGain);
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            Source[Index] = Sample;
        }
    }
    /**
     * Process the pre amplification.
     *
     * @param Input  The PCM buffer.
     * @param Preamp The preamp value.
     */
    public float[] ProcessPreamp(final float[] Input, final float Preamp) {
        // Scales and clamps in place and returns the same array. Null passes through unchanged,
        // and a NaN sample fails both comparisons and stays NaN.
        if (Input == null) {
            return Input;
        }
        for (int Index = 0; Index < Input.length; Index++) {
            float Sample = Input[Index] * Preamp;
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            Input[Index] = Sample;
        }
        return Input;
    }

    public float[] DirectProcessPreamp(final float[] Input, final float Preamp) {
        // Unlike ProcessPreamp there is no clamp, so results can leave [-1, 1].
        // ProcessAntiOverload can bring them back.
        if (Input == null) {
            return Input;
        }
        for (int Index = 0; Index < Input.length; Index++) {
            Input[Index] *= Preamp;
        }
        return Input;
    }

    public float[] ProcessAntiOverload(final float[] Input) {
        // Writes only out-of-range elements. In-range values and NaN are left as they are.
        if (Input == null) {
            return Input;
        }
        for (int Index = 0; Index < Input.length; Index++) {
            float Sample = Input[Index];
            if (Sample < -1.0f) {
                Input[Index] = -1.0f;
            } else if (Sample > 1.0f) {
                Input[Index] = 1.0f;
            }
        }
        return Input;
    }

    /**
     * Only samples that clip after the preamp (beyond ±1) are considered, and the one with the
     * largest scaled magnitude wins. Its unscaled magnitude is kept in MaxAmplitudeSample. The
     * result is never below 1.0, and null or empty input also yields 1.0.
     */
    public float GetProcessReplayGainPeak(final float[] Input, final float Preamp) {
        if (Input==null||Input.length==0){
            return 1.0f;
        }
        float Peak = 1.0f;
        float MaxAmplitudeSample = 1.0f;
        // The starting value is below 1.0, so any sample beyond ±1 after scaling replaces it.
        float MaxAmplitude = 0.35522213896494392f;
        for (int Index = 0; Index < Input.length; Index++) {
            final float Sample = Input[Index] * Preamp;
            if (Sample < -1.0f) {
                if (-Sample > MaxAmplitude) {
                    MaxAmplitudeSample = -Input[Index];
                    MaxAmplitude = -Sample;
                }
            } else if (Sample > 1.0f) {
                if (Sample > MaxAmplitude) {
                    MaxAmplitudeSample = Input[Index];
                    MaxAmplitude = Sample;
                }
            }
        }
        // Removing the starting value leaves MaxAmplitude positive only when some clipping sample
        // replaced it.
        MaxAmplitude -= 0.35522213896494392f;
        if (MaxAmplitude > 0) {
            // Algebraically this is max(1, 0.35522213896494392 / MaxAmplitudeSample), so Preamp
            // cancels out. Example: Preamp 10 and input 0.2 give a scaled 2.0 and an excess of
            // 1.6448. Then 1.6448 / 0.2 = 8.224 and 10 - 8.224 = 1.776.
            Peak = Math.max(Peak, Preamp - MaxAmplitude / MaxAmplitudeSample);
        }
        return Peak;
    }

    public float CalculateReplayGainPeak(final float[] Input, final float LastMaxMaxAmplitudeSample) {
        // Null or empty input returns 1.0 and ignores LastMaxMaxAmplitudeSample.
        if (Input==null||Input.length==0){
            return 1.0f;
        }
        // Passing the previous maximum in carries the peak across successive buffers.
        float MaxAmplitude = LastMaxMaxAmplitudeSample;
        for (final float Sample : Input) {
            float SampleValue = Sample;
            if (SampleValue < 0.0f) {
                SampleValue = -SampleValue;
            }
            if (SampleValue > MaxAmplitude) {
                MaxAmplitude = SampleValue;
            }
        }
        // Example: a largest magnitude of 0.5 gives 2.0. If the seed and every sample are 0, float
        // division gives Infinity.
        final float Peak = 1.0f / MaxAmplitude;
        return Peak;
    }

    /**
     * Return a normalization value. <br />
     * To get the dB Full Scale value, use 20*log(answer).
     *
     * @param Samples Channel data content.
     * @return The maximum value possible to add on samples, without introducing any clipping, relative to the reference amplitude.
     */
    public static float CalculatePeak(float[] Samples) {
        // A null Samples throws NullPointerException in the for-each loop. An empty array leaves
        // MaxAmplitude at 0, and the division below yields Infinity.
        float MaxAmplitude = 0.0f;

        for (final float Sample : Samples) {
            float SampleValue = Sample;
            if (SampleValue < 0.0f) {
                SampleValue = -SampleValue;
            }
            if (SampleValue > MaxAmplitude) {
                MaxAmplitude = SampleValue;
            }
        }

        // Example: a peak of 0.5 gives 0.7071 / 0.5 = 1.414, about +3 dB. A peak equal to 0.7071
        // gives 1.0.
        float AvailableGain = REFERENCE_AMPLITUDE / MaxAmplitude * MAX_AMPLITUDE;

        return AvailableGain;
    }

    /**
     * Conversion of 16/24/32/64BIT samples from big-endian to little-endian, in place
     */
    public static byte[] BIG_ENDIAN_2_LITTLE_ENDIAN(byte[] samples, final int bit) {
        // Swaps bytes within each frame of bit/8 bytes, in place, and returns the same array. The
        // length must be a whole multiple of the frame size, or the last frame indexes past the
        // end. Widths other than 16, 24, 32 and 64 leave the data untouched.
        if (samples != null && samples.length > 0) {
            int byteAlign = bit >> 3;
            byte b;
            switch (bit) {
                case 16:
                    for (int index = 0; index < samples.length; index += byteAlign) {
                        b = samples[index + 1];
                        samples[index + 1] = samples[index];
                        samples[index] = b;
                    }
                    break;
                case 24:
                    // For 3-byte frames only the outer bytes swap; the middle byte already sits in
                    // its place.
                    for (int index = 0; index < samples.length; index += byteAlign) {
                        b = samples[index + 2];
                        samples[index + 2] = samples[index];
                        samples[index] = b;
                    }
                    break;
                case 32:
                    for (int index = 0; index < samples.length; index += byteAlign) {
                        b = samples[index + 3];
                        samples[index + 3] = samples[index];
                        samples[index] = b;
                        b = samples[index + 2];
                        samples[index + 2] = samples[index + 1];
                        samples[index + 1] = b;
                    }
                    break;
                case 64:
                    for (int index = 0; index < samples.length; index += byteAlign) {
                        b = samples[index + 7];
                        samples[index + 7] = samples[index];
                        samples[index] = b;
                        b = samples[index + 6];
                        samples[index + 6] = samples[index + 1];
                        samples[index + 1] = b;
                        b = samples[index + 5];
                        samples[index + 5] = samples[index + 2];
                        samples[index + 2] = b;
                        b = samples[index + 4];
                        samples[index + 4] = samples[index + 3];
                        samples[index + 3] = b;
                    }
                    break;
                default:
                    break;
            }
            return samples;
        } else {
            return samples;
        }
    }

////////////////////////////////////Integer Type Conversion///////////////////////
    /**
     * Conversion of 16BIT To 24BIT
     */
// the Result length must be Source.length/2*3
    public byte[] Convert16BitTo24Bit(byte[] Source) {
        // Frames are little-endian signed 16-bit, and a trailing odd byte is dropped by the
        // integer division.
        if (Source == null) {
            return null;
        }
        int Samples = (Source.length / 2) * 3;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += 3) {
            // The high byte is not masked, so its sign extends and the value is signed: bytes 0x00
            // 0x80 give -32768.
            int ResetSample = ((Source[Index] & 0xff) | (Source[Index + 1] << 8));
            float Sample = ResetSample * Scale16BIT;
            // Example: 0x7FFF becomes about 1.0 and then about 8388607, so the 16-bit value lands
            // at the top of the 24-bit range.
            int Sample24Bit = (int) (Sample * Scale8388607f);
            if (Sample24Bit < -0x800000) {
                Sample24Bit = -0x800000;
            } else if (Sample24Bit > 0x7FFFFF) {
                Sample24Bit = 0x7FFFFF;
            }
            // Bytes are written low byte first, so the 24-bit output is little-endian.
            byte L = (byte) (Sample24Bit);
            byte L8 = (byte) (Sample24Bit >> 8);
            byte H16 = (byte) (Sample24Bit >> 16);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Index += 2;
        }
        return Result;
    }

    /**
     * Conversion of 32BIT To 24BIT
     */
// the Result length must be Source.length/4*3
    public byte[] Convert32BitTo24Bit(byte[] Source) {
        // Each 4-byte little-endian signed frame becomes 3 bytes. Trailing bytes short of a full
        // frame are dropped.
        if (Source == null) {
            return null;
        }
        int Samples = (Source.length / 4) * 3;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += 3) {
            // Only the top byte keeps its sign. Masking the lower three stops them from
            // sign-extending into higher bits.
            int ResetSample = ((Source[Index] & 0xff) | ((Source[Index + 1] & 0xff) << 8) | ((Source[Index + 2] & 0xff) << 16) | (Source[Index + 3] << 24));
            float Sample = ResetSample * Scale32BIT;
            int Sample24Bit = (int) (Sample * Scale8388607f);
            if (Sample24Bit < -0x800000) {
                Sample24Bit = -0x800000;
            } else if (Sample24Bit > 0x7FFFFF) {
                Sample24Bit = 0x7FFFFF;
            }
            byte L = (byte) (Sample24Bit);
            byte L8 = (byte) (Sample24Bit >> 8);
            byte H16 = (byte) (Sample24Bit >> 16);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Index += 4;
        }
        return Result;
    }

    /**
     * Conversion of 64BIT To 24BIT
     */
// the Result length must be Source.length/8*3
    public byte[] Convert64BitTo24Bit(byte[] Source) {
        // Each 8-byte frame becomes 3 bytes, and any remainder short of 8 bytes is dropped.
        if (Source == null) {
            return null;
        }
        int Byte64Bit = 8;
        int Byte24Bit = 3;
        int Samples = (Source.length / Byte64Bit) * Byte24Bit;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += Byte24Bit) {
            // The low 7 bytes are masked and widened to long before shifting, because an int shift
            // by 32 or more uses the count modulo 32. Only the top byte keeps its sign.
            long ResetSample = ((Source[Index] & 0xff) | ((long) (Source[Index + 1] & 0xff) << 8) | ((long) (Source[Index + 2] & 0xff) << 16) | ((long) (Source[Index + 3] & 0xff) << 24) | ((long) (Source[Index + 4] & 0xff) << 32) | ((long) (Source[Index + 5] & 0xff) << 40) | ((long) (Source[Index + 6] & 0xff) << 48) | ((long) Source[Index + 7] << 56));
            // A long times a float is computed in float, so only about 24 bits of the 64-bit value
            // survive.
            float Sample = ResetSample * Scale64BIT;
            int Sample24Bit = (int) (Sample * Scale8388607f);
            if (Sample24Bit < -0x800000) {
                Sample24Bit = -0x800000;
            } else if (Sample24Bit > 0x7FFFFF) {
                Sample24Bit = 0x7FFFFF;
            }
            byte L = (byte) (Sample24Bit);
            byte L8 = (byte) (Sample24Bit >> 8);
            byte H16 = (byte) (Sample24Bit >> 16);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Index += Byte64Bit;
        }
        return Result;
    }

    /**
     * Conversion of FloatTo24BIT
     */
// the Result length must be Source.length/4*3
    public byte[] ConvertFloatTo24Bit(byte[] Source) {
        // The 4 bytes of each frame are the little-endian bit pattern of an IEEE float, not an
        // integer.
        if (Source == null) {
            return null;
        }
        int Samples = (Source.length / 4) * 3;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += 3) {
            int ResetSample = ((Source[Index] & 0xff) | ((Source[Index + 1] & 0xff) << 8) | ((Source[Index + 2] & 0xff) << 16) | (Source[Index + 3] << 24));
            float Sample = Float.intBitsToFloat(ResetSample);
            // A NaN input casts to 0. Values beyond ±1 are clamped after scaling.
            int Sample24Bit = (int) (Sample * Scale8388607f);
            if (Sample24Bit < -0x800000) {
                Sample24Bit = -0x800000;
            } else if (Sample24Bit > 0x7FFFFF) {
                Sample24Bit = 0x7FFFFF;
            }
            byte L = (byte) (Sample24Bit);
            byte L8 = (byte) (Sample24Bit >> 8);
            byte H16 = (byte) (Sample24Bit >> 16);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Index += 4;
        }
        return Result;
    }

    /**
     * Conversion of DoubleTo24BIT
     */
// the Result length must be Source.length/8*3
    public byte[] ConvertDoubleTo24Bit(byte[] Source) {
        if (Source == null) {
            return null;
        }
        int Byte64Bit = 8;
        int Byte24Bit = 3;
        int Samples = (Source.length / Byte64Bit) * Byte24Bit;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += Byte24Bit) {
            long ResetSample = ((Source[Index] & 0xff) | ((long) (Source[Index + 1] & 0xff) << 8) | ((long) (Source[Index + 2] & 0xff) << 16) | ((long) (Source[Index + 3] & 0xff) << 24) | ((long) (Source[Index + 4] & 0xff) << 32) | ((long) (Source[Index + 5] & 0xff) << 40) | ((long) (Source[Index + 6] & 0xff) << 48) | ((long) Source[Index + 7] << 56));
            // The raw bits are reinterpreted as a little-endian IEEE double.
            double Sample = Double.longBitsToDouble(ResetSample);
            int Sample24Bit = (int) (Sample * Scale8388607f);
            if (Sample24Bit < -0x800000) {
                Sample24Bit = -0x800000;
            } else if (Sample24Bit > 0x7FFFFF) {
                Sample24Bit = 0x7FFFFF;
            }
            byte L = (byte) (Sample24Bit);
            byte L8 = (byte) (Sample24Bit >> 8);
            byte H16 = (byte) (Sample24Bit >> 16);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Index += Byte64Bit;
        }
        return Result;
    }


    /**
     * Conversion of 16BIT To 32BIT
     */
// the Result length must be Source.length/2*4
    public byte[] Convert16BitTo32Bit(byte[] Source) {
        if (Source == null) {
            return null;
        }
        // The output is twice the input length, since each 16-bit frame widens to 4 bytes.
        int Samples = (Source.length / 2) * 4;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += 4) {
            int ResetSample = ((Source[Index] & 0xff) | (Source[Index + 1] << 8));
            float Sample = ResetSample * Scale16BIT;
            // Float-to-int narrowing saturates, so full scale ends at 0x7FFFFFFF instead of
            // wrapping.
            int Sample32Bit = (int) (Sample * Scale2147483647f);
            if (Sample32Bit < -0x80000000) {
                Sample32Bit = -0x80000000;
            } else if (Sample32Bit > 0x7FFFFFFF) {
                Sample32Bit = 0x7FFFFFFF;
            }
            byte L = (byte) (Sample32Bit);
            byte L8 = (byte) (Sample32Bit >> 8);
            byte H16 = (byte) (Sample32Bit >> 16);
            byte H24 = (byte) (Sample32Bit >> 24);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Result[ResultIndex + 3] = H24;
            Index += 2;
        }
        return Result;
    }

    /**
     * Conversion of 24BIT To 32BIT
     */
// the Result length must be Source.length/3*4
    public byte[] Convert24BitTo32Bit(byte[] Source) {
        if (Source == null) {
            return null;
        }
        int Samples = (Source.length / 3) * 4;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += 4) {
            // The 24-bit value sign-extends from its top byte.
            int ResetSample = ((Source[Index] & 0xff) | ((Source[Index + 1] & 0xff) << 8) | (Source[Index + 2] << 16));
            float Sample = ResetSample * Scale24BIT;
            int Sample32Bit = (int) (Sample * Scale2147483647f);
            if (Sample32Bit < -0x80000000) {
                Sample32Bit = -0x80000000;
            } else if (Sample32Bit > 0x7FFFFFFF) {
                Sample32Bit = 0x7FFFFFFF;
            }
            byte L = (byte) (Sample32Bit);
            byte L8 = (byte) (Sample32Bit >> 8);
            byte H16 = (byte) (Sample32Bit >> 16);
            byte H24 = (byte) (Sample32Bit >> 24);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Result[ResultIndex + 3] = H24;
            Index += 3;
        }
        return Result;
    }

    /**
     * Conversion of 64BIT To 32BIT
     */
// the Result length must be Source.length/8*4
    public byte[] Convert64BitTo32Bit(byte[] Source) {
        if (Source == null) {
            return null;
        }
        int Byte64Bit = 8;
        int Byte32Bit = 4;
        int Samples = (Source.length / Byte64Bit) * Byte32Bit;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += Byte32Bit) {
            long ResetSample = ((Source[Index] & 0xff) | ((long) (Source[Index + 1] & 0xff) << 8) | ((long) (Source[Index + 2] & 0xff) << 16) | ((long) (Source[Index + 3] & 0xff) << 24) | ((long) (Source[Index + 4] & 0xff) << 32) | ((long) (Source[Index + 5] & 0xff) << 40) | ((long) (Source[Index + 6] & 0xff) << 48) | ((long) Source[Index + 7] << 56));
            float Sample = ResetSample * Scale64BIT;
            int Sample32Bit = (int) (Sample * Scale2147483647f);
            if (Sample32Bit < -0x80000000) {
                Sample32Bit = -0x80000000;
            } else if (Sample32Bit > 0x7FFFFFFF) {
                Sample32Bit = 0x7FFFFFFF;
            }
            byte L = (byte) (Sample32Bit);
            byte L8 = (byte) (Sample32Bit >> 8);
            byte H16 = (byte) (Sample32Bit >> 16);
            byte H24 = (byte) (Sample32Bit >> 24);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Result[ResultIndex + 3] = H24;
            Index += Byte64Bit;
        }
        return Result;
    }

    /**
     * Conversion of FloatTo32BIT
     */
// the Result length must be Source.length
    public byte[] ConvertFloatTo32Bit(byte[] Source) {
        if (Source == null) {
            return null;
        }
        // Float and 32-bit frames are both 4 bytes, so the output length equals the input length.
        int Samples = Source.length;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += 4) {
            int ResetSample = ((Source[Index] & 0xff) | ((Source[Index + 1] & 0xff) << 8) | ((Source[Index + 2] & 0xff) << 16) | (Source[Index + 3] << 24));
            float Sample = Float.intBitsToFloat(ResetSample);
            int Sample32Bit = (int) (Sample * Scale2147483647f);
            if (Sample32Bit < -0x80000000) {
                Sample32Bit = -0x80000000;
            } else if (Sample32Bit > 0x7FFFFFFF) {
                Sample32Bit = 0x7FFFFFFF;
            }
            byte L = (byte) (Sample32Bit);
            byte L8 = (byte) (Sample32Bit >> 8);
            byte H16 = (byte) (Sample32Bit >> 16);
            byte H24 = (byte) (Sample32Bit >> 24);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Result[ResultIndex + 3] = H24;
            Index += 4;
        }
        return Result;
    }

    /**
     * Conversion of DoubleTo32BIT
     */
// the Result length must be Source.length/8*4
    public byte[] ConvertDoubleTo32Bit(byte[] Source) {
        if (Source == null) {
            return null;
        }
        int Byte64Bit = 8;
        int Byte32Bit = 4;
        int Samples = (Source.length / Byte64Bit) * Byte32Bit;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += Byte32Bit) {
            long ResetSample = ((Source[Index] & 0xff) | ((long) (Source[Index + 1] & 0xff) << 8) | ((long) (Source[Index + 2] & 0xff) << 16) | ((long) (Source[Index + 3] & 0xff) << 24) | ((long) (Source[Index + 4] & 0xff) << 32) | ((long) (Source[Index + 5] & 0xff) << 40) | ((long) (Source[Index + 6] & 0xff) << 48) | ((long) Source[Index + 7] << 56));
            double Sample = Double.longBitsToDouble(ResetSample);
            int Sample32Bit = (int) (Sample * Scale2147483647f);
            if (Sample32Bit < -0x80000000) {
                Sample32Bit = -0x80000000;
            } else if (Sample32Bit > 0x7FFFFFFF) {
                Sample32Bit = 0x7FFFFFFF;
            }
            byte L = (byte) (Sample32Bit);
            byte L8 = (byte) (Sample32Bit >> 8);
            byte H16 = (byte) (Sample32Bit >> 16);
            byte H24 = (byte) (Sample32Bit >> 24);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Result[ResultIndex + 3] = H24;
            Index += Byte64Bit;
        }
        return Result;
    }
////////////////////////////////////Floating Point Type Conversion////////////////////
    /**
     * Conversion of Float To 16BIT
     */
// the Result length must be Source.length*2
    public byte[] ConvertFloatTo16Bit(float[] Source) {
        if (Source == null) {
            return null;
        }
        // Each input float produces two output bytes, and Index advances one float per output
        // frame.
        int Samples = Source.length * 2;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += 2) {
            // The cast truncates toward zero, so 0.5f becomes 16383, not 16384. NaN becomes 0.
            int Sample16Bit = (int) (Source[Index] * Scale32767f);
            if (Sample16Bit < -0x8000) {
                Sample16Bit = -0x8000;
            } else if (Sample16Bit > 0x7FFF) {
                Sample16Bit = 0x7FFF;
            }
            // Bytes are written low byte first, giving little-endian 16-bit output.
            byte L = (byte) (Sample16Bit);
            byte H8 = (byte) (Sample16Bit >> 8);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = H8;
            Index += 1;
        }
        return Result;
    }

    /**
     * Conversion of FloatTo24BIT
     */
// the Result length must be Source.length*3
    public byte[] ConvertFloatTo24Bit(float[] Source) {
        if (Source == null) {
            return null;
        }
        // Each input float produces three output bytes.
        int Samples = Source.length * 3;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += 3) {
            int Sample24Bit = (int) (Source[Index] * Scale8388607f);
            if (Sample24Bit < -0x800000) {
                Sample24Bit = -0x800000;
            } else if (Sample24Bit > 0x7FFFFF) {
                Sample24Bit = 0x7FFFFF;
            }
            byte L = (byte) (Sample24Bit);
            byte L8 = (byte) (Sample24Bit >> 8);
            byte H16 = (byte) (Sample24Bit >> 16);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Index += 1;
        }
        return Result;
    }

    /**
     * Conversion of FloatTo32BIT
     */
// the Result length must be Source.length*4
    public byte[] ConvertFloatTo32Bit(float[] Source) {
        if (Source == null) {
            return null;
        }
        // Each input float produces four output bytes.
        int Samples = Source.length * 4;
//for better performance here,can reduce memory alloction,but the Result can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (Result == null || Result.length != Samples) {
            Result = new byte[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex += 4) {
            // With Scale2147483647f at 2^31, 1.0f yields 2^31, which the cast saturates to
            // 0x7FFFFFFF. -1.0f yields exactly -0x80000000.
            int Sample = (int) (Source[Index] * Scale2147483647f);
            if (Sample < -0x80000000) {
                Sample = -0x80000000;
            } else if (Sample > 0x7FFFFFFF) {
                Sample = 0x7FFFFFFF;
            }
            byte L = (byte) (Sample);
            byte L8 = (byte) (Sample >> 8);
            byte H16 = (byte) (Sample >> 16);
            byte H24 = (byte) (Sample >> 24);
            Result[ResultIndex] = L;
            Result[ResultIndex + 1] = L8;
            Result[ResultIndex + 2] = H16;
            Result[ResultIndex + 3] = H24;
            Index += 1;
        }
        return Result;
    }
////////////////////////////////////Integer Conversion to Floating Point Type///////////////////////////////
    /**
     * 16BitTo Float
     */
// the Result length must be Source.length/2
    public float[] Convert16BitToFloat(byte[] Source) {
        if (Source == null) {
            return null;
        }
        int Byte = 2;
        // A trailing odd byte is ignored.
        int Samples = Source.length / Byte;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex++) {
            int ResetSample = ((Source[Index] & 0xff) | (Source[Index + 1] << 8));
            float Sample = ResetSample * Scale16BIT;
            // Only -32768 can fall below -1 here, by about 0.00003.
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            ResultFloat[ResultIndex] = Sample;
            Index += Byte;
        }
        return ResultFloat;
    }

    /**
     * 24BitTo Float
     */
// the Result length must be Source.length/3
    public float[] Convert24BitToFloat(byte[] Source) {
        if (Source == null) {
            return null;
        }
        int Byte = 3;
        int Samples = Source.length / Byte;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex++) {
            int IntSample = ((Source[Index] & 0xff) | ((Source[Index + 1] & 0xff) << 8) | (Source[Index + 2] << 16));
            // With the 2^-23 scale, -8388608 maps to exactly -1.0 and 8388607 to just under 1.0.
            float Sample = IntSample * Scale24BIT;
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            ResultFloat[ResultIndex] = Sample;
            Index += Byte;
        }
        return ResultFloat;
    }

    /**
     * 32BitTo Float
     */
// the Result length must be Source.length/4
    public float[] Convert32BitToFloat(byte[] Source) {
        if (Source == null) {
            return null;
        }
        int Byte = 4;
        int Samples = Source.length / Byte;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex++) {
            int IntSample = ((Source[Index] & 0xff) | ((Source[Index + 1] & 0xff) << 8) | ((Source[Index + 2] & 0xff) << 16) | (Source[Index + 3] << 24));
            // With the 2^-31 scale, -2^31 maps to exactly -1.0.
            float Sample = IntSample * Scale32BIT;
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            ResultFloat[ResultIndex] = Sample;
            Index += Byte;
        }
        return ResultFloat;
    }

    /**
     * 64BitTo float
     */
// the Result length must be Source.length/8
    public float[] Convert64BitToFloat(byte[] Source) {
        if (Source == null) {
            return null;
        }
        int Byte = 8;
        int Samples = Source.length / Byte;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex++) {
            long LongSample = ((Source[Index] & 0xff) | ((long) (Source[Index + 1] & 0xff) << 8) | ((long) (Source[Index + 2] & 0xff) << 16) | ((long) (Source[Index + 3] & 0xff) << 24) | ((long) (Source[Index + 4] & 0xff) << 32) | ((long) (Source[Index + 5] & 0xff) << 40) | ((long) (Source[Index + 6] & 0xff) << 48) | ((long) Source[Index + 7] << 56));
            // A long times a float is computed in float, then widened to double.
            double Sample = LongSample * Scale64BIT;
            if (Sample < -1.0) {
                Sample = -1.0;
            } else if (Sample > 1.0) {
                Sample = 1.0;
            }
            ResultFloat[ResultIndex] = (float) Sample;
            Index += Byte;
        }
        return ResultFloat;
    }

    /**
     * IEEE32B Float To Float
     */
// the Result length must be SourcePCM.length/4
    public float[] Convert32BitIEEEFloatToFloat(byte[] SourcePCM) {
        if (SourcePCM == null) {
            return null;
        }
        int Samples = SourcePCM.length / 4;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultIndex = 0, Index = 0; ResultIndex < Samples; ResultIndex++) {
            int IntSample = ((SourcePCM[Index] & 0xff) | ((SourcePCM[Index + 1] & 0xff) << 8) | ((SourcePCM[Index + 2] & 0xff) << 16) | (SourcePCM[Index + 3] << 24));
            // A NaN fails both comparisons and passes through as NaN. Infinities are clamped.
            float Sample = Float.intBitsToFloat(IntSample);
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            ResultFloat[ResultIndex] = Sample;
            Index += 4;
        }
        return ResultFloat;
    }

    /**
     * IEEE64B Double To Float
     */
// the Result length must be SourcePCM.length/8
    public float[] Convert64BitIEEEDoubleToFloat(byte[] SourcePCM) {
        if (SourcePCM == null) {
            return null;
        }
        int Samples = SourcePCM.length / 8;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultPCMIndex = 0, Index = 0; ResultPCMIndex < Samples; ResultPCMIndex++) {
            // Bytes are assembled little-endian, one per statement. Only the top byte is left
            // unmasked, so its sign lands at bit 63.
            long T = ((SourcePCM[Index] & 0xff));
            long LongSample = T;
            LongSample |= ((long) (SourcePCM[Index + 1] & 0xff) << 8);
            LongSample |= ((long) (SourcePCM[Index + 2] & 0xff) << 16);
            LongSample |= ((long) (SourcePCM[Index + 3] & 0xff) << 24);
            LongSample |= ((long) (SourcePCM[Index + 4] & 0xff) << 32);
            LongSample |= ((long) (SourcePCM[Index + 5] & 0xff) << 40);
            LongSample |= ((long) (SourcePCM[Index + 6] & 0xff) << 48);
            LongSample |= ((long) SourcePCM[Index + 7] << 56);
            double Sample = Double.longBitsToDouble(LongSample);
            if (Sample < -1.0) {
                Sample = -1.0;
            } else if (Sample > 1.0) {
                Sample = 1.0;
            }
            // The clamp runs in double before narrowing, so the stored float stays within [-1, 1].
            ResultFloat[ResultPCMIndex] = (float) Sample;
            Index += 8;
        }
        return ResultFloat;
    }

    /**
     * G711 Alaw To Float
     */
// the Result length must be SourcePCM.length
    public float[] ConvertAlawToFloat(byte[] SourcePCM) {
        if (SourcePCM == null) {
            return null;
        }
        int Byte = 1;
        int Samples = SourcePCM.length / Byte;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultPCMIndex = 0, Index = 0; ResultPCMIndex < Samples; ResultPCMIndex++) {
            // The sign is read from bit 7 of the raw byte, before the XOR below flips that bit.
            int Alaw = SourcePCM[Index] & 0xff;
            int SignFlag = Alaw & 0x80;
            // XOR with 0xD5 toggles the sign bit and the alternate bits that A-law stores
            // inverted. The segment is then bits 4-6 and the step within it bits 0-3.
            Alaw ^= 0xD5;
            int Seg = ((Alaw & 0x70) >> 4);
            // Shifting the step up 4 and OR-ing 0x08 puts the value in the middle of its interval.
            // Segment 0 stays linear. Higher segments add the implied leading bit 0x100 and double
            // per segment. Example: segment 7, step 15 gives 0x1F8 << 6 = 32256.
            int PCM = (((Alaw & 0x0F) << 4) | 0x08);
            if (Seg > 0) {
                PCM = (PCM | 0x100) << (Seg - 1);
            }
            // Example: raw 0xD5 decodes to 0x08 and stays +8, because its bit 7 is set.
            if (SignFlag == 0) {
                PCM = -PCM;
            }
            int ResetSample = PCM;
            float Sample = ResetSample * Scale16BIT;
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            ResultFloat[ResultPCMIndex] = Sample;
            Index += Byte;
        }
        return ResultFloat;
    }

    /**
     * G711 Mulaw To Float
     */
// the Result length must be SourcePCM.length
    public float[] ConvertMulawToFloat(byte[] SourcePCM) {
        if (SourcePCM == null) {
            return null;
        }
        int Byte = 1;
        int Samples = SourcePCM.length / Byte;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultPCMIndex = 0, Index = 0; ResultPCMIndex < Samples; ResultPCMIndex++) {
            int Mulaw = SourcePCM[Index] & 0xFF;
            // XOR with all ones inverts every bit, since mu-law bytes are stored complemented.
            // Sign, segment and step are then read from the inverted value.
            Mulaw ^= 0xFFFFFFFF;
            int SignFlag = Mulaw & 0x80;
            int Seg = ((Mulaw & 0x70) >> 4);
            // The step is expanded with the mu-law bias of 0x84, which is removed after the shift.
            int PCM = ((Mulaw & 0x0F) << 3) + 0x84;
            if (Seg > 0) {
                PCM <<= Seg;
            }
            PCM -= 0x84;
            if (SignFlag != 0) {
                PCM = -PCM;
            }
            int ResetSample = PCM;
            float Sample = ResetSample * Scale16BIT;
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            ResultFloat[ResultPCMIndex] = Sample;
            Index += Byte;
        }
        return ResultFloat;
    }

    /**
     * G711 Alaw2 To Float
     */
// the Result length must be SourcePCM.length
    public float[] _ConvertAlawToFloat(byte[] SourcePCM) {
        if (SourcePCM == null) {
            return null;
        }
        int Byte = 1;
        int Samples = SourcePCM.length / Byte;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultPCMIndex = 0, Index = 0; ResultPCMIndex < Samples; ResultPCMIndex++) {
            // XOR 0x55 undoes the alternate-bit inversion and the mask drops the sign. The sign
            // comes from the raw byte and is positive when X > 127.
            int X = SourcePCM[Index] & 0xff;
            int IX = (X ^ 0x55) & 0x7F;
            int IEXP = IX >> 4;
            int MANT = IX & 0xF;
            if (IEXP > 0) {
                // Segments above 0 add the implied leading bit, worth 16 in mantissa units.
                MANT += 16;
            }
            // Shifting by 4 and adding 8 places the value mid-interval, and segments 2 and up
            // double per segment. Example: X = 0xD5 gives IX 0, so the result is +8.
            int MANT1 = (MANT << 4) + 8;
            if (IEXP > 1) {
                MANT1 <<= (IEXP - 1);
            }
            int Sample16Bit = (X > 127) ? MANT1 : -MANT1;
            float Sample = Sample16Bit * Scale16BIT;
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            ResultFloat[ResultPCMIndex] = Sample;
            Index += Byte;
        }
        return ResultFloat;
    }

    /**
     * G711 Mulaw2 To Float
     */
// the Result length must be SourcePCM.length
    public float[] _ConvertMulawToFloat(byte[] SourcePCM) {
        if (SourcePCM == null) {
            return null;
        }
        int Byte = 1;
        int Samples = SourcePCM.length / Byte;
//for better performance here,can reduce memory alloction,but the ResultFloat can only used Immediately and can't be save in another uncertain buffer(all values will be false)
        if (ResultFloat == null || ResultFloat.length != Samples) {
            ResultFloat = new float[Samples];
        }
        for (int ResultPCMIndex = 0, Index = 0; ResultPCMIndex < Samples; ResultPCMIndex++) {
            // ~X inverts the complemented mu-law byte. Exponent is bits 4-6 of the inverted value
            // and Mantissa the low 4 bits. The sign is taken from the raw byte: X below 128 is
            // negative.
            int X = SourcePCM[Index] & 0xff;
            int Mantissa = ~X;
            int Exponent = (Mantissa >> 4) & 0x7;
            int Segment = Exponent + 1;
            Mantissa &= 0x0F;
            int Step = 4 << Segment;
            // Each segment starts at 0x80 << Exponent and splits into 16 steps of 4 << Segment.
            // Step / 2 centres the value in its step, and 4 * 33 = 132 removes the mu-law bias.
            int Abs = ((0x80 << Exponent) + (Step * Mantissa) + (Step / 2) - 4 * 33);
            int Sample16Bit = (X < 128) ? (-Abs) : (Abs);
            float Sample = Sample16Bit * Scale16BIT;
            if (Sample < -1.0f) {
                Sample = -1.0f;
            } else if (Sample > 1.0f) {
                Sample = 1.0f;
            }
            ResultFloat[ResultPCMIndex] = Sample;
            Index += Byte;
        }
        return ResultFloat;
    }
}
