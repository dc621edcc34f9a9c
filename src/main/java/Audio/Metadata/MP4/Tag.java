package Audio.Metadata.MP4;

import Audio.Files.MP4.Atom;
import Audio.Files.MP4.AtomList;
import Audio.Files.MP4.Atoms;
import Audio.Models.File;
import Audio.Utils.ByteVector;
import Audio.Utils.Pair;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringHelper;
import Audio.Utils.StringList;
import Audio.Utils.VariantMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件标签 MPEG-4 文件格式。
 */
public class Tag extends Audio.Metadata.Tag {
    /**
     * 内部实现。
     */
    private static class TagPrivate {
        /**
         * 构造内部实现。
         * @param itemFactory 可以为空，为空则使用默认实现。
         */
        TagPrivate(final ItemFactory itemFactory) {
            if(itemFactory != null)
                factory = itemFactory;
            else
                factory = ItemFactory.INSTANCE;
        }

        final ItemFactory factory;
        File file;
        Atoms atoms;
        ItemMap items = new ItemMap();
    }

    /**
     * 默认构造。
     */
    public Tag() {
        state = new TagPrivate(ItemFactory.INSTANCE);
    }

    /**
     * 构造标签。
     * @param file MPEG-4 文件实例
     * @param atoms 原子内容
     */
    public Tag(final File file, final Atoms atoms) throws Exception {
        this(file, atoms, null);
    }

    /**
     * 构造标签。
     * @param file MPEG-4 文件实例
     * @param atoms 原子内容
     * @param itemFactory 项目工厂实例。
     */
    public Tag(final File file, final Atoms atoms, final ItemFactory itemFactory) throws Exception {
        state = new TagPrivate(itemFactory);
        state.file = file;
        state.atoms = atoms;

        final Atom ilstAtom = atoms.find("moov", "udta", "meta", "ilst");
        if(ilstAtom == null)
            return;

        for(final Atom atom: ilstAtom.children()) {
            file.seek(atom.offset() + 8);
            final ByteVector data = state.file.readBlock((int)atom.length() - 8);
            final Pair<String, Item> parsed = state.factory.parseItem(atom, data);
            if(parsed.second.isValid())
                addItem(parsed.first, parsed.second);
        }
    }
    /**
     * 析构标签。
     */
    @Override
    public void destroy() throws Exception {
    }

    /**
     * 返回一个包含标签的“标题”字段的字符串。如果标签没有设置此字段，则该字符串将为空。
     * @see #setTitle(String)
     */
    @Override
    public String title() {
        if(state.items.containsKey("\u00a9nam"))
            return state.items.get("\u00a9nam").toStringList().toString(", ");
        return "";
    }

    /**
     * 返回一个包含标签的“艺术家”字段的字符串。如果标签没有设置此字段，则该字符串将为空。
     * @see #setArtist(String)
     */
    @Override
    public String artist() {
        if(state.items.containsKey("\u00a9ART"))
            return state.items.get("\u00a9ART").toStringList().toString(", ");
        return "";
    }

    /**
     * 返回一个包含标签的“专辑”字段的字符串。如果标签没有设置此字段，则该字符串将为空。
     * @see #setAlbum(String)
     */
    @Override
    public String album() {
        if(state.items.containsKey("\u00a9alb"))
            return state.items.get("\u00a9alb").toStringList().toString(", ");
        return "";
    }
    @Override
    public String albumArtist() {
        if(state.items.containsKey("aART"))
            return state.items.get("aART").toStringList().toString(", ");
        return "";
    }

    /**
     * 返回一个包含标签的“评论”字段的字符串。如果标签没有设置此字段，则该字符串将为空。
     * @see #setComment(String)
     */
    @Override
    public String comment() {
        if(state.items.containsKey("\u00a9cmt"))
            return state.items.get("\u00a9cmt").toStringList().toString(", ");
        return "";
    }

    /**
     * 返回一个包含标签的“流派”字段的字符串。如果标签没有设置此字段，则该字符串将为空。
     * @see #setGenre(String)
     */
    @Override
    public String genre() {
        if(state.items.containsKey("\u00a9gen"))
            return state.items.get("\u00a9gen").toStringList().toString(", ");
        return "";
    }

