/*
 * Linearly maps a progress value onto a start-to-end range of doubles and keeps the latest result
 * in CurrentValue.
 */
package Animation;

public class DoubleEvaluator {
    public double StartValue;
    public double EndValue;
    public double CurrentValue;

    /**
     * Starts the next segment from the current value, so a retargeted animation continues without
     * a jump.
     */
    public void Of(double EndValue) {
        StartValue = CurrentValue;
        this.EndValue = EndValue;
    }

    public void Of(double StartValue, double EndValue) {
        this.StartValue = StartValue;
        this.EndValue = EndValue;
    }

    public void ToEndValue() {
        CurrentValue = EndValue;
    }

    public void Evaluate(double AnimationProgress) {
        CurrentValue = StartValue + (EndValue - StartValue) * AnimationProgress;
    }

    public static double Evaluate(double AnimationProgress, double StartValue, double EndValue) {
        return StartValue + (EndValue - StartValue) * AnimationProgress;
    }

    public double NormalizationRestrictions() {
        // Clamps the current value into 0..1.
        return Math.min(1, Math.max(0, CurrentValue));
    }
}
