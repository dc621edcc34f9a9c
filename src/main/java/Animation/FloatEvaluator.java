/*
 * Interpolates linearly between a start and an end float by a progress fraction and stores the
 * result in CurrentValue.
 */
package Animation;

public class FloatEvaluator {

    public float StartValue;
    public float EndValue;
    public float CurrentValue;

    /**
     * Starts from the current value, so a retargeted animation continues from where it stands.
     */
    public void Of(float endValue) {
        StartValue = CurrentValue;
        EndValue = endValue;
    }

    public void Of(float startValue, float endValue) {
        StartValue = startValue;
        EndValue = endValue;
    }

    public void ToEndValue() {
        CurrentValue = EndValue;
    }

    public void Evaluate(final float animationProgress) {
        // Progress outside 0..1 extrapolates, e.g. 10 to 20 at 1.5 gives 25.
        this.CurrentValue = StartValue + ((EndValue - StartValue) * animationProgress);
    }

    public static float Evaluate(final float animationProgress, final float startValue, final float endValue) {
        return startValue + ((endValue - startValue) * animationProgress);
    }

    /**
     * Returns CurrentValue clamped to 0..1 without changing it.
     */
    public float NormalizationRestrictions() {
        return Math.min(1, Math.max(0, this.CurrentValue));
    }

}
