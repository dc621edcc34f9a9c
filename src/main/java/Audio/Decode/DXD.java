/*
 * Converts 1-bit DSD byte streams to PCM in two stages, and estimates stream durations. In the
 * first stage, each incoming byte is written into a per-channel 32-byte FIFO ring. The last 16
 * bytes of that ring are then summed through eight precomputed tables built from the 64 taps in
 * HTAPS, giving one double per byte. The second stage passes those doubles through a per-channel
 * symmetric FIR ring, which emits one float per Step inputs. DSD2PCM_PreCalculation or Init() must
 * run before any translation or bit reversal, because the tables stay all zero until then. FIFO
 * and FIR objects carry per-channel history across calls, so each channel needs its own instance
 * and its blocks must arrive in stream order.
 */
package Audio.Decode;

public class DXD {
    /**
     * Ring length for the DSD history. It must stay a power of two so that FIFOMASK (31) can wrap
     * indices with a bitwise AND, including negative ones: (3 - 15) & 31 = 20.
     */
    private final int FIFOSIZE = 32;
    private final int FIFOMASK = FIFOSIZE - 1;
    /**
     * Number of entries in HTAPS, split into CTABLESLength groups of eight taps, one group per
     * byte of history.
     */
    private final int HTAPSLength = 64;
    private final int CTABLESLength = 8;
    /**
     * Half of a symmetric 128-tap response. The translate loops apply these taps directly to the
     * newest eight bytes and, through bit reversal, mirrored to the eight older bytes.
     */
    public final double[] HTAPS = new double[]{
            0.0971241146326065,
            0.09613438695669174,
            0.09417884051799774,
            0.09130441397428513,
            0.08757947385311127,
            0.08309142291545868,
            0.07794369012117386,
            0.0722522884607315,
            0.06614191830158234,
            0.05974199250340462,
            0.05318259820342064,
            0.046590596437454224,
            0.040086034685373306,
            0.033778972923755646,
            0.027766844257712364,
            0.022132400423288345,
            0.016942327842116356,
            0.012246509082615376,
            0.008077938109636307,
            0.004453237634152174,
            0.0013737069675698876,
            -0.0011731801787391305,
            -0.0032119303941726685,
            -0.004776942543685436,
            -0.005910288542509079,
            -0.006659460719674826,
            -0.007075188681483269,
            -0.007209402043372393,
            -0.0071134064346551895,
            -0.006836325861513615,
            -0.006423840299248695,
            -0.0059172301553189754,
            -0.005352733191102743,
            -0.004761189222335815,
            -0.0041679497808218,
            -0.0035930152516812086,
            -0.0030513592064380646,
            -0.0025533910375088453,
            -0.0021055196411907673,
            -0.001710767624899745,
            -0.0013694072840735316,
            -0.0010795785346999764,
            -0.0008378686034120619,
            -0.0006398308323696256,
            -0.00048043273272924125,
            -0.00035442548687569797,
            -0.0002566348121035844,
            -0.0001821757323341444,
            -0.00012659899948630482,
            -8.597726991865784e-05,
            -5.6941888033179566e-05,
            -3.668060162453912e-05,
            -2.29067027248675e-05,
            -1.3808957191940863e-05,
            -7.99057579570217e-06,
            -4.403850653034169e-06,
            -2.2856709165353095e-06,
            -1.0976077646773774e-06,
            -4.7286428639381484e-07,
            -1.7129652007952245e-07,
            -4.282776089326035e-08,
            1.1942199451553392e-09,
            9.491789576543397e-09,
            7.474500129944772e-09,
    };
    /**
     * CoefficientTables[7 - g][b] holds the signed sum of taps g*8 to g*8+7 for byte pattern b, so
     * the tables run from the last tap group to the first.
     */
    private final float[][] CoefficientTables;
    /**
     * Maps each byte to its bit-reversed value, e.g. 0x01 to 0x80 and 0x03 to 0xC0. It stays all
     * zeros until precalculation.
     */
    private final int[] DSD2PCM_BitReverse = new int[256];
    public boolean PreCalculated;

