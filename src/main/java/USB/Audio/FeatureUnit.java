package USB.Audio;

/**
 * Feature unit; SourceID links it to the unit or terminal feeding its input.
 */
public class FeatureUnit {
    public int IFeature;            /*index of string describing feature unit*/
    public int UnitID;              /*id of feature unit*/
    public int SourceID;            /*id of signal source*/
    public int[] Controls;
}
