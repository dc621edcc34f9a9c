/*
 * Field-only holder of feedback parameters. Only DataInterval (1), CurrentPacketSize (1024) and
 * MaxPacketSize (1024) have initial values; every other field starts at zero until assigned.
 */
package USB.Audio;

public class Feedback {
    public int DataInterval = 1;

    /**
     * 流端点的当前采样率
     */
    public int CurrentSampleRate;

    /**
     * (wNominalFreq)
     */
    public int NominalFrequency;

    /**
     * wMaximumFreq
     */
    public int MaximumFrequency;

    public int CurrentPacketSize = 1024;

    public int MaxPacketSize = 1024;

    /**
     * (wPacketsPerSecond)
     */
    public int PacketsPerSecond;

    /**
     * (wFreqShift)
     */
    public int FrequencyShift;

    /**
     * (dwPhaseAccumulator)
     */
    public int PhaseAccumulator;

    /**
     * (dwFrequency)
     */
    public int MomentaryFrequency;
}
