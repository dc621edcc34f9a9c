package USB.Audio;

/**
 * Clock selector; ClockSourceID holds one source ID per selectable clock.
 */
public class ClockSelector {
    public int IClockSelector;  /* index of string describing selector */
    public int ClockID;     /* id of selector */
    public int NumberOfClocks;
    public int[] ClockSourceID;
    public int Control;
}
