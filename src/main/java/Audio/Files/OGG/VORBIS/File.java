package Audio.Files.OGG.VORBIS;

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
 * Ogg Vorbis 文件类，是 Ogg 基础文件类的子类，提供元数据与 Ogg 文件流之间交换的方法。
 * <p>此类主要用于读取和撰写与 {@link Tag} 类相关的信息。
 * 要读取音频数据属性，您需要彻底读取文件以找到最后一个页面标头，以便能够在页面标头的末尾读取当前运行的 PCM 值。
 */
public class File extends Audio.Files.OGG.File {

    private static final String TAG = "Audio.Files.OGG.VORBIS.File";

    /**
     * Vorbis 注释头 ID（长度也是 7 个字节）
     */
    public static final byte[] vorbisCommentHeaderID = {
            3, (byte) 'v', (byte) 'o', (byte) 'r', (byte) 'b', (byte) 'i', (byte) 's'
    };

    /**
     * 读取指定流的内容之后，检查指定流是否为有效的 Ogg Vorbis 音频文件。
     *
     * @param stream 用于读取文件的流
     * @return 如果文件有效则返回 true
     * @throws Exception
     */
    public static boolean isSupported(Stream stream) throws Exception {
        // Ogg 需要一个 [ID = "OggS"] 标识
        ByteVector buffer = TagUtils.readHeader(stream, 1024, true);
        return (buffer.find("OggS") >= 0 && buffer.find("\u0001vorbis") >= 0);
    }

    @Override
    public String MIME() {
        return "audio/vorbis";
    }

    /**
     * 使用指定流构造一个新的 Ogg Vorbis 文件，
     * Tag、Properties、Encoding 将需要读取文件。
     * <p>使用 {@link AudioProperties.ReadStyle#Average} 作为音频属性样式创建有效文件。
     *
     * @param stream 要从中读取文件的流
     */
    public File(Stream stream) throws Exception {
        this(stream, true, AudioProperties.ReadStyle.Average);
    }

    /**
     * 使用指定流构造一个新的 Ogg Vorbis 文件，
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
     * 使用指定流构造一个新的 Ogg Vorbis 文件，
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
     * 使用指定流构造一个新的 Ogg Vorbis 文件，
     * Tag、Encoding 将需要读取文件
     * <p>使用指定的 style 作为音频属性样式创建有效文件。
     *
     * @param stream          要从中读取文件的流
     * @param readProperties  true 表示需要读取文件的音频属性
     * @param propertiesStyle 音频属性样式
     */
    public File(Stream stream, boolean readProperties, AudioProperties.ReadStyle propertiesStyle) throws Exception {
        super(stream);
        if (canRead()) {
            read(readProperties);
        }
    }

    @Override
    public Tag tag() {
        return d.comment;
    }

    @Override
    public PropertyMap properties() {
        return d.comment.properties();
    }

    @Override
    public PropertyMap setProperties(PropertyMap originalProperties) {
        return d.comment.setProperties(originalProperties);
    }

    @Override
    public AudioProperties audioProperties() {
        return d.properties;
    }

    @Override
    public boolean save() throws Exception {

        // 注释头以类型字节 3 和 "vorbis" 开头，后跟 Xiph 注释数据。

        ByteVector tag = new ByteVector(vorbisCommentHeaderID);

        if (d.comment == null) {
            d.comment = new XiphComment();
        }
        tag.append(d.comment.render());

        setPacket(1, tag);

        return super.save();
    }

    /**
     * 从 Ogg Vorbis 音频流读取文件属性。
     *
     * @param readProperties 读取属性
     */
    public void read(boolean readProperties) throws Exception {

        // 读取第二个包（注释头），并在其中获取注释:

        ByteVector data = packet(1);
        if (!data.mid(0, vorbisCommentHeaderID.length).equals(vorbisCommentHeaderID)) {
            // 无效的注释标头，停止读取并返回
            setValid(false);
            Debug.debug("Vorbis.File.read() -- \u627e\u4e0d\u5230 Vorbis \u6ce8\u91ca\u5934\u3002");
            return;
        }

        d.comment = new XiphComment(data.mid(vorbisCommentHeaderID.length));
        if (readProperties) {
            d.properties = new Properties(this);
        }
    }

    @Override
    protected void onDestroy() throws Exception {
        super.onDestroy();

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
