/*
 * Holds a DSF stream's parameters and decodes its channel-blocked DSD bytes, either into
 * interleaved float PCM or into interleaved DSD bytes, with DXD doing the per-channel conversion
 * and filtering. ChannelNum, SampleRate and BitsPerSample must be set before use. InitDownSampling
 * may be called before Decode, and GetFinalFloatPCMData reads the result. Output arrays, FIFOs and
 * filters are fields reused between calls, and each call overwrites them.
 */
package Audio.Decode;

public class DSF
{
    public int BitsPerSample;
    public long DataSize;
    public int SampleRate;
    public int ChannelNum;
    public int Reserved;
    public int BlockSizePerChannel;
    public long PointerToAudioDataChunk;

    public int Step;

    public int FormatID;
    public int FormatVersion;

    public int ChannelType;

    public long SampleCount;

    /* Per-channel down-sampling filters. */
    public DXD.FIR[] FIRS;

    /* Final interleaved float PCM output. */
    public float[] FinalFloatPCMData;

    /* Interleaved DSD output of DSD2BigEndian. */
    public byte[] FinalDSD;

    /* Interleaved double PCM data. */
    public double[] Float64PCMData;

    /* Per-channel DSD decoder state. */
    public DXD.FIFO[] FIFOS;

    /* Per-channel down-sampled output. */
    public float[][] DownSamplingFloatOut;

    /* Per-channel decoded double PCM data. */
    public double[][] Floats;

    public boolean EnableDownSampling;

    public int FinalPCMSampleRate;

    public DSF()
    {
        // A value of 1 selects the DXD.DSD2BigEndian call and the little-endian translation in
        // Decode. 4096 is the byte count per channel that input lengths must be a multiple of.
        BitsPerSample = 1;
        BlockSizePerChannel = 4096;
        EnableDownSampling = false;
        Step = 2;
    }

    public byte[] DSD2BigEndian(DXD DXD, byte[] DSDSource)
    {
        // Input must be a whole number of blocks; otherwise null is returned and FinalDSD is left
        // untouched.
        if (DSDSource == null || DSDSource.length == 0 || DSDSource.length % BlockSizePerChannel != 0)
        {
            return null;
        }

        if (BitsPerSample == 1)
        {
            DXD.DSD2BigEndian(DSDSource);
        }

        int Samples = DSDSource.length;

        if (FinalDSD == null || FinalDSD.length != Samples)
        {
            FinalDSD = new byte[Samples];
        }

        int Channel = ChannelNum;

        int Block = 0;
        // The buffer is split evenly across channels, channel 0 first. Each byte then goes to
        // every Channel-th slot, so with 2 channels a0 a1 b0 b1 becomes a0 b0 a1 b1.
        int SamplePerChannel = Samples / Channel;
        int ChannelPosition;

        for (int Index = 0; Index < Channel; Index ++)
        {
            ChannelPosition = 0;

            for (int I = 0; I < SamplePerChannel; I += 1)
            {
                FinalDSD[ChannelPosition + Index] = DSDSource[Block + I];
                ChannelPosition += Channel;
            }

            Block += SamplePerChannel;
        }

        // Returns the shared field, so a later call overwrites what an earlier caller holds.
        return FinalDSD;
    }

    public int getDSDPerPCMSampleRate()
    {
        return SampleRate / 8;
    }

    /**
     * Step changes only when the target rate changes. Targets equal to or above the decoded rate,
     * and non-positive ones, disable down-sampling.
     */
    public void InitDownSampling(final int DownSamples)
    {
        int DSD2PCMSampleRate = getDSDPerPCMSampleRate();

        // For example, SampleRate 2822400 gives 352800. A target of 352800 turns filtering off and
        // 88200 sets Step to 4. A target of 400000 fails the next test, because 352800/400000 is
        // 0.
        if (DSD2PCMSampleRate > 0 && DSD2PCMSampleRate == DownSamples)
        {
            EnableDownSampling = false;
            return;
        }

        if (DownSamples <= 0 || SampleRate / 8 / DownSamples < 1)
        {
            EnableDownSampling = false;
            return;
        }

        if (FinalPCMSampleRate != DownSamples)
        {
            Step = SampleRate / 8 / DownSamples;
            FinalPCMSampleRate = DownSamples;
        }

        EnableDownSampling = (DownSamples > 0);
    }

