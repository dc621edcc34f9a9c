/*
 * Lists PCM sample encodings, each with a fixed integer code.
 */
package Audio.Codec;

public enum PCMMode
{
    Linear(0),
    MULaw(1),
    ALaw(2);

    public final int value;

    PCMMode(int value)
    {
        this.value = value;
    }
}