    /**
     * The tables are allocated zeroed here; filling them waits for Init or DSD2PCM_PreCalculation.
     */
    public DXD() {
        CoefficientTables = new float[CTABLESLength][256];
        PreCalculated = false;
    }

    /**
     * Treats SampleRate / 8 as bytes per second per channel, at one bit per sample. The integer
     * divisions truncate to whole seconds before scaling: SampleRate 2822400 gives 352800, and
     * DataSize 1000000 over 2 channels gives 500000 / 352800 = 1, returned as 1000000. A
     * ChannelNum of 0 or a SampleRate below 8 throws ArithmeticException.
     */
    public static long GetDurationUs(final int SampleRate, final int ChannelNum, final long DataSize) {
        int BytesPerSample = SampleRate / 8;
        long TimeUs = DataSize / ChannelNum / BytesPerSample * 1000000L;
        return TimeUs;
    }

    /**
     * Same formula in double arithmetic, so fractions survive: the example above gives
     * 1.4172335... seconds, which the cast truncates to 1417233. A zero divisor does not throw
     * here; the quotient becomes infinite or NaN, and the long cast yields Long.MAX_VALUE,
     * Long.MIN_VALUE or 0.
     */
    public static long GetTimeUs(final int SampleRate, final int ChannelNum, final long DataSize) {
        int BytesPerSample = SampleRate / 8;
        long TimeUs = (long) ((double) DataSize / ((double) ChannelNum * BytesPerSample) * 1000000);
        return TimeUs;
    }

    /**
     * Builds both lookup tables; once PreCalculated is set, later calls return immediately.
     */
    public void DSD2PCM_PreCalculation() {
        if (PreCalculated)
            return;
        {
            // Table mapping each byte to its bit-reversed value
            int reversed = 0;
            for (int i = 0; i < 256; i++) {
                DSD2PCM_BitReverse[i] = reversed;
                // Each pass increments a bit-reversed counter. A bit flipping from 0 to 1 ends the
                // carry, while a bit flipping from 1 to 0 carries into the next lower bit. After
                // entry 1 (0x80), 0x80 clears and 0x40 sets, giving entry 2 = 0x40.
                for (int m = 0x80; m != 0; m >>= 1)
                    if ((reversed ^= m) >= m)
                        break;
            }
        }

        {
            // Precomputed filter sums for every 8-bit pattern of each tap group
            int i;
            int j;
            for (i = 0; i < CTABLESLength; ++i) {
                int n = HTAPSLength - i * 8;
                // Caps each group at eight taps. n only falls below eight if HTAPSLength is not a
                // multiple of eight; with 64 taps the last group gets exactly 64 - 56 = 8.
                if (n > 8) {
                    n = 8;
                }
                for (j = 0; j < 256; ++j) {
                    int m;
                    double acc = 0.0;
                    for (m = 0; m < n; ++m) {
                        int bit = (j >> (7 - m)) & 1;
                        // (bit << 1) - 1 turns a set bit into +1 and a clear bit into -1, and the
                        // MSB (m = 0) pairs with the group's first tap. For j = 0xFF the entry is
                        // the plain sum of the eight taps; for j = 0 it is that sum negated.
                        acc += ((bit << 1) - 1) * HTAPS[i * 8 + m];
                    }
                    // Stored in reverse group order, so table 0 covers taps 56 to 63 and table 7
                    // covers taps 0 to 7.
                    CoefficientTables[7 - i][j] = (float) acc;
                }
            }
        }
        PreCalculated = true;
    }

    /**
     * As an inner class, the FIFO can only be created through this DXD instance. All 32 slots
     * start at 0x69, so the first outputs are computed from that fill value rather than from
     * zeros.
     */
    public FIFO GetFIFO() {
        FIFO FIFO = new FIFO();
        FIFO.FIFO = new int[FIFOSIZE];
        for (int Index = 0; Index < FIFOSIZE; Index++) {
            FIFO.FIFO[Index] = 0x69;
        }
        FIFO.FIFOPosition = 0;
        return FIFO;
    }

