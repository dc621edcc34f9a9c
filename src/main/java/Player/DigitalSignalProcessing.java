/*
 * Scales float PCM buffers in place. A base factor (1 for PCM, DSD2PCMGain for DSD) is multiplied
 * by ReplayGain when that is enabled and by PlaybackPreamp, then capped by a peak. Setters take
 * decibels and convert them to linear factors, except SetReplayGain, whose values are used as
 * given. TotalReplayGain records the last factor computed.
 */
package Player;

import Audio.AudioReplayGain;
import Audio.DataUtils;

public class DigitalSignalProcessing {
    public boolean EnableReplayGain = false;
    public boolean EnableAutoMeasurementReplayGainPeak = true;
    public float DefaultReplayGain = 1f; /* 0.0 dB */
    public float PlaybackPreamp = 1f;
    public float DSD2PCMGain = 1f;
    public float ReplayGain = DefaultReplayGain;
    public float ReplayPeak = DefaultReplayGain;
    public float TotalReplayGain = DefaultReplayGain;
    private AudioReplayGain AudioReplayGain = new AudioReplayGain();
    private DataUtils DataUtils = new DataUtils();

    /**
     * Clears the last maximum amplitude sample stored by the peak measurer.
     */
    public void Reset(){
        AudioReplayGain.LastMaxAmplitudeSample = 0f;
    }
    public void SetReplayGain(float Gain, float Peak){
        ReplayGain = Gain;
        ReplayPeak = Peak;
    }
    public void SetEnableReplayGain(final boolean Enable){
        EnableReplayGain = Enable;
    }
    public void SetEnableAutoMeasurementReplayGainPeak(final boolean Enable){
        EnableAutoMeasurementReplayGainPeak = Enable;
    }
    public void SetDSD2PCMGain(final float DB){
        // Clamps the input to 0..8 dB before conversion, so the factor ranges from 1 to about
        // 2.512.
        DSD2PCMGain = CalculateNormalizedGain(Math.max(0,Math.min(8,DB)));
    }
    public void SetDefaultReplayGain(final float DB){
        DefaultReplayGain = CalculateNormalizedGain(DB);
    }
    public void SetPlaybackPreamp(final float DB){
        PlaybackPreamp = CalculateNormalizedGain(DB);
    }
    /**
     * True when replay gain is on or either preamp factor differs from 1; ReplayPeak is not
     * checked here.
     */
    public boolean Enable(){
        return EnableReplayGain || PlaybackPreamp != 1f || DSD2PCMGain != 1f;
    }

    public float[] Process(float[] Input){
        if(Input!=null){
            ReplayGainProcessing(Input,1f);
        }
        return Input;
    }

    public float[] ProcessForDSD(float[] Input){
        if(Input!=null){
            ReplayGainProcessing(Input,DSD2PCMGain);
        }
        return Input;
    }

    public float[] ReplayGainProcessing(float[] Input, float Preamp){
        if(Input==null){
            return Input;
        }
        if(EnableReplayGain){
            Preamp *= ReplayGain;
        }
        Preamp *= PlaybackPreamp;
        // A stored peak other than 1 caps the factor; for example, ReplayGain 1.5 with unit preamp
        // and ReplayPeak 1.2 gives 1.2. Otherwise, with auto measurement on, only boosts above 1
        // are capped, using the peak measured from this buffer.
        if(ReplayPeak != 1f){
            Preamp = Math.min(Preamp,ReplayPeak);
        } else if(EnableAutoMeasurementReplayGainPeak) {
            if(Preamp > 1){
                Preamp = Math.min(Preamp, AudioReplayGain.CalculateReplayGainPeak(Input));
            }

        }
        TotalReplayGain = Preamp;
        // Unity gain skips the per-sample pass; in every case the same array is returned.
        if(Preamp != 1f){
            DataUtils.ProcessPreamp(Input,Preamp);
        }
        return Input;
    }

    /**
     * Converts decibels to an amplitude factor as 10^(dB/20): 0 dB gives 1, 6 dB about 1.995, and
     * -6 dB about 0.501.
     */
    public static float CalculateNormalizedGain(final float DB){
        return (float) Math.pow(10,DB/20d);
    }

}