    /**
     * 返回 MPEG-4 标签的“年份”字段的值。如果标签没有设置此字段，则该字段将返回 0。
     * @see #setYear(int)
     */
    @Override
    public int year() {
        if(state.items.containsKey("\u00a9day"))
            return StringHelper.toInt(state.items.get("\u00a9day").toStringList().toString());
        return 0;
    }

    /**
     * 返回 MPEG-4 标签的“音轨”字段的值。如果标签没有设置此字段，则该字段将返回 0。
     * @see #setTrack(int)
     */
    @Override
    public int track() {
        if(state.items.containsKey("trkn"))
            return state.items.get("trkn").toIntPair().first;
        return 0;
    }

    /**
     * 设置标签的“标题”字段。如果字符串为空，则该字段将被删除。
     * @see #title()
     */
    @Override
    public void setTitle(final String title) {
        setTextItem("\u00a9nam", title);
    }

    /**
     * 设置标签的“艺术家”字段。如果字符串为空，则该字段将被删除。
     * @see #artist()
     */
    @Override
    public void setArtist(final String artist) {
        setTextItem("\u00a9ART", artist);
    }

    /**
     * 设置标签的“专辑”字段。如果字符串为空，则该字段将被删除。
     * @see #album()
     */
    @Override
    public void setAlbum(final String album) {
        setTextItem("\u00a9alb", album);
    }

    @Override
    public void setAlbumArtist(final String albumArtist) {
        setTextItem("aART", albumArtist);
    }

    /**
     * 设置标签的“评论”字段。如果字符串为空，则该字段将被删除。
     * @see #comment()
     */
    @Override
    public void setComment(final String comment) {
        setTextItem("\u00a9cmt", comment);
    }

    /**
     * 设置标签的“流派”字段。如果字符串为空，则该字段将被删除。
     * @see #genre()
     */
    @Override
    public void setGenre(final String genre) {
        setTextItem("\u00a9gen", genre);
    }

    /**
     * 设置标签的“year”字段。如果数字为 0，则此字段将被删除。
     * @see #year()
     */
    @Override
    public void setYear(final int year) {
        if(year == 0)
            state.items.remove("\u00a9day");
        else
            state.items.put("\u00a9day", new Item(new StringList(String.valueOf(year))));
    }

    /**
     * 设置 MPEG-4 标签的“track”字段。如果数字为 0，则此字段将被删除。
     * @see #track()
     */
    @Override
    public void setTrack(final int track) {
        if(track == 0)
            state.items.remove("trkn");
        else
            state.items.put("trkn", new Item(track, 0));
    }

    /**
     * 检查标签是否为空。
     * @return 如果标签没有帧则返回 true。
     */
    @Override
    public boolean isEmpty() {
        return state.items.isEmpty();
    }

    /**
     * 返回文件的项目映射。
     * @return Item Map
     */
    public ItemMap itemMap() {
        return state.items;
    }

    /**
     * 返回映射到指定键的项目值。
     * @param key 键
     * @return Item 实例
     */
    public Item item(final String key) {
        return state.items.get(key);
    }

    /**
     * 将项目添加到由 {@a key} 标识的文件。
     * @param key 键
     * @param item 项目
     */
    public void setItem(final String key, final Item item) {
        state.items.put(key, item);
    }

    /**
     * 从文件中删除键为 {@a key} 的项目。
     * @param key 键
     */
    public void removeItem(final String key) {
        state.items.remove(key);
    }

    /**
     * 检查此文件实现是否支持 {@a key}。
     * <p>
     * 注意：此方法检查对应于指定 {@a key} 的项目值是否存在，
     * 它不会检查此元数据实现当前使用的项目值的类型是否可以直接作为 {@a key} 的属性返回。
     * @param key 键
     */
    public boolean contains(final String key) {
        return state.items.containsKey(key);
    }

    /**
     * 尝试删除此标签。
     * @return 如果成功则返回 true，否则返回 false。
     */
    public boolean strip() throws Exception {
        state.items.clear();
        final AtomList ilstPath = state.atoms.path("moov", "udta", "meta", "ilst");
        if(ilstPath.size() == 4) {
            // ILST 属性在 MP4 文件中存在 -> strip
            saveExisting(new ByteVector(), ilstPath);
        }
        return true;
    }

