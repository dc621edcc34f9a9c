package Player.Audio.DigitalSignalProcess;

/**
 * 混音
 */
public interface MultiChannelMixing
{
}
