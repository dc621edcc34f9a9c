/*
 * Wraps one format-specific File chosen at parse time and forwards tag, property and
 * audio-property calls to it. Parsing starts from a path string, a java.io.File or an open Stream,
 * and each parse first releases whatever an earlier parse held. The path and Stream overloads
 * first ask the process-wide list of registered resolvers; then every overload tries a match on
 * the name's extension and finally content probing. A private holder owns the detected File, any
 * Stream opened here and a lazily built TagHelper, and destroy releases them together. Until a
 * parse succeeds, most accessors log the calling method's name and return null, false or an empty
 * collection instead of delegating.
 */
package Audio;

import Audio.Metadata.Tag;
import Audio.Metadata.TagHelper;
import Audio.Models.AudioProperties;
import Audio.Models.AudioProperties.ReadStyle;
import Audio.Models.File;
import Audio.Models.FileTypeResolver;
import Audio.Models.Lifecycle;
import Audio.Models.Stream;
import Audio.Models.StreamFactory;
import Audio.Models.StreamTypeResolver;
import Audio.Streams.FactoryHelper;
import Audio.Streams.Local.LocalStream;
import Audio.Streams.Local.LocalStreamFactory;
import Audio.Utils.Debug;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringList;
import Audio.Utils.VariantMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioFile implements Lifecycle {
    public static final String TAG = "Audio.AudioFile";

    /**
     * Holds the per-instance state. destroy releases the file first, then the stream, then drops
     * the helper reference, so a TagHelper built before a re-parse is never handed out again.
     */
    private static class AudioFilePrivate implements Lifecycle {
        public File file;
        public Stream stream;
        public TagHelper tagHelper;

        /**
         * True when no file was detected or the detected file reports itself invalid; the public
         * accessors check this before touching the file.
         */
        public boolean isNull() {
            return !(file != null && file.isValid());
        }

        /**
         * Same test as isNull, but also logs which public method was called without a valid file,
         * which makes failed parses easy to trace from the log.
         */
        public boolean isNullWithDebugMessage(String methodName) {
            if (isNull()) {
                Debug.debug(TAG, methodName + "() - 在没有有效文件的情况下调用。");
                return true;
            }
            return false;
        }

        @Override
        public void destroy() throws Exception {
            if(file != null) {
                file.destroy();
                file = null;
            }
            if(stream != null) {
                stream.destroy();
                stream = null;
            }
            if(tagHelper != null) {
                tagHelper = null;
            }
        }
    }

    /**
     * Created eagerly so accessors work on a never-parsed instance. destroy sets it to null, so
     * the instance is not meant to be used afterwards: every other method dereferences it.
     */
    private AudioFilePrivate _private = new AudioFilePrivate();

    /**
     * Static and shared by every AudioFile in the process. Resolvers are asked in insertion order
     * and the first non-null File wins.
     */
    private static final ArrayList<FileTypeResolver> FileTypeResolvers = new ArrayList<>();

    /**
     * Appends, so earlier registrations take precedence over later ones; registering the same
     * resolver twice makes it be asked twice.
     */
    public static void addFileTypeResolver(FileTypeResolver Resolver) {
        FileTypeResolvers.add(Resolver);
    }

    /**
     * After clearing, both detectByResolvers overloads return null at once and detection falls
     * through to the built-in extension and content checks.
     */
    public static void clearFileTypeResolvers() {
        FileTypeResolvers.clear();
    }

    /**
     * Returns null for a null or empty name or an empty resolver list. A resolver's File is
     * returned as is, without the isValid check the built-in detectors apply.
     */
    private File detectByResolvers(String FileName, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle, StreamFactory StreamFactory) {
        if (FileName == null || FileName.isEmpty()) {
            return null;
        }

        if (FileTypeResolvers.isEmpty()) {
            return null;
        }

        // 按优先级逐个尝试
        for (FileTypeResolver Resolver : FileTypeResolvers) {
            File File = Resolver.createFile(FileName, ReadAudioProperties, AudioPropertiesStyle, StreamFactory);
            if (File != null) {
                return File;
            }
        }

        return null;
    }

    /**
     * Only resolvers that also implement StreamTypeResolver are asked. For a list [A, B] where
     * only B implements it, A is skipped and B's result is returned.
     */
    private File detectByResolvers(Stream Stream, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle) {
        if (Stream == null) {
            return null;
        }

        if (FileTypeResolvers.isEmpty()) {
            return null;
        }

        // 仅使用支持Stream的解析器
        for (FileTypeResolver Resolver : FileTypeResolvers) {
            if (Resolver instanceof StreamTypeResolver) {
                File File = ((StreamTypeResolver) Resolver).createFileFromStream(Stream, ReadAudioProperties, AudioPropertiesStyle);
                if (File != null) {
                    return File;
                }
            }
        }

        return null;
    }

    /**
     * Leaves the holder empty, so isNull is true until one of the parse methods succeeds.
     */
    public AudioFile() {

    }

    /**
     * Adopts the given File without opening a stream; destroy will later destroy this File.
     */
    public AudioFile(File File) {
        _private.file = File;
    }

    /**
     * Detection errors surface as exceptions from parse; a stream that no detector accepts leaves
     * the instance null rather than throwing.
     */
    public AudioFile(Stream Stream, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle, StreamFactory StreamFactory) throws Exception {
        parse(Stream, ReadAudioProperties, AudioPropertiesStyle, StreamFactory);
    }

    /**
     * Delegates to the java.io.File parse, which may open a LocalStream instead of using the
     * factory.
     */
    public AudioFile(java.io.File File, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle, StreamFactory StreamFactory) throws Exception {
        parse(File, ReadAudioProperties, AudioPropertiesStyle, StreamFactory);
    }

    /**
     * A null factory is resolved from the path by createStreamFactory inside parse.
     */
    public AudioFile(String FileName, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle, StreamFactory StreamFactory) throws Exception {
        parse(FileName, ReadAudioProperties, AudioPropertiesStyle, StreamFactory);
    }

    /**
     * Safe to call twice: the second call finds the holder already null.
     */
    @Override
    public void destroy() throws Exception {
        if(_private != null) {
            _private.destroy();
            _private = null;
        }
    }

    @SuppressWarnings("unused")
    public AudioFile(String FileName) throws Exception {
        // Defaults: read audio properties, Average style, and no factory, so one is looked up from
        // the path.
        this(FileName, true, ReadStyle.Average, null);
    }

    @SuppressWarnings("unused")
    public AudioFile(String FileName, boolean ReadAudioProperties) throws Exception {
        this(FileName, ReadAudioProperties, ReadStyle.Average, null);
    }

    @SuppressWarnings("unused")
    public AudioFile(String FileName, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle) throws Exception {
        this(FileName, ReadAudioProperties, AudioPropertiesStyle, null);
    }

    @SuppressWarnings("unused")
    public AudioFile(java.io.File File) throws Exception {
        // Defaults match the path constructors; the factory argument is only used when the local
        // factory rejects the path.
        this(File, true, ReadStyle.Average, null);
    }

    @SuppressWarnings("unused")
    public AudioFile(java.io.File File, boolean ReadAudioProperties) throws Exception {
        this(File, ReadAudioProperties, ReadStyle.Average, null);
    }

    @SuppressWarnings("unused")
    public AudioFile(java.io.File File, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle) throws Exception {
        this(File, ReadAudioProperties, AudioPropertiesStyle, null);
    }

    /**
     * Returns null when there is no valid file.
     */
    public String MIME() {
        if (_private.isNullWithDebugMessage("MIME")) {
            return null;
        }

        return _private.file.MIME();
    }

    public Tag tag() {
        // Returns null, not an empty tag, when there is no valid file, so callers must check
        // before writing fields.
        if (_private.isNullWithDebugMessage("tag")) {
            return null;
        }

        return _private.file.tag();
    }

    public PropertyMap properties() {
        if (_private.isNullWithDebugMessage("properties")) {
            // A fresh empty map is returned instead of null; it belongs to no file, so editing it
            // changes nothing.
            return new PropertyMap();
        }

        return _private.file.properties();
    }

    public void removeUnsupportedProperties(StringList Properties) {
        // Silently does nothing apart from the debug log when there is no valid file.
        if (_private.isNullWithDebugMessage("removeUnsupportedProperties")) {
            return;
        }

        _private.file.removeUnsupportedProperties(Properties);
    }

    public PropertyMap setProperties(PropertyMap OriginalProperties) {
        if (_private.isNullWithDebugMessage("setProperties")) {
            // Whatever the wrapped file returns is passed straight through; with no file an empty
            // map comes back.
            return new PropertyMap();
        }

        return _private.file.setProperties(OriginalProperties);
    }

    public StringList complexPropertyKeys() {
        if (_private.isNullWithDebugMessage("complexPropertyKeys")) {
            return new StringList();
        }

        return _private.file.complexPropertyKeys();
    }

    public List<VariantMap> complexProperties(String Key) {
        if (_private.isNullWithDebugMessage("complexProperties")) {
            // With no valid file the key is ignored and a new empty list is returned.
            return new ArrayList<>();
        }

        return _private.file.complexProperties(Key);
    }

    public boolean setComplexProperties(String Key, List<VariantMap> Value) {
        if (_private.isNullWithDebugMessage("setComplexProperties")) {
            // false here means there was no valid file; otherwise the wrapped file's own result is
            // returned.
            return false;
        }

        return _private.file.setComplexProperties(Key, Value);
    }

    public AudioProperties audioProperties() {
        if (_private.isNullWithDebugMessage("audioProperties")) {
            return null;
        }

        return _private.file.audioProperties();
    }

    public boolean isNull() {
        return _private.isNull();
    }

    /**
     * Returns the held File directly, even when it is invalid or null, and without the debug log.
     */
    public File file() {
        return _private.file;
    }

    public TagHelper createTagHelper() {
        // Delegates with a flag value of 3.
        return createTagHelper(3);
    }

    public TagHelper createTagHelper(int Flags) {
        // Built once and cached: createTagHelper(1) followed by createTagHelper(3) returns the
        // helper built with 1. Only parse or destroy clears the cache.
        if (_private.tagHelper == null) {
            _private.tagHelper = new TagHelper(this, Flags);
        }
        return _private.tagHelper;
    }

    public void parse(String FileName, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle, StreamFactory StreamFactory) throws Exception {
        // Releasing the previous file, stream and helper first keeps a re-parse from mixing old
        // and new state.
        _private.destroy();
        StreamFactory Factory = createStreamFactory(FileName, StreamFactory);
        // Neither a caller factory nor a path-based lookup was available; the instance stays null
        // and nothing is thrown.
        if (Factory == null) {
            Debug.debug(TAG, "找不到合适的 StreamFactory");
            return;
        }

        // Resolvers receive the factory and open whatever they need themselves; when one succeeds
        // the holder's stream stays null.
        _private.file = detectByResolvers(FileName, ReadAudioProperties, AudioPropertiesStyle, Factory);
        if (_private.file != null) {
            return;
        }

        // Any stream from an earlier parse was released above, so one is created for this name.
        if(_private.stream == null) {
            _private.stream = Factory.create(FileName);
        }

        if(_private.stream == null) {
            Debug.debug(TAG, "无法创建 Stream");
            return;
        }

        // detectByInternal stores its result in the holder, so returning here keeps both the file
        // and the stream it reads from.
        if (detectByInternal(_private.stream, ReadAudioProperties, AudioPropertiesStyle)) {
            return;
        }

        if(_private.stream != null) {
            // Nothing recognised the stream, so it is released here; the file is already null and
            // isNull stays true.
            _private.destroy();
        }
    }

    /**
     * Registered resolvers are not consulted on this path. When the local factory accepts the
     * absolute path a LocalStream is opened directly and the StreamFactory argument is ignored.
     */
    public void parse(java.io.File File, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle, StreamFactory StreamFactory) throws Exception {
        _private.destroy();
        String FileName = File.getAbsolutePath();
        if(LocalStreamFactory.INSTANCE.findFactory(File.getAbsolutePath())) {
            _private.stream = new LocalStream(File);
        }

        if(_private.stream == null) {
            // Only reached when the local factory declined the path; the caller's factory, or one
            // found from the path, opens the stream.
            StreamFactory Factory = createStreamFactory(FileName, StreamFactory);
            if (Factory == null) {
                Debug.debug(TAG, "找不到合适的 StreamFactory");
                return;
            }

            _private.stream = Factory.create(FileName);
        }

        if(_private.stream == null) {
            Debug.debug(TAG, "无法创建 Stream");
            return;
        }

        if (detectByInternal(_private.stream, ReadAudioProperties, AudioPropertiesStyle)) {
            return;
        }

        if(_private.stream != null) {
            _private.destroy();
        }
    }

    /**
     * The caller's stream is not stored in the holder, so destroy does not call its destroy
     * directly. Stream must be non-null, because Stream.name() is called once the stream-aware
     * resolvers find nothing.
     */
    public void parse(Stream Stream, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle, StreamFactory StreamFactory) throws Exception {
        _private.destroy();
        _private.file = detectByResolvers(Stream, ReadAudioProperties, AudioPropertiesStyle);
        if (_private.file != null) {
            return;
        }

        // The factory is passed through unchanged, possibly null, rather than resolved by
        // createStreamFactory as the path overload does.
        _private.file = detectByResolvers(Stream.name(), ReadAudioProperties, AudioPropertiesStyle, StreamFactory);
        if (_private.file != null) {
            return;
        }

        // The result is ignored: on failure the file stays null and isNull reports it.
        detectByInternal(Stream, ReadAudioProperties, AudioPropertiesStyle);
    }

    /**
     * Extension matching runs before content probing; both detectors already destroy an invalid
     * candidate, so only a valid File or null is stored.
     */
    private boolean detectByInternal(Stream Stream, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle) throws Exception {
        _private.file = detectByExtension(Stream, ReadAudioProperties, AudioPropertiesStyle);
        if (_private.file != null) {
            return true;
        }

        _private.file = detectByContent(Stream, ReadAudioProperties, AudioPropertiesStyle);
        return _private.file != null;
    }

    private StreamFactory createStreamFactory(String Path, StreamFactory StreamFactory) {
        // The caller's factory always wins. Without one, FactoryHelper picks one from the path,
        // and a null result makes parse log and stop.
        return StreamFactory == null ? FactoryHelper.INSTANCE.findFactory(Path) : StreamFactory;
    }

    @SuppressWarnings("unused")
    private StreamFactory createStreamFactory(java.io.File File, StreamFactory StreamFactory) {
        return StreamFactory == null ? LocalStreamFactory.INSTANCE : StreamFactory;
    }

    /**
     * The extension is the text after the last dot in the stream's name. A name with no dot or
     * ending in a dot yields no extension, and null sends detection on to content probing.
     */
    private File detectByExtension(Stream Stream, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle) throws Exception {
        String FileName = Stream.name();

        // 获取文件扩展名
        String ext = null;
        int index = FileName.lastIndexOf('.');
        if (index >= 0) {
            // Locale.ROOT keeps case conversion independent of the default locale. "Song.Flac"
            // becomes "FLAC"; "dir.v2/track" becomes "V2/TRACK", which matches nothing.
            ext = FileName.substring(index + 1).toUpperCase(Locale.ROOT);
        }

        if (ext == null || ext.isEmpty()) {
            return null;
        }

        // 根据扩展名匹配
        File file = null;

        // An extension not listed below leaves file null and the method returns null.
        if ("MP3".equals(ext) || "MP2".equals(ext) || "AAC".equals(ext)) {
            file = new Audio.Files.MPEG.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("FLAC".equals(ext)) {
            file = new Audio.Files.FLAC.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("M4A".equals(ext) || "M4R".equals(ext) || "M4B".equals(ext) || "M4P".equals(ext) ||
                "3G2".equals(ext) || "M4V".equals(ext)) {
            file = new Audio.Files.MP4.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("AIF".equals(ext) || "AIFF".equals(ext) || "AFC".equals(ext) || "AIFC".equals(ext)) {
            file = new Audio.Files.RIFF.AIFF.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("WAV".equals(ext)) {
            file = new Audio.Files.RIFF.WAV.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("APE".equals(ext)) {
            file = new Audio.Files.APE.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("OGG".equals(ext)) {
            file = new Audio.Files.OGG.VORBIS.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("OGA".equals(ext)) {
            // .oga文件可能是FLAC或Vorbis
            if (Audio.Files.OGG.FLAC.File.isSupported(Stream)) {
                file = new Audio.Files.OGG.FLAC.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
                // An invalid Ogg FLAC candidate is destroyed and cleared so the Vorbis attempt
                // below runs on the same stream.
                if (file != null && !file.isValid()) {
                    file.destroy();
                    file = null;
                }
            }
            if (file == null) {
                // 默认为VORBIS
                file = new Audio.Files.OGG.VORBIS.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
            }
        } else if ("SPX".equals(ext)) {
            file = new Audio.Files.OGG.SPEEX.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("OPUS".equals(ext)) {
            file = new Audio.Files.OGG.OPUS.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("DSF".equals(ext)) {
            file = new Audio.Files.DSF.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if ("DFF".equals(ext) || "DSDIFF".equals(ext)) {
            file = new Audio.Files.DSDIFF.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        }

        // An invalid candidate is destroyed and null returned, so detectByInternal goes on to
        // content probing.
        if (file != null) {
            if (file.isValid()) {
                return file;
            } else {
                file.destroy();
                return null;
            }
        }

        return null;
    }

    /**
     * Probes each format's isSupported in a fixed order and builds only the first match. If that
     * file turns out invalid, null is returned and later formats are not probed, so the order
     * decides which format a stream that several probes accept ends up as.
     */
    private File detectByContent(Stream Stream, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle) throws Exception {
        File file = null;

        if (Audio.Files.MPEG.File.isSupported(Stream)) {
            file = new Audio.Files.MPEG.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.FLAC.File.isSupported(Stream)) {
            file = new Audio.Files.FLAC.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.MP4.File.isSupported(Stream)) {
            file = new Audio.Files.MP4.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.RIFF.AIFF.File.isSupported(Stream)) {
            file = new Audio.Files.RIFF.AIFF.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.RIFF.WAV.File.isSupported(Stream)) {
            file = new Audio.Files.RIFF.WAV.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.APE.File.isSupported(Stream)) {
            file = new Audio.Files.APE.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.OGG.VORBIS.File.isSupported(Stream)) {
            file = new Audio.Files.OGG.VORBIS.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.OGG.FLAC.File.isSupported(Stream)) {
            file = new Audio.Files.OGG.FLAC.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.OGG.SPEEX.File.isSupported(Stream)) {
            file = new Audio.Files.OGG.SPEEX.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.OGG.OPUS.File.isSupported(Stream)) {
            file = new Audio.Files.OGG.OPUS.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.DSF.File.isSupported(Stream)) {
            file = new Audio.Files.DSF.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.DSDIFF.File.isSupported(Stream)) {
            file = new Audio.Files.DSDIFF.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        }

        if (file != null) {
            if (file.isValid()) {
                return file;
            } else {
                file.destroy();
                return null;
            }
        }

        return null;
    }

    @SuppressWarnings("unused")
    private File detectByContent(Stream Stream, File LatestFile, boolean ReadAudioProperties, ReadStyle AudioPropertiesStyle) throws Exception {
        File file = null;

        if (Audio.Files.MPEG.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.MPEG.File))) {
            file = new Audio.Files.MPEG.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.FLAC.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.FLAC.File))) {
            file = new Audio.Files.FLAC.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.MP4.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.MP4.File))) {
            file = new Audio.Files.MP4.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.RIFF.AIFF.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.RIFF.AIFF.File))) {
            file = new Audio.Files.RIFF.AIFF.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.RIFF.WAV.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.RIFF.WAV.File))) {
            file = new Audio.Files.RIFF.WAV.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.APE.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.APE.File))) {
            file = new Audio.Files.APE.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.OGG.VORBIS.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.OGG.VORBIS.File))) {
            file = new Audio.Files.OGG.VORBIS.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.OGG.FLAC.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.OGG.FLAC.File))) {
            file = new Audio.Files.OGG.FLAC.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.OGG.SPEEX.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.OGG.SPEEX.File))) {
            file = new Audio.Files.OGG.SPEEX.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.OGG.OPUS.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.OGG.OPUS.File))) {
            file = new Audio.Files.OGG.OPUS.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.DSF.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.DSF.File))) {
            file = new Audio.Files.DSF.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        } else if (Audio.Files.DSDIFF.File.isSupported(Stream) && (LatestFile == null || !(LatestFile instanceof Audio.Files.DSDIFF.File))) {
            file = new Audio.Files.DSDIFF.File(Stream, ReadAudioProperties, AudioPropertiesStyle);
        }

        if (file != null) {
            if (file.isValid()) {
                return file;
            } else {
                file.destroy();
                return null;
            }
        }

        return null;
    }
}