    public void Decode(DXD DXD, byte[] Data)
    {
        if (Data == null || Data.length == 0 || Data.length % BlockSizePerChannel != 0)
        {
            return;
        }

        int Samples = Data.length;

        if (Float64PCMData == null || Float64PCMData.length != Samples)
        {
            Float64PCMData = new double[Samples];
        }

        int Channel = ChannelNum;

        if (FIFOS == null || FIFOS.length != Channel)
        {
            FIFOS = new DXD.FIFO[Channel];

            for (int Index = 0;Index < Channel; Index ++)
            {
                FIFOS[Index] = DXD.GetFIFO();
            }
        }

        // Each channel reads exactly one block, starting at offset Index*Block, so Data is
        // expected as one block per channel; with 2 channels, channel 1 starts at byte 4096.
        int Block = BlockSizePerChannel;

        int PerChannelLength = Float64PCMData.length / Channel;

        if (Floats == null || Floats.length != Channel || Floats[0].length != Channel)
        {
            Floats = new double[Channel][PerChannelLength];
        }

        int ChannelPosition;

        // BitsPerSample 1 picks the little-endian translation and any other value picks the
        // big-endian one; each writes into that channel's row of Floats.
        if (BitsPerSample == 1)
        {
            for (int Index = 0; Index < Channel; Index ++)
            {
                DXD.DSD2PCM_Translate_LittleEndian(FIFOS[Index], Block, Data, 1, Index * Block, Floats[Index], 1, 0);
            }
        }
        else
        {
            for (int Index = 0; Index < Channel; Index ++)
            {
                DXD.DSD2PCM_Translate_BigEndian(FIFOS[Index], Block, Data, 1, Index * Block, Floats[Index], 1, 0);
            }
        }

        if (EnableDownSampling)
        {
            DownSampling(DXD, Floats, PerChannelLength, Channel);

            // For example, 8192 input bytes over 2 channels give 4096 per channel. With Step 8
            // that is 512 per channel and 1024 interleaved floats.
            int SamplesDown = PerChannelLength / Step;

            int FinalDownSamplingFloatOutLength = SamplesDown * Channel;

            if (FinalFloatPCMData == null || FinalFloatPCMData.length != FinalDownSamplingFloatOutLength)
            {
                FinalFloatPCMData = new float[FinalDownSamplingFloatOutLength];
            }

            for (int Index = 0; Index < Channel; Index ++)
            {
                ChannelPosition = 0;

                for (int I = 0; I < SamplesDown; I += 1)
                {
                    FinalFloatPCMData[ChannelPosition + Index] = DownSamplingFloatOut[Index][I];
                    ChannelPosition += Channel;
                }
            }

            // Returning here leaves Float64PCMData with its earlier contents; GetFinalFloatPCMData
            // does not read it while down-sampling is on.
            return;
        }

        for (int Index = 0; Index < Channel; Index ++)
        {
            ChannelPosition = 0;

            for (int I = 0; I < PerChannelLength; I += 1)
            {
                Float64PCMData[ChannelPosition + Index] = Floats[Index][I];
                ChannelPosition += Channel;
            }
        }
    }

    public void DownSampling(DXD DXD, double[][] Data, int SamplesPerChannel, final int Channel)
    {
        if (Data == null || Data.length == 0)
        {
            return;
        }

        // Per-channel output length, with any remainder of SamplesPerChannel / Step dropped; 4100
        // samples at Step 8 give 512.
        int DownSamplingFloatOutLength = SamplesPerChannel / Step;

        if (DownSamplingFloatOut == null || DownSamplingFloatOut.length != DownSamplingFloatOutLength)
        {
            DownSamplingFloatOut = new float[Channel][DownSamplingFloatOutLength];
        }

        // Filters are rebuilt only when the channel count changes, so each channel passes the same
        // filter object across calls.
        if (FIRS == null || FIRS.length != Channel)
        {
            FIRS = new DXD.FIR[Channel];

            for (int Index = 0; Index < Channel; Index ++)
            {
                FIRS[Index] = DXD.CreateFIR(48, DXD.State2FilterCoefficients);
            }
        }

        // Each channel is read from offset 0 of its input row and written from offset 0 of its
        // output row, which is sized SamplesPerChannel / Step.
        for (int Index = 0; Index < Channel; Index ++)
        {
            DXD.State2Process(FIRS[Index], Data[Index], 0, DownSamplingFloatOut[Index], 0, SamplesPerChannel, Step);
        }
    }

    public float[] GetFinalFloatPCMData()
    {
        // With down-sampling off, the interleaved doubles are narrowed to floats on every call.
        // With it on, the interleaved result that Decode built is returned unchanged.
        if (EnableDownSampling == false && Float64PCMData != null)
        {
            if (FinalFloatPCMData == null || FinalFloatPCMData.length != Float64PCMData.length)
            {
                FinalFloatPCMData = new float[Float64PCMData.length];
            }

            for (int Index = 0; Index < FinalFloatPCMData.length; Index += 1)
            {
                FinalFloatPCMData[Index] = (float)Float64PCMData[Index];
            }
        }

        return FinalFloatPCMData;
    }
}
