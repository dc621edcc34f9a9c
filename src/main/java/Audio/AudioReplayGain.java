/*
 * Tracks the largest absolute sample across successive buffers and derives a gain scaling that
 * peak just below full scale.
 */
package Audio;

/**
 * 支持增益音量调整
 */
public class AudioReplayGain {
    public float Peak;
    public float LastMaxAmplitudeSample;

    public float CalculateReplayGainPeak(final float[] Input) {
        if (Input == null || Input.length == 0) {
            return 1.0f;
        }

        // Starting from the stored maximum keeps the peak cumulative across calls.
        float MaxAmplitude = LastMaxAmplitudeSample;

        for (float Sample : Input) {
            float AbsSample = Sample < 0.0f ? -Sample : Sample;
            if (AbsSample > MaxAmplitude) {
                MaxAmplitude = AbsSample;
            }
        }

        LastMaxAmplitudeSample = MaxAmplitude;

        Peak = 0.99993896f / MaxAmplitude;

        return Peak;
    }
}
