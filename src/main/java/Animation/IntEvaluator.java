/*
 * Integer counterpart of FloatEvaluator: interpolates linearly between two ints by a progress
 * fraction and keeps the result in CurrentValue.
 */
package Animation;

public class IntEvaluator {

    public int StartValue;
    public int EndValue;
    public int CurrentValue;

    /**
     * Uses the current value as the new start, so the animation continues without a jump.
     */
    public void Of(int endValue) {
        StartValue = CurrentValue;
        EndValue = endValue;
    }

    public void Of(int startValue, int endValue) {
        StartValue = startValue;
        EndValue = endValue;
    }

    public void ToEndValue() {
        CurrentValue = EndValue;
    }

    public void Evaluate(final float animationProgress) {
        // The cast truncates toward zero, e.g. 0 to 10 at 0.55 gives 5.5, then 5; 0 to -10 gives
        // -5.
        this.CurrentValue = (int) (StartValue + ((EndValue - StartValue) * animationProgress));
    }

    public static int Evaluate(final float animationProgress, final int startValue, final int endValue) {
        return (int) (startValue + ((endValue - startValue) * animationProgress));
    }

}
