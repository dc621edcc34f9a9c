/*
 * Opens an MP4 file by parsing its full atom tree. It rejects the file when any top-level atom
 * failed to parse or no moov exists, then hands that tree to the MP4 tag reader and, if asked, to
 * the properties reader.
 */
package Audio.Files.MP4;

import Audio.Metadata.TagUtils;
import Audio.Models.AudioProperties;
import Audio.Models.Lifecycle;
import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * MPEG-4 文件（M4A、M4B、M4R 等）。读取原子树、ilst 标签与第一条音轨的音频属性。
 */
public class File extends Audio.Models.File {
    private static final String TAG = "Audio.Files.MP4.File";

    /**
     * 第一个原子必须是 "ftyp"，类型位于字节 4..7。
     */
    public static boolean isSupported(Stream stream) throws Exception {
        ByteVector buffer = TagUtils.readHeader(stream, 64, false);
        return buffer.containsAt("ftyp", 4);
    }

    public File(Stream stream) throws Exception {
        this(stream, true, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties) throws Exception {
        this(stream, readProperties, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        super(stream);
        // If canRead() is false or read stops early, tag() and audioProperties() return null.
        if (canRead()) {
            read(readProperties, propertiesStyle);
        }
    }

    @Override
    public Audio.Metadata.MP4.Tag tag() {
        return d.tag;
    }

    @Override
    public AudioProperties audioProperties() {
        return d.properties;
    }

    private void read(boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        d.atoms = new Atoms(this);
        // 文件必须有有效的顶层原子和 "moov"
        for (Atom atom : d.atoms.atoms()) {
            if (atom.length() == 0) {
                setValid(false);
                return;
            }
        }
        if (d.atoms.find("moov") == null) {
            Debug.debug(TAG, "read() -- 找不到 Atom “moov”");
            setValid(false);
            return;
        }

        // The tag and properties readers both work from d.atoms, so the tree must be built first.
        d.tag = new Audio.Metadata.MP4.Tag(this, d.atoms);
        if (readProperties) {
            d.properties = new Properties(this, d.atoms, propertiesStyle);
        }
    }

    @Override
    protected void onDestroy() throws Exception {
        // The base file is released first; the null check makes repeat calls skip d.
        super.onDestroy();
        if (d != null) {
            d.destroy();
            d = null;
        }
    }

    private FilePrivate d = new FilePrivate();

    private static class FilePrivate implements Lifecycle {
        Audio.Metadata.MP4.Tag tag;
        Atoms atoms;
        Properties properties;

        @Override
        public void destroy() throws Exception {
            // Properties and tag are destroyed before the atom tree they were built from.
            if (properties != null) {
                properties.destroy();
                properties = null;
            }
            if (tag != null) {
                tag.destroy();
                tag = null;
            }
            if (atoms != null) {
                atoms.destroy();
                atoms = null;
            }
        }
    }
}
