/*
 * Turns a playback source into a playable track. For a file source it reads the file's audio
 * properties, builds the source format, picks a decoder and fixes the output format from the
 * player configuration. The track is then marked valid. If the file cannot be parsed, the track is
 * marked invalid, the file is released and the user is alerted. Any other kind of source is left
 * unparsed, and its validity is not set here.
 */
package Player.Audio;

import Audio.AudioFile;
import Audio.Files.RIFF.WAV.File;
import Audio.Files.RIFF.WAV.Properties;
import Audio.Models.AudioProperties;

import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Base.ChannelLayout;
import Player.Audio.Base.SampleFormat;
import Player.Audio.Decoders.AudioFileDecoder;
import Player.Audio.Decoders.MediaCodecDecoder;
import Player.Audio.Decoders.Models.AudioDecoder;
import Player.Engine.Local.PlaybackFileSource;
import Player.Models.CueSheet;
import Player.Models.PlaybackSource;
import Player.Models.PlaybackTrack;
import Player.Models.PlayerContext;

import android.os.Build;

import music.hifistatus.R;

/**
 * Name   			: AudioPlaybackTrack
 * Description		: An audio specific implementation of PlaybackTrack.
 */
public class AudioPlaybackTrack extends PlaybackTrack {
	/**
	 * Opened while parsing a file source, and destroyed there again if its properties cannot be
	 * read.
	 */
	public AudioFile audioFile;
	
	public AudioDecoder decoder;
	
	/**
	 * This format is source data's own property.
	 **/
	public AudioDataFormat sourceFormat;
	
	/**
	 * This format hints the decoder what format it should decode to.
	 **/
	public AudioDataFormat decodeFormat;
	
	/**
	 * This format is fixed output format recommended.
	 **/
	public AudioDataFormat outputFormat;
	
	/**
	 * Copied from the playback source, in microseconds, unlike duration.
	 */
	public long seekMicroseconds;
	
	public CueSheet cueSheet;
	
	/**
	 * Length in milliseconds, taken from the file's audio properties and handed to the decoder.
	 */
	public long duration;
	
	/**
	 * Parsing runs inside the constructor, so exceptions from opening the file or creating the
	 * decoder reach the caller and no track is built.
	 */
	public AudioPlaybackTrack(PlayerContext ctx, PlaybackSource playbackSource, AudioPlayerConfiguration playerConfig) throws Exception {
		super(ctx, playbackSource);
		
		parse(playbackSource, playerConfig);
	}
	
	private void parse(PlaybackSource playbackSource, AudioPlayerConfiguration playerConfig) throws Exception {
		if(playbackSource instanceof PlaybackFileSource) {
			parsePlaybackFileSource((PlaybackFileSource) playbackSource, playerConfig);
		}
	}
	
	private void parsePlaybackFileSource(PlaybackFileSource playbackFileSource, AudioPlayerConfiguration playerConfig) throws Exception {
		audioFile = new AudioFile(
				playbackFileSource.file(),
				true,
				AudioProperties.ReadStyle.Accurate);
		
		if(audioFile.isNull()) {
			setValid(false);
			audioFile.destroy();
			
			// The message uses the source path, so the user can see which file failed.
			playerContext.alert(playerContext.getApplicationContext().getString(R.string.unable_to_parse_file, playbackFileSource.path()));
			return;
		}
		
		AudioProperties audioProperties = audioFile.audioProperties();
		duration = audioProperties.lengthInMilliseconds();
		
		int sampleRate = audioProperties.sampleRate();
		int channelCount = audioProperties.channels();
		
		int bitDepth = audioProperties.bitsPerSample();
		
		// Passing true makes four channels SURROUND rather than QUAD. Counts such as 3 or 5 fall
		// back to MONO.
		ChannelLayout channelLayout = ChannelLayout.fromChannelCount(channelCount, true);

		// Only WAV files tell integer and float PCM apart; other sources are taken as float
		boolean isFloat = true;
		if (audioFile.file() instanceof File) {
			// The cast relies on a WAV File always carrying WAV Properties.
			isFloat = ((Properties)audioProperties).format() == Properties.WaveFormat.FORMAT_IEEE_FLOAT.value;
		}
		
		// For example, 24 bits gives PCM_24BIT_PACKED, and 32 bits in an integer WAV gives
		// PCM_32BIT. An unlisted depth such as 20 gives INVALID.
		final SampleFormat sampleFormat = SampleFormat.fromBitDepth(bitDepth, isFloat);

		sourceFormat = new AudioDataFormat(sampleRate, channelLayout, sampleFormat);
		
		cueSheet = playbackSource.getCueSheet();
		seekMicroseconds = playbackSource.getSeekMicroseconds();
		
		// Formats the file decoder cannot handle, judged by MIME type, fall back to MediaCodec
		// reading the file directly.
		if (AudioFileDecoder.isSupported(audioFile.MIME())) {
            decoder = new AudioFileDecoder(playerConfig, audioFile, sourceFormat, duration);
        }
        else {
		    decoder = new MediaCodecDecoder(playbackFileSource.file(), sourceFormat, duration, audioFile.MIME());
		}
		
		// playerConfig must be non-null and hold an output format here.
		SampleFormat outputSampleFormat = playerConfig.outputFormat().sampleFormat;
		
		switch (outputSampleFormat) {
		case PCM_FLOAT:
		case PCM_24BIT_PACKED:
		case PCM_32BIT:
			// Below Android S, each high-resolution choice becomes PCM_FLOAT. A configured
			// PCM_24BIT_PACKED on API 30 therefore outputs float.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
				outputSampleFormat = SampleFormat.PCM_FLOAT;
			}
			break;

		default:
			break;
		}
		
		// Only the sample format comes from the configuration. Rate and layout stay those of the
		// source.
		outputFormat = new AudioDataFormat(sampleRate, channelLayout, outputSampleFormat);
				
		setValid(true);
	}
}
