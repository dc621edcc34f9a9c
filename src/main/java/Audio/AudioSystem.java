/*
 * Declares an empty AudioSystem class in the Audio package.
 */
package Audio;

public class AudioSystem {
}