    /**
     * Puts the FIFO back into the state GetFIFO creates, so history from earlier blocks does not
     * leak into later outputs.
     */
    public void FIFOReset(FIFO FIFO) {
        for (int Index = 0; Index < FIFOSIZE; Index++) {
            FIFO.FIFO[Index] = 0x69;
        }
        FIFO.FIFOPosition = 0;
    }

    /**
     * Does nothing once the tables are built.
     */
    public void Init() {
        if (!PreCalculated) {
            DSD2PCM_PreCalculation();
        }
    }

    /**
     * Reverses the bit order of each byte in place. Before precalculation the table is all zeros,
     * so every byte would become 0.
     */
    public void DSD2BigEndian(byte[] DSD) {
        for (int Index = 0; Index < DSD.length; Index++) {
            int Byte = DSD[Index] & 0xFF;
            DSD[Index] = (byte) DSD2PCM_BitReverse[Byte];
        }
    }

    /**
     * Decodes Samples interleaved frames of ChannelNum bytes and writes one double per byte at the
     * same interleaved index. Destination therefore needs at least Samples * ChannelNum entries.
     * With IsLittleEndian set, each byte is bit-reversed first, giving the MSB-first order the
     * tables expect. Each channel's FIFO position is stored back for the next call.
     */
    public void DSD2PCM_Translate(int ChannelNum, FIFO[] FIFOS, int Samples, byte[] Source, boolean IsLittleEndian, double[] Destination) {
        int Count;
        int Index;
        if (IsLittleEndian) {
            for (Count = 0; Count < ChannelNum; ++Count) {
                FIFO FIFO = FIFOS[Count];
                int NewPosition = 0, MaskedPosition;
                int Position = FIFO.FIFOPosition;
                for (int SamplePosition = 0; SamplePosition < Samples; ++SamplePosition) {
                    // Byte index of this channel in the current frame: with 2 channels, channel 1
                    // reads 1, 3, 5 and so on.
                    int Offset = NewPosition + Count;
                    int wmsb = Source[Offset] & 0xFF;
                    NewPosition += ChannelNum;
                    wmsb = DSD2PCM_BitReverse[wmsb];
                    FIFO.FIFO[Position] = wmsb;
                    // The byte written eight steps earlier now leaves the newest-eight window.
                    // Reversing its bits here lets the older half reuse the same tables as a
                    // mirror image of the newer half. The position advances by one per byte, so
                    // each byte, including the initial fill, is reversed exactly once.
                    MaskedPosition = (Position - (FIFOSIZE / 4)) & FIFOMASK;
                    FIFO.FIFO[MaskedPosition] = DSD2PCM_BitReverse[FIFO.FIFO[MaskedPosition] & 0xFF];
                    double Accumulation = 0.0;
                    // Index 0 pairs the newest byte (Position) with the oldest (Position - 15),
                    // and Index 7 pairs Position - 7 with Position - 8. All 128 bits thus pass
                    // through the symmetric filter with 16 lookups and no per-bit multiplies.
                    for (Index = 0; Index < FIFOSIZE / 4; ++Index) {
                        wmsb = FIFO.FIFO[(Position - Index) & FIFOMASK] & 0xFF;
                        int wlsb = FIFO.FIFO[(Position - (FIFOSIZE / 2 - 1) + Index) & FIFOMASK] & 0xFF;
                        Accumulation += CoefficientTables[Index][wmsb] + CoefficientTables[Index][wlsb];
                    }
                    Destination[Offset] = Accumulation;
                    // Advances one byte per output; the mask keeps the position within 0 to 31.
                    Position = (Position + 1) & FIFOMASK;
                }
                FIFO.FIFOPosition = Position;
            }
            return;
        }
        for (Count = 0; Count < ChannelNum; ++Count) {
            FIFO FIFO = FIFOS[Count];
            int MaskedPosition, NewPosition = 0;
            int Position = FIFO.FIFOPosition;
            for (int SamplePosition = 0; SamplePosition < Samples; ++SamplePosition) {
                int Offset = NewPosition + Count;
                int Wmsb = Source[Offset] & 0xFF;
                NewPosition += ChannelNum;
                FIFO.FIFO[Position] = Wmsb;
                MaskedPosition = (Position - (FIFOSIZE / 4)) & FIFOMASK;
                FIFO.FIFO[MaskedPosition] = DSD2PCM_BitReverse[FIFO.FIFO[MaskedPosition] & 0xFF];
                double Accumulation = 0.0;
                for (Index = 0; Index < FIFOSIZE / 4; ++Index) {
                    Wmsb = FIFO.FIFO[(Position - Index) & FIFOMASK] & 0xFF;
                    int Wlsb = FIFO.FIFO[(Position - (FIFOSIZE / 2 - 1) + Index) & FIFOMASK] & 0xFF;
                    Accumulation += CoefficientTables[Index][Wmsb] + CoefficientTables[Index][Wlsb];
                }
                Destination[Offset] = Accumulation;
                Position = (Position + 1) & FIFOMASK;
            }
            FIFO.FIFOPosition = Position;
        }
    }

