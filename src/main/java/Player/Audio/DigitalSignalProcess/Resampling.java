package Player.Audio.DigitalSignalProcess;

/**
 * 重采样
 */
public interface Resampling
{
}
