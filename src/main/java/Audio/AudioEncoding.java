/*
 * Audio sample encodings, each paired with a fixed integer code held in value.
 */
package Audio;

public enum AudioEncoding {
    INVALID(0),
    DEFAULT(1),
    PCM_16BIT(2),
    PCM_8BIT(3),
    PCM_FLOAT(4),
    PCM_24BIT_PACKED(21),
    PCM_32BIT(22),
    DSD(31);

    public final int value;

    AudioEncoding(int value) {
        this.value = value;
    }
}
