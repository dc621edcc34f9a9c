package Audio.Files.OGG.SPEEX;

import Audio.Metadata.OGG.XiphComment;
import Audio.Metadata.Tag;
import Audio.Metadata.TagUtils;
import Audio.Models.AudioProperties;
import Audio.Models.Lifecycle;
import Audio.Models.Stream;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;
import Audio.Utils.PropertyMap;

/**
 * Speex 文件类，是 Ogg 基础文件类的子类，提供元数据与 Ogg 文件流之间交换的方法。
 * <p>此类主要用于读取和撰写与 {@link Tag} 类相关的信息。
 * 要读取音频数据属性，您需要彻底读取文件以找到最后一个页面标头，以便能够在页面标头的末尾读取当前运行的 PCM 值。
 */
public class File extends Audio.Files.OGG.File {

    private static final String TAG = "Audio.Files.OGG.SPEEX.File";

    /**
     * 读取指定流的内容之后，检查指定流是否为有效的 Speex 音频文件。
     * <p>此方法读取流内的 1024 字节以确定是否是有效的 Speex 音频文件。
     *
     * @param stream 用于读取文件的流
     * @return 如果文件有效则返回 true
     * @throws Exception
     */
    public static boolean isSupported(Stream stream) throws Exception {
        // Ogg 需要一个 [ID = "OggS"] 标识
        ByteVector buffer = TagUtils.readHeader(stream, 1024, true);
        // Both markers may appear anywhere in the first 1024 bytes, and their order is not
        // checked. The Speex marker is "Speex" followed by three spaces.
        return buffer.find("OggS") >= 0 && buffer.find("Speex   ") >= 0;
    }

    @Override
    public String MIME() {
        return "audio/x-speex";
    }

    /**
     * 使用指定流构造一个新的 Speex 文件，
     * Tag、Properties、Encoding 将需要读取文件。
     * <p>使用 {@link AudioProperties.ReadStyle#Average} 作为音频属性样式创建有效文件。
     *
     * @param stream 要从中读取文件的流
     */
    public File(Stream stream) throws Exception {
        this(stream, true, AudioProperties.ReadStyle.Average);
    }

    /**
     * 使用指定流构造一个新的 Speex 文件，
     * Tag、Encoding 将需要读取文件。
     * <p>使用 {@link AudioProperties.ReadStyle#Average} 作为音频属性样式创建有效文件。
     *
     * @param stream         要从中读取文件的流
     * @param readProperties true 表示需要读取文件的音频属性
     */
    public File(Stream stream, boolean readProperties) throws Exception {
        this(stream, readProperties, AudioProperties.ReadStyle.Average);
    }

    /**
     * 使用指定流构造一个新的 Speex 文件，
     * Tag、Properties、Encoding 将需要读取文件。
     * <p>使用指定的 style 作为音频属性样式创建有效文件。
     *
     * @param stream          要从中读取文件的流
     * @param propertiesStyle 音频属性样式
     */
    public File(Stream stream, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        this(stream, true, propertiesStyle);
    }

    /**
     * 使用指定流构造一个新的 Speex 文件，
     * Tag、Encoding 将需要读取文件。
     * <p>使用指定的 style 作为音频属性样式创建有效文件。
     *
     * @param stream          要从中读取文件的流
     * @param readProperties  true 表示需要读取文件的音频属性
     * @param propertiesStyle 音频属性样式
     */
    public File(Stream stream, boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        super(stream);
        // If read() does not run, comment and properties stay null. Then tag() and
        // audioProperties() return null, and properties() and setProperties() have no comment to
        // use.
        if (canRead()) {
            read(readProperties);
        }
    }

    @Override
    public Tag tag() {
        return d.comment;
    }

    /**
     * 只读视图属性映射，其应被视为可能的编辑快照，而不是用于编辑。
     *
     * @return 返回包含标签当前属性的快照
     */
    @Override
    public PropertyMap properties() {
        return d.comment.properties();
    }

    /**
     * 属性可以设置为键值对的映射，其中键与特定标签类型或标识符匹配，
     * 请参阅 {@link PropertyMap} 以获取支持的标签信息。
     * <p>此方法是应该提供许多以字符串形式公开的 {@link Tag} 属性的自然扩展点。
     *
     * @param originalProperties 属性映射
     * @return 注释设置属性后返回的属性映射
     */
    @Override
    public PropertyMap setProperties(PropertyMap originalProperties) {
        return d.comment.setProperties(originalProperties);
    }

    /**
     * 返回文件的 {@link AudioProperties}，如果文件没有音频属性，则返回 null。
     * 当文件构造时调用的 read() 方法中读取并设置属性。
     * 如果 read() 方法没有读取音频属性，则此方法将返回 null。
     *
     * @return 返回 {@link AudioProperties}
     * @see AudioProperties
     */
    @Override
    public AudioProperties audioProperties() {
        return d.properties;
    }

    /**
     * 将文件的当前状态保存到文件。
     *
     * @return 如果保存成功，返回 true
     * @throws Exception
     */
    @Override
    public boolean save() throws Exception {

        // 注释头位于第二个包中，直接写入渲染后的 Xiph 注释。

        if (d.comment == null) {
            // Creating an empty comment here means save() always writes a comment packet, even
            // when read() set none.
            d.comment = new XiphComment();
        }
        // Packet index 1 is the second packet. Speex stores the rendered comment with no type
        // prefix, unlike Vorbis. It is set before super.save() so the base save sees the new
        // packet.
        setPacket(1, d.comment.render());

        return super.save();
    }

    /**
     * 从 Speex 音频流读取文件属性。
     *
     * @param readProperties true 表示需要读取文件的音频属性
     */
    public void read(boolean readProperties) throws Exception {

        // 读取主标识头:
        ByteVector data = packet(0);
        // The eight-byte identifier must start at offset 0 of the first packet. A match elsewhere,
        // as isSupported() accepts, fails here.
        if (!data.startsWith("Speex   ")) { // >> Note!!! 注意，"Speex" + 3 个空格> <---
            // Comment and properties are left null.
            setValid(false);
            Debug.debug("Speex.File.read() -- \u65e0\u6548\u7684 Speex \u6807\u8bc6\u5934");
            return;
        }

        // 读取第二个包，并在其中获取注释:
        data = packet(1);
        // The whole second packet is parsed as the comment, and no header bytes are stripped.
        d.comment = new XiphComment(data);

        if (readProperties) {
            d.properties = new Properties(this);
        }
    }

    @Override
    protected void onDestroy() throws Exception {
        super.onDestroy();

        // d is nulled after destroying, so a repeated onDestroy() skips this block.
        if (d != null) {
            d.destroy();
            d = null;
        }
    }

    private FilePrivate d = new FilePrivate();

    private static class FilePrivate implements Lifecycle {

        XiphComment comment;
        Properties properties;

        @Override
        public void destroy() throws Exception {
            // Each field is nulled after its destroy, so a second call does nothing.
            if (properties != null) {
                properties.destroy();
                properties = null;
            }
            if (comment != null) {
                comment.destroy();
                comment = null;
            }
        }
    }
}