    /**
     * Single-channel form of the little-endian branch. It reads Samples bytes from SourcePosition
     * every Source_Stride bytes and writes every Destination_Stride doubles, so interleaved or
     * planar layouts both work by choosing the strides.
     */
    public void DSD2PCM_Translate_LittleEndian(FIFO FIFO, int Samples, byte[] Source, int Source_Stride, int SourcePosition, double[] Destination, int Destination_Stride, int DestinationPosition) {
        int wmsb;
        int wlsb;
        int position = FIFO.FIFOPosition;
        while (Samples-- > 0) {
            wmsb = Source[SourcePosition] & 0xFF;
            wmsb = DSD2PCM_BitReverse[wmsb];
            FIFO.FIFO[position] = wmsb;
            SourcePosition += Source_Stride;
            int maskedPosition = (position - (FIFOSIZE / 4)) & FIFOMASK;
            FIFO.FIFO[maskedPosition] = DSD2PCM_BitReverse[FIFO.FIFO[maskedPosition] & 0xFF];
            double Accumulation = 0.0;
            for (int Index = 0; Index < FIFOSIZE / 4; ++Index) {
                wmsb = FIFO.FIFO[(position - Index) & FIFOMASK] & 0xFF;
                wlsb = FIFO.FIFO[(position - (FIFOSIZE / 2 - 1) + Index) & FIFOMASK] & 0xFF;
                Accumulation += CoefficientTables[Index][wmsb] + CoefficientTables[Index][wlsb];
            }
            Destination[DestinationPosition] = Accumulation;
            DestinationPosition += Destination_Stride;
            position = (position + 1) & FIFOMASK;
        }
        FIFO.FIFOPosition = position;
    }

    /**
     * Same as DSD2PCM_Translate_LittleEndian, except that incoming bytes are stored unreversed,
     * for MSB-first input.
     */
    public void DSD2PCM_Translate_BigEndian(FIFO FIFO, int Samples, byte[] Source, int Source_Stride, int SourcePosition, double[] Destination, int Destination_Stride, int DestinationPosition) {
        int wmsb;
        int wlsb;
        int position = FIFO.FIFOPosition;
        while (Samples-- > 0) {
            wmsb = Source[SourcePosition] & 0xFF;
            FIFO.FIFO[position] = wmsb;
            SourcePosition += Source_Stride;
            int maskedPosition = (position - (FIFOSIZE / 4)) & FIFOMASK;
            FIFO.FIFO[maskedPosition] = DSD2PCM_BitReverse[FIFO.FIFO[maskedPosition] & 0xFF];
            double Accumulation = 0.0;
            for (int Index = 0; Index < FIFOSIZE / 4; ++Index) {
                wmsb = FIFO.FIFO[(position - Index) & FIFOMASK] & 0xFF;
                wlsb = FIFO.FIFO[(position - (FIFOSIZE / 2 - 1) + Index) & FIFOMASK] & 0xFF;
                Accumulation += CoefficientTables[Index][wmsb] + CoefficientTables[Index][wlsb];
            }
            Destination[DestinationPosition] = Accumulation;
            DestinationPosition += Destination_Stride;
            position = (position + 1) & FIFOMASK;
        }
        FIFO.FIFOPosition = position;
    }

