package Audio.Models;

public abstract class StreamTypeResolver extends FileTypeResolver {
	
	public StreamTypeResolver() {
		super();
	}

	/// Create a file from \a stream of type \a audioPropertiesReadStyle.
	/// Must be reimplemented by subclasses that support using streams.
	public abstract File createFileFromStream(Stream stream, boolean readAudioProperties, AudioProperties.ReadStyle audioPropertiesReadStyle);
	
	@Override
	public File createFile(String fileName, boolean readAudioProperties, AudioProperties.ReadStyle audioPropertiesStyle, StreamFactory streamFactory) {
		// Path-based creation always yields null here; files of this resolver come only from
		// createFileFromStream.
		return null;
	}
	
	public File createFileFromStream(Stream stream, boolean readAudioProperties) {
		// Defaults to ReadStyle.Average; the one-argument form also reads audio properties.
		return createFileFromStream(stream, readAudioProperties, AudioProperties.ReadStyle.Average);
	}
	
	public File createFileFromStream(Stream stream) {
		return createFileFromStream(stream, true, AudioProperties.ReadStyle.Average);
	}
}