    /**
     * 返回一个包含此标签中所有属性的 PropertyMap。
     */
    @Override
    public PropertyMap properties() {
        final PropertyMap properties = new PropertyMap();
        for(final Map.Entry<String, Item> item: state.items.entrySet()) {
            final Pair<String, StringList> property = state.factory.itemToProperty(item.getKey(), item.getValue());
            if(property.first != null && !property.first.isEmpty())
                properties.insert(property.first, property.second);
            else
                properties.addUnsupportedData(item.getKey());
        }
        return properties;
    }
    /**
     * 删除 PropertyMap 未涵盖的无法映射到通用标签的未知项目键。
     * @param properties 可支持的属性映射。
     */
    @Override
    public void removeUnsupportedProperties(final StringList properties) {
        for (final String propertie: properties) {
            state.items.remove(propertie);
        }
    }

    /**
     * 此方法使标签的内容与传递的映射中的属性相匹配。
     * @param properties 属性映射。
     */
    @Override
    public PropertyMap setProperties(final PropertyMap properties) {
        final PropertyMap originalProperties = properties();
        for (final Map.Entry<String, StringList> entry: originalProperties.entrySet()) {
            final String prop = entry.getKey();
            if(!properties.contains(prop) || properties.value(prop).isEmpty())
                state.items.remove(state.factory.nameForPropertyKey(prop));
        }

        PropertyMap ignoredProps = new PropertyMap();
        for (final Map.Entry<String, StringList> entry: properties.entrySet()) {
            final String prop = entry.getKey();
            final StringList value = entry.getValue();

            final Pair<String, Item> pair = state.factory.itemFromProperty(prop, value);
            if(pair.second.isValid())
                state.items.put(pair.first, pair.second);
            else
                ignoredProps.insert(prop, value);
        }

        return ignoredProps;
    }

    /**
     * 返回属性映射中尚未映射到当前元数据的专用键的集合。
     */
    @Override
    public StringList complexPropertyKeys() {
        final StringList keys = new StringList();
        if(state.items.containsKey("covr"))
            keys.append("PICTURE");
        return keys;
    }

    /**
     * 如果可用，此方法返回所请求键的复杂属性。
     * @param key 属性键。
     */
    @Override
    public List<VariantMap> complexProperties(final String key) {
        final List<VariantMap> properties = new ArrayList<>();
        final String uppercaseKey = key.toUpperCase();

        if("PICTURE".equals(uppercaseKey)) {
            if(!state.items.containsKey("covr"))
                return properties;
            final CoverArtList pictures = state.items.get("covr").toCoverArtList();
            for(final CoverArt picture: pictures) {
                String mimeType = "image/";

                switch(picture.format()) {
                    case JPEG:
                        mimeType += "jpeg";
                        break;
                    case PNG:
                        mimeType += "png";
                        break;
                    case BMP:
                        mimeType += "bmp";
                        break;
                    case GIF:
                        mimeType += "gif";
                        break;
                    default:
                        break;
                }
                final VariantMap property = new VariantMap();
                property.insert("data", picture.data());
                property.insert("mimeType", mimeType);
                properties.add(property);
            }
            return properties;
        }
        return properties;
    }

    /**
     * 此方法用于设置所有无法映射到基本元数据的复杂属性。
     * @param key 属性键。
     * @param value 属性的映射。
     * @return 如果属性被识别并且成功映射则返回 true。
     */
    @Override
    public boolean setComplexProperties(final String key, final List<VariantMap> value) {
        final String uppercaseKey = key.toUpperCase();

        if("PICTURE".equals(uppercaseKey)) {
            CoverArt.Format format;
            final CoverArtList pictures = new CoverArtList();
            for(final VariantMap property: value) {
                final String mimeType = property.value("mimeType").toString();
                if("image/bmp".equals(mimeType))
                    format = CoverArt.Format.BMP;
                else if("image/png".equals(mimeType))
                    format = CoverArt.Format.PNG;
                else if("image/gif".equals(mimeType))
                    format = CoverArt.Format.GIF;
                else if("image/jpeg".equals(mimeType))
                    format = CoverArt.Format.JPEG;
                else
                    format = CoverArt.Format.Unknown;
                pictures.add(new CoverArt(format, property.value("data").toByteVector()));
            }
            state.items.put("covr", new Item(pictures));
            return true;
        }
        return false;
    }