    /**
     * HalfOrder 48, for instance, asks for 96 slots and gets a 128-slot buffer with BufferMask
     * 127. A HalfOrder of 0 leaves one slot and mask 0. The buffer starts zeroed, so early outputs
     * treat the missing history as silence.
     */
    public void Init(FIR FIR, double[] HalfCoefficients, int HalfOrder) {
        int Size;
        // Smallest power of two holding the full filter order
        for (Size = 1; Size < 2 * HalfOrder; Size <<= 1) ;
        FIR.BufferSize = Size;
        FIR.BufferMask = FIR.BufferSize - 1;
        FIR.BufferPosition = 0;
        FIR.Buffer = new double[FIR.BufferSize];
        FIR.FilterCoefficients = new double[HalfOrder];
        System.arraycopy(HalfCoefficients, 0, FIR.FilterCoefficients, 0, HalfOrder);
        FIR.FilterCoefficients = HalfCoefficients;
        FIR.HalfOrder = HalfOrder;
    }

    /**
     * Creates the FIR through this DXD instance, as the inner class requires.
     */
    public FIR CreateFIR(int HalfOrder, double[] HalfCoefficients) {
        FIR FIR = new FIR();
        Init(FIR, HalfCoefficients, HalfOrder);
        return FIR;
    }

    /**
     * Clears the buffer and coefficient references, so processing with this FIR afterwards throws
     * NullPointerException. Null input is accepted, and the result is always 0.
     */
    public int FIRDestory(FIR FIR) {
        if (FIR != null) {
            FIR.Buffer = null;
            FIR.FilterCoefficients = null;
        }
        return 0;
    }

    /**
     * Decimates one channel by Step: each group of Step inputs is added to the ring, then one
     * float is produced, so SampleSize 96 with Step 2 yields 48 outputs. Returns -1 without
     * touching any state when SampleSize is below Step, otherwise 0.
     */
    public int State2Process(FIR FIR, double[] InputData, int InputOffest, float[] OutputData, int OutOffest, int SampleSize, int Step) {
        int I, StepCount, Count;
        if (SampleSize < Step)
            return -1;
        int FIRHalfOrderSize = 2 * FIR.HalfOrder;
        for (I = 0; I < SampleSize; I += Step) {

            for (StepCount = 0; StepCount < Step; ++StepCount) {
                // The write index is not masked, so BufferPosition + Step must not pass
                // BufferSize. This holds when Step divides BufferSize, because the position then
                // always stays a multiple of Step.
                FIR.Buffer[FIR.BufferPosition + StepCount] = InputData[InputOffest++];
            }
            FIR.BufferPosition = (FIR.BufferPosition + Step) & FIR.BufferMask;
            double Sample = 0.0;
            // Right walks forward from BufferPosition and Left walks backward from 2 * HalfOrder -
            // 1 slots past it. Each coefficient therefore weighs two samples equally far from the
            // ends of a 2 * HalfOrder window. A symmetric filter needs only HalfOrder multiplies
            // this way, and the last coefficient lands on the two middle samples.
            int Right = FIR.BufferPosition;
            int Left = (FIR.BufferPosition + FIRHalfOrderSize - 1) & FIR.BufferMask;
            for (Count = 0; Count < FIR.HalfOrder; ++Count) {
                Sample += FIR.FilterCoefficients[Count] * (FIR.Buffer[FIR.BufferMask & (Right + Count)] + FIR.Buffer[FIR.BufferMask & (Left - Count)]);
            }
            OutputData[OutOffest++] = (float) Sample;
        }
        return 0;
    }

