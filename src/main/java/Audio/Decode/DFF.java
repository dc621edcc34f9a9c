/*
 * Holds a DSD stream's parameters and turns its bytes into float PCM through DXD helpers.
 * InitDownSampling sets Step and the flag before Decode runs. Decode fills Float64PCMData and,
 * when down-sampling is enabled, DownSampling fills FinalFloatPCMData. GetFinalFloatPCMData then
 * returns that buffer or a float copy of the undecimated data. Buffers, FIFOs and filters are kept
 * between calls and rebuilt only when a length or the channel count changes.
 */
package Audio.Decode;

public class DFF
{
    public int BitsPerSample;
    public long DataSize;
    public int SampleRate;
    public int ChannelNum;
    public int BlockSizePerChannel;
    public long PointerToAudioDataChunk;

    public int Step;

    public int FormatID;
    public int FormatVersion;

    public int ChannelType;

    public long SampleCount;

    /* Per-channel down-sampling filters. */
    public DXD.FIR[] FIRS;

    /* Decoded double PCM data. */
    public double[] Float64PCMData;

    /* Final float PCM output. */
    public float[] FinalFloatPCMData;

    /* Per-channel DSD decoder state. */
    public DXD.FIFO[] FIFOS;

    public boolean EnableDownSampling;

    public int FinalPCMSampleRate;

    public DFF()
    {
        BitsPerSample = 8;
        EnableDownSampling = false;
        Step = 2;
    }

    /**
     * Eight DSD bits make one PCM sample; for example, 2822400 gives 352800.
     */
    public int getDSDPerPCMSampleRate()
    {
        return SampleRate / 8;
    }

    /**
     * Down-sampling is turned off when the target is not below the decoded rate, or when the target
     * is not positive.
     */
    public void InitDownSampling(final int DownSamples)
    {
        int DSD2PCMSampleRate = getDSDPerPCMSampleRate();

        if (DownSamples <= 0 || DSD2PCMSampleRate <= DownSamples)
        {
            EnableDownSampling = false;
            return;
        }

        // FinalPCMSampleRate starts at 0, so the first positive target always sets Step. For
        // example, SampleRate 2822400 with target 44100 gives Step 8, while target 48000 truncates
        // 7.35 to 7.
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

        // Holds one double per input byte; the array is reused while the Data length stays the
        // same.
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

        // A ChannelNum of 0 throws ArithmeticException here.
        int PerChannelLength = Float64PCMData.length / Channel;

        DXD.DSD2PCM_Translate(
                Channel,
                FIFOS,
                PerChannelLength,
                Data,
                false,
                Float64PCMData);

        if (EnableDownSampling)
        {
            DownSampling(DXD, Float64PCMData, PerChannelLength, Channel);
        }
    }

    public void DownSampling(DXD DXD, double[] Data, int SamplesPerChannel, final int Channel)
    {
        if (Data == null || Data.length == 0 || Data.length % Channel != 0)
        {
            return;
        }

        // For example, 4096 samples per channel, Step 8 and 2 channels give 512*2=1024 floats.
        int DownSamplingFloatOutLength = SamplesPerChannel / Step * Channel;

        if (FinalFloatPCMData == null || FinalFloatPCMData.length != DownSamplingFloatOutLength)
        {
            FinalFloatPCMData = new float[DownSamplingFloatOutLength];
        }

        // Filters are made once per channel count, and the same filter objects are passed on every
        // later call.
        if (FIRS == null || FIRS.length != Channel)
        {
            FIRS = new DXD.FIR[Channel];

            for (int Index = 0; Index < Channel; Index ++)
            {
                FIRS[Index] = DXD.CreateFIR(48, DXD.State2FilterCoefficients);
            }
        }

        DXD.State2Process(Channel, FIRS, Data, FinalFloatPCMData, SamplesPerChannel, Step);
    }

    public float[] GetFinalFloatPCMData()
    {
        // Without down-sampling, the doubles are narrowed into a float array of the same length on
        // each call. With down-sampling, the buffer that DownSampling filled is returned as is.
        // Null comes back before either exists.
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