    /**
     * 设置文本项目。
     * @param key 键
     * @param value 值
     */
    protected void setTextItem(final String key, final String value) {
        if(value == null || value.isEmpty())
            state.items.remove(key);
        else
            state.items.put(key, new Item(new StringList(value)));
    }
    /**
     * 呈现自由原子的长度，
     * 必要时允许填充。
     * @param data 数据
     * @param length 长度
     * @return 数据
     */
    private ByteVector padIlst(final ByteVector data, int length) {
        if (length == -1)
            // 将总大小的上限填充到 1k 块
            length = (data.size() + 1023 & ~1023) - data.size();
        return renderAtom("free", new ByteVector(length, '\u0001'));
    }

    /**
     * 呈现自由原子的长度，
     * 必要时允许填充。
     */
    private ByteVector padIlst(final ByteVector data) {
        return padIlst(data, -1);
    }

    /**
     * 呈现 Atom。
     * @param name 名称
     * @param data 数据
     * @return 数据
     */
    private ByteVector renderAtom(final String name, final ByteVector data) {
        return ByteVector.fromInt(data.size() + 8).append(name).append(data);
    }

    /**
     * 存储标签。
     * @return 成功返回 true，否则返回 false
     */
    public boolean save() throws Exception {
        ByteVector data = new ByteVector();
        for(final Map.Entry<String, Item> item: state.items.entrySet())
            data.append(state.factory.renderItem(item.getKey(), item.getValue()));

        data = renderAtom("ilst", data);

        final AtomList ilstPath = state.atoms.path("moov", "udta", "meta", "ilst");
        if(ilstPath.size() == 4)
            saveExisting(data, ilstPath);
        else
            saveNew(data);
        return true;
    }
    ///////////////////////////////////////////////////////////////////////////////
    // 私有成员
    ///////////////////////////////////////////////////////////////////////////////
    
    private TagPrivate state;
    /**
     * 更新指定路径上的父原子，并设置相关调整参数
     * 忽略给定路径的最后 {@a ignore} 项。
     */
    private void updateParents(final AtomList path, final long delta, final int ignore) throws Exception {
        if(path.size() <= ignore)
            return;

        for(int i = 0; i < path.size() - ignore; i++) {
            Atom atom = path.get(i);
            state.file.seek(atom.offset());
            final long size = state.file.readBlock(4).toUInt();
            if(size == 1) {
                // 这是一个扩展原子，需要更新。
                state.file.seek(4, File.Position.Current);
                final long extendedSize = state.file.readBlock(8).toLong();
                state.file.seek(atom.offset() + 8);
                state.file.writeBlock(ByteVector.fromLong(extendedSize + delta));
            }
            else {
                state.file.seek(atom.offset());
                state.file.writeBlock(ByteVector.fromInt((int)(size + delta)));
            }
        }
    }

    /**
     * 更新指定路径上的父原子。
     */
    private void updateParents(final AtomList path, final long delta) throws Exception {
        updateParents(path, delta, 0);
    }

    /**
     * 更新 stco，co64 和 tfhd 原子。
     * @param delta 增量
     * @param offset 偏移量
     */
    private void updateOffsets(final long delta, final long offset) throws Exception {
        final Atom moov = state.atoms.find("moov");
        if(moov != null) {
            for(Atom atom: moov.findAll("stco", true)) {
                if(atom.offset() > offset)
                    atom.addToOffset(delta);

                state.file.seek(atom.offset() + 12);
                ByteVector data = state.file.readBlock((int)atom.length() - 12);
                state.file.seek(atom.offset() + 16);

                for(int i = 4, count = data.toInt(); count > 0 && i + 4 <= data.size(); count--, i += 4) {
                    long o = data.toUInt(i);
                    if(o > offset)
                        o += delta;

                    state.file.writeBlock(ByteVector.fromInt((int)o));
                }
            }

            for(Atom atom: moov.findAll("co64", true)) {
                if(atom.offset() > offset)
                    atom.addToOffset(delta);

                state.file.seek(atom.offset() + 12);
                ByteVector data = state.file.readBlock((int)atom.length() - 12);
                state.file.seek(atom.offset() + 16);

                for(int i = 4, count = data.toInt(); count > 0 && i + 8 <= data.size(); count--, i += 8) {
                    long o = data.toLong(i);
                    if(o > offset)
                        o += delta;

                    state.file.writeBlock(ByteVector.fromLong(o));
                }
            }
        }

        final Atom moof = state.atoms.find("moof");
        if(moof != null) {
            for(Atom atom: moof.findAll("tfhd", true)) {
                if(atom.offset() > offset)
                    atom.addToOffset(delta);

                state.file.seek(atom.offset() + 9);
                ByteVector data = state.file.readBlock((int)atom.length() - 9);

                if(data.size() >= 15 && (data.toInt(0, 3, true) & 1) != 0) {
                    long o = data.toLong(7);
                    if(o > offset)
                        o += delta;

                    state.file.seek(atom.offset() + 16);
                    state.file.writeBlock(ByteVector.fromLong(o));
                }
            }
        }
    }

