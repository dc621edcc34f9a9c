/*
 * Opens a Monkey's Audio file by checking the "MAC " signature and then finding the trailing tags.
 * The ID3v1 tag is found first, then the APEv2 tag before it; each one moves the end of the audio
 * data back. Tags go into fixed TagUnion slots, and an empty APE tag is created when none is
 * found. The properties receive the header and the audio byte count, and onDestroy releases both
 * through the private holder.
 */
package Audio.Files.APE;

import Audio.Metadata.APE.Footer;
import Audio.Metadata.Tag;
import Audio.Metadata.TagUnion;
import Audio.Metadata.TagUtils;
import Audio.Models.AudioProperties;
import Audio.Models.Lifecycle;
import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;

/**
 * Monkey's Audio（APE）文件。音频数据以 "MAC " 开始（前面可能有 ID3v2 标签，跳过不读），
 * 文件末尾可有 APEv2 标签和 ID3v1 标签。
 */
public class File extends Audio.Models.File {
    private static final String TAG = "Audio.Files.APE.File";

    private static final int APEIndex = 0;
    private static final int ID3v1Index = 1;

    public static boolean isSupported(Stream stream) throws Exception {
        ByteVector buffer = TagUtils.readHeader(stream, 4, true);
        return buffer.startsWith("MAC ");
    }

    public File(Stream stream) throws Exception {
        this(stream, true, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties) throws Exception {
        this(stream, readProperties, AudioProperties.ReadStyle.Average);
    }

    public File(Stream stream, boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        super(stream);
        if (canRead()) {
            read(readProperties, propertiesStyle);
        }
    }

    /**
     * APE 标签（没有时为空标签）与 ID3v1 标签。
     */
    @Override
    public Tag tag() {
        return d.tag;
    }

    @Override
    public AudioProperties audioProperties() {
        return d.properties;
    }

    private void read(boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        long[] location = new long[1];
        // location receives the offset where the header was found, so the audio length below is
        // measured from "MAC " rather than from byte 0.
        ByteVector header = TagUtils.readHeader(stream(), 128, true, location);
        if (!header.startsWith("MAC ")) {
            Debug.debug(TAG, "read() -- 找不到 APE 文件头。");
            setValid(false);
            return;
        }

        long streamEnd = length();

        // A negative result means there is no ID3v1 tag, and the audio then runs to the end of the
        // file unless an APE tag is found.
        long ID3v1Location = TagUtils.findID3v1(this);
        if (ID3v1Location >= 0) {
            d.tag.set(ID3v1Index, new Audio.Metadata.MPEG.ID3V1.Tag(this, ID3v1Location));
            streamEnd = ID3v1Location;
        }

        // The ID3v1 position, negative when that tag is absent, is passed to the APE search.
        long APELocation = TagUtils.findAPE(this, ID3v1Location);
        if (APELocation >= 0) {
            Audio.Metadata.APE.Tag apeTag = new Audio.Metadata.APE.Tag(this, APELocation);
            d.tag.set(APEIndex, apeTag);
            // 标签从页脚之前 tagSize 减去页脚长度处开始，有页头时再往前 32 字节
            long tagStart = APELocation + Footer.size() - apeTag.footer().completeTagSize();
            streamEnd = tagStart;
        }

        // 没有 APE 标签时建一个空标签
        d.tag.access(Audio.Metadata.APE.Tag.class, APEIndex, true);

        if (readProperties) {
            // For example, a header at 10 and an APE tag starting at 5,000,010 give 5,000,000
            // bytes of audio for the bitrate.
            d.properties = new Properties(header, streamEnd - location[0], propertiesStyle);
        }
    }

    @Override
    protected void onDestroy() throws Exception {
        super.onDestroy();
        // d is set to null after destroy, so a second onDestroy call skips this step.
        if (d != null) {
            d.destroy();
            d = null;
        }
    }

    private FilePrivate d = new FilePrivate();

    private static class FilePrivate implements Lifecycle {
        TagUnion tag = new TagUnion();
        Properties properties;

        @Override
        public void destroy() throws Exception {
            if (properties != null) {
                properties.destroy();
                properties = null;
            }
            if (tag != null) {
                tag.destroy();
                tag = null;
            }
        }
    }
}