    /**
     * Interleaved form: for each k below Step, channel c of group g reads input g * ChannelNum *
     * Step + c + k * ChannelNum, and the group writes output g * ChannelNum + c. With 2 channels
     * and Step 2, channel 1 reads inputs 1 and 3 for output 1, then 5 and 7 for output 3. Each
     * channel uses its own entry of FIRS.
     */
    public int State2Process(int ChannelNum, FIR[] FIRS, double[] InputData, float[] OutputData, int SampleSize, int Step) {
        int InputPosition;
        int InputChannelPosition;
        int I = 0, StepCount, Count;
        if (SampleSize < Step)
            return -1;

        int InputChannelPositionStep = ChannelNum * Step;
        for (int ChannelCount = 0; ChannelCount < ChannelNum; ++ChannelCount) {
            FIR FIR = FIRS[ChannelCount];
            int FIRHalfOrderSize = 2 * FIR.HalfOrder;
            InputChannelPosition = 0;
            int OutputChannelPosition = 0;
            for (I = 0; I < SampleSize; I += Step) {
                InputPosition = InputChannelPosition + ChannelCount;
                InputChannelPosition += InputChannelPositionStep;
                for (StepCount = 0; StepCount < Step; ++StepCount) {
                    FIR.Buffer[FIR.BufferPosition + StepCount] = InputData[InputPosition + StepCount * ChannelNum];
                }
                FIR.BufferPosition = (FIR.BufferPosition + Step) & FIR.BufferMask;
                double Sample = 0.0;
                int Right = FIR.BufferPosition;
                int Left = (FIR.BufferPosition + FIRHalfOrderSize - 1) & FIR.BufferMask;
                for (Count = 0; Count < FIR.HalfOrder; ++Count) {
                    Sample += FIR.FilterCoefficients[Count] * (FIR.Buffer[(Right + Count) & FIR.BufferMask] + FIR.Buffer[(Left - Count) & FIR.BufferMask]);
                }
                int OutputPosition = OutputChannelPosition + ChannelCount;
                OutputData[OutputPosition] = (float) Sample;
                OutputChannelPosition += ChannelNum;
            }
        }

        return 0;
    }

    /**
     * History ring and next write index for one DSD channel. They are kept between translate calls
     * so consecutive blocks decode as one stream.
     */
    public class FIFO {

        public int[] FIFO;
        public int FIFOPosition;
    }

    /**
     * Per-channel decimator state. Buffer is a power-of-two ring indexed through BufferMask,
     * BufferPosition is the write slot for the next group, and FilterCoefficients holds HalfOrder
     * coefficients of a symmetric response.
     */
    public class FIR {

        public double[] Buffer;
        public int BufferSize;
        public int BufferMask;
        public int BufferPosition;
        public int HalfOrder;
        public double[] FilterCoefficients;
    }

    /**
     * 48 values whose magnitude is largest in the last entry; in State2Process the last
     * coefficient falls on the middle pair of the window.
     */
    public final double[] State2FilterCoefficients = new double[]{
            -1.33768885e-06,
            -3.48297382e-06,
            -5.16205946e-06,
            -1.69056875e-06,
            1.547370698e-05,
            5.772301329e-05,
            0.00013536634905,
            0.00025080092604,
            0.00039047665991,
            0.00051918676923,
            0.00058124385617,
            0.0005122819709,
            0.00026221396059,
            -0.00017530374211,
            -0.00073703173457,
            -0.00128134808988,
            -0.00160838203424,
            -0.00151339001247,
            -0.00086495262361,
            0.00031446525259,
            0.00179777272355,
            0.00316403730329,
            0.00388856110053,
            0.00350400707295,
            0.0017932098382,
            -0.00105068213937,
            -0.00436803832934,
            -0.00713285331154,
            -0.00821685345603,
            -0.00676581108107,
            -0.00258088650527,
            0.00363150734425,
            0.01026408477035,
            0.01512886777062,
            0.0160582715754,
            0.01164802299008,
            0.00192623920806,
            -0.0112844420959,
            -0.02448722392416,
            -0.03316480848596,
            -0.0328572061781,
            -0.02040745815192,
            0.00496575740322,
            0.04109805784177,
            0.08302746247746,
            0.12388722932786,
            0.15635873283656,
            0.17432985712158
    };
}