    /**
     * 将数据添加到不包含任何 Tag 的文件中
     */
    private void saveNew(final ByteVector data) throws Exception {
        ByteVector d = new ByteVector(4, '\0');
        d.append(renderAtom("hdlr", new ByteVector(8, '\0').append(ByteVector.fromString("mdirappl")).append(new ByteVector(9, '\0')))).append(data).append(padIlst(data));
        d = renderAtom("meta", d);

        AtomList path = state.atoms.path("moov", "udta");
        if(path.size() != 2) {
            path = state.atoms.path("moov");
            d = renderAtom("udta", d);
        }

        // 我们首先寻求插入的动态，
        // 然后更新所有更高级别的原子。
        // 最后，我们添加到我们在树中拥有的原子列表。

        final long offset = path.back().offset() + 8;

        state.file.insert(d, offset, 0);
        updateParents(path, d.size());
        updateOffsets(d.size(), offset);

        state.file.seek(offset);
        path.back().prependChild(new Atom(state.file));
    }

    /**
     * 将数据添加到已经包含元数据的文件中
     */
    private void saveExisting(final ByteVector data, final AtomList path) throws Exception {
        final int ilstOffset = path.size() - 1;
        final int metaOffset = ilstOffset - 1;
        final int udtaOffset = metaOffset - 1;

        Atom meta, ilst, atom;
        ilst = path.get(ilstOffset);

        long offset = ilst.offset();
        long length = ilst.length();

        // 查找自由语句
        // 为什么我们不假设/要求自由原子总是包含在元中？

        meta = path.get(metaOffset);

        int index = meta.children().lastIndexOf(ilst);

        if(index > 0) {
            atom = meta.children().get(index - 1);
            if("free".equals(atom.name())) {
                offset = atom.offset();
                length += atom.length();
            }
        }
        if(index < meta.children().size() - 1) {
            atom = meta.children().get(index + 1);
            if("free".equals(atom.name()))
                length += atom.length();
        }
        long delta = data.size() - length;

        if(!data.isEmpty())             // 不需要移除
        {
            if(delta > 0 || (delta < 0 && delta > -8)) // 空间不足以容纳一个自由原子
            {                           // 不能再修改长度，需要重新填充
                data.append(padIlst(data));
                delta = data.size() - length;
            }
            else if(delta < 0)          // 要缩短经初始化段缩短大小
            {
                data.append(padIlst(data, (int)(-delta - 8)));
                delta = 0;
            }

            state.file.insert(data, offset, length);
            if(delta != 0) {            // 大小已更改
                updateParents(path, delta, 1);
                updateOffsets(delta, offset);
            }
        }
        else                            // 需要移除
        {
            Atom udta = path.get(udtaOffset);
            if(udta.removeChild(meta)) {// 清除媒体部分
                offset = meta.offset();
                delta = -meta.length();
                state.file.removeBlock(meta.offset(), meta.length());

                meta.destroy();
                if(delta != 0) {        // 大小已更改
                    updateParents(path, delta, 2);
                    updateOffsets(delta, offset);
                }
            }
        }
    }

    /**
     * 将项目添加到映射中
     * @param name 名称
     * @param value 项目
     */
    private void addItem(final String name, final Item value) {
        if(!state.items.containsKey(name))
            state.items.put(name, value);
        else
            debug("忽略重复 Atom \"" + name + "\"");
    }
}
