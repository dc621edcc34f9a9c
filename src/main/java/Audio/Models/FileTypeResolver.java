package Audio.Models;

public abstract class FileTypeResolver {
	
	/**
	 * Does nothing; subclasses decide which file type a name maps to.
	 */
	public FileTypeResolver() {
		
	}

	/// Should be implemented by subclasses to create a particular file type using
	/// the filename provided.
	/// @param readAudioProperties causes the properties of the files to be parsed
	public abstract File createFile(String fileName, boolean readAudioProperties, AudioProperties.ReadStyle audioPropertiesStyle, StreamFactory streamFactory);
	
	public File createFile(String fileName, boolean readAudioProperties) {
		// Defaults to ReadStyle.Average and no StreamFactory; the one-argument form also reads
		// audio properties.
		return createFile(fileName, readAudioProperties, AudioProperties.ReadStyle.Average, null);
	}
	
	public File createFile(String fileName) {
		return createFile(fileName, true, AudioProperties.ReadStyle.Average, null);
	}
}
