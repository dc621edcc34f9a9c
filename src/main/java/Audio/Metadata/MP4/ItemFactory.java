/*
 * Converts MP4 metadata items between their raw child-atom bytes and Item objects, and between
 * item names and property keys. parseItem looks up a handler type for the atom name and dispatches
 * to a parse method. Most of those methods split the payload with parseData2 into "data" child
 * atoms and keep a number, text, flag, pair or cover list. renderItem runs the other way: a render
 * method builds one "data" atom per value and wraps them in an atom named after the item.
 * itemFromProperty and itemToProperty translate through namePropertyMap and its inverse. Those
 * maps, and the handler map, are built on first use and cached in the private holder.
 */
package Audio.Metadata.MP4;

import Audio.Files.MP4.Atom;
import Audio.Files.MP4.AtomData;
import Audio.Files.MP4.AtomDataList;
import Audio.Files.MP4.AtomDataType;
import Audio.Metadata.MPEG.ID3V1.Genres;
import Audio.Utils.ByteVector;
import Audio.Utils.ByteVectorList;
import Audio.Utils.Debug;
import Audio.Utils.Pair;
import Audio.Utils.StringHelper;
import Audio.Utils.StringList;
import Audio.Utils.StringType;

import java.util.HashMap;
import java.util.Map;

import static Audio.Files.MP4.AtomDataType.TypeImplicit;
import static Audio.Files.MP4.AtomDataType.TypeInteger;
import static Audio.Files.MP4.AtomDataType.TypeUTF8;
import static Audio.Utils.StringType.UTF8;

/**
 * Parsing and rendering of single items are static and keep no state. The instance methods share
 * the lazily built lookup maps held in _private.
 */
public class ItemFactory {
    private static final String TAG = "Audio.Metadata.MP4.ItemFactory";
    /**
     * Shared instance, so the cached maps are built once and then reused by every caller of the
     * instance methods.
     */
    public static final ItemFactory INSTANCE = new ItemFactory();

    //私有数据
    private ItemFactoryPrivate _private = new ItemFactoryPrivate();

    /**
     * 获得给定名称的原子数据的预期类型
     *
     * 这返回 Atom 名称对已知处理程序的映射
     * @return Atom 名称到处理程序类型的映射
     */
    protected NameHandlerMap nameHandlerMap(){
        // Builds a fresh map on each call; handlerTypeForName calls it once and caches the result.
        // Names missing here are not necessarily unknown, because handlerTypeForName treats any
        // other four-character name as Text.
        NameHandlerMap ret = new NameHandlerMap();
        ret.put("----", ItemHandlerType.FreeForm);
        ret.put("trkn", ItemHandlerType.IntPair);
        ret.put("disk", ItemHandlerType.IntPairNoTrailing);
        ret.put("cpil", ItemHandlerType.Bool);
        ret.put("pgap", ItemHandlerType.Bool);
        ret.put("pcst", ItemHandlerType.Bool);
        ret.put("shwm", ItemHandlerType.Bool);

        ret.put("tmpo", ItemHandlerType.Int);
        ret.put("©mvi", ItemHandlerType.Int);
        ret.put("©mvc", ItemHandlerType.Int);
        ret.put("hdvd", ItemHandlerType.Int);

        ret.put("rate", ItemHandlerType.TextOrInt);

        ret.put("tvsn", ItemHandlerType.UInt);
        ret.put("tves", ItemHandlerType.UInt);
        ret.put("cnID", ItemHandlerType.UInt);
        ret.put("sfID", ItemHandlerType.UInt);
        ret.put("atID", ItemHandlerType.UInt);
        ret.put("geID", ItemHandlerType.UInt);
        ret.put("cmID", ItemHandlerType.UInt);

        ret.put("plID", ItemHandlerType.Long);

        ret.put("stik", ItemHandlerType.Byte);
        ret.put("rtng", ItemHandlerType.Byte);
        ret.put("akID", ItemHandlerType.Byte);

        ret.put("gnre", ItemHandlerType.Gnre);

        ret.put("covr", ItemHandlerType.Covr);

        ret.put("purl", ItemHandlerType.TextImplicit);
        ret.put("egid", ItemHandlerType.TextImplicit);
        return ret;
    }

    /**
     * 获取给定名称的项目的预期类型
     * 如果找不到任何内容，请尝试获取长度为 4 的文本；如果这不起作用，则返回处理程序类型未知
     */
    protected ItemHandlerType handlerTypeForName(String name) {
        // An empty cache means the map has not been built yet, so the first lookup fills it.
        if (_private.handlerTypeForName.isEmpty()) {
            _private.handlerTypeForName = nameHandlerMap();
        }

        // Names missing from the map come back as Unknown, the fallback passed to the lookup.
        ItemHandlerType itemHandlerType = _private.handlerTypeForName.value(name, ItemHandlerType.Unknown);
        // In Java "©nam" has length 4 (© is one char), so it is absent from the map but becomes
        // Text. A full free-form name like "----:com.apple.iTunes:MOOD" stays Unknown, which is
        // why callers check the "----" prefix themselves.
        if (itemHandlerType == ItemHandlerType.Unknown && name.length()==4) {
             // 假设如果未知，则数据位于长度为 4 的 Atom 中，因此返回 Text
             itemHandlerType = ItemHandlerType.Text;
        }
        return itemHandlerType;
    }

    /**
     * 获取映射，将 MP4 项目映射到条目字段名称
     */
    protected Map<String, String> namePropertyMap() {
        // Maps item names to property keys in one direction only; nameForPropertyKey derives the
        // reverse. Every value here is distinct, so the inverse maps each key back to exactly one
        // name.
        Map<String, String> ret = new HashMap<>();
        ret.put("©nam", "TITLE");
        ret.put("©ART", "ARTIST");
        ret.put("©alb", "ALBUM");
        ret.put("©cmt", "COMMENT");
        ret.put("©gen", "GENRE");
        ret.put("©day", "DATE");
        ret.put("©wrt", "COMPOSER");
        ret.put("©grp", "GROUPING");
        ret.put("aART", "ALBUMARTIST");
        ret.put("trkn", "TRACKNUMBER");
        ret.put("disk", "DISCNUMBER");
        ret.put("cpil", "COMPILATION");
        ret.put("tmpo", "BPM");
        ret.put("cprt", "COPYRIGHT");
        ret.put("©lyr", "LYRICS");
        ret.put("©too", "ENCODING");
        ret.put("©enc", "ENCODEDBY");
        ret.put("soal", "ALBUMSORT");
        ret.put("soaa", "ALBUMARTISTSORT");
        ret.put("soar", "ARTISTSORT");
        ret.put("sonm", "TITLESORT");
        ret.put("soco", "COMPOSERSORT");
        ret.put("sosn", "SHOWSORT");
        ret.put("shwm", "SHOWWORKMOVEMENT");
        ret.put("pgap", "GAPLESSPLAYBACK");
        ret.put("pcst", "PODCAST");
        ret.put("catg", "PODCASTCATEGORY");
        ret.put("desc", "PODCASTDESC");
        ret.put("egid", "PODCASTID");
        ret.put("purl", "PODCASTURL");
        ret.put("tves", "TVEPISODE");
        ret.put("tven", "TVEPISODEID");
        ret.put("tvnn", "TVNETWORK");
        ret.put("tvsn", "TVSEASON");
        ret.put("tvsh", "TVSHOW");
        ret.put("©wrk", "WORK");
        ret.put("©mvn", "MOVEMENTNAME");
        ret.put("©mvi", "MOVEMENTNUMBER");
        ret.put("©mvc", "MOVEMENTCOUNT");
        ret.put("ownr", "OWNER");
        // Free-form entries use the full "----:mean:name" form, which is the name parseFreeForm
        // builds from the mean and name children.
        ret.put("----:com.apple.iTunes:MusicBrainz Track Id", "MUSICBRAINZ_TRACKID");
        ret.put("----:com.apple.iTunes:MusicBrainz Artist Id", "MUSICBRAINZ_ARTISTID");
        ret.put("----:com.apple.iTunes:MusicBrainz Album Id", "MUSICBRAINZ_ALBUMID");
        ret.put("----:com.apple.iTunes:MusicBrainz Album Artist Id", "MUSICBRAINZ_ALBUMARTISTID");
        ret.put("----:com.apple.iTunes:MusicBrainz Release Group Id", "MUSICBRAINZ_RELEASEGROUPID");
        ret.put("----:com.apple.iTunes:MusicBrainz Release Track Id", "MUSICBRAINZ_RELEASETRACKID");
        ret.put("----:com.apple.iTunes:MusicBrainz Work Id", "MUSICBRAINZ_WORKID");
        ret.put("----:com.apple.iTunes:MusicBrainz Album Release Country", "RELEASECOUNTRY");
        ret.put("----:com.apple.iTunes:MusicBrainz Album Status", "RELEASESTATUS");
        ret.put("----:com.apple.iTunes:MusicBrainz Album Type", "RELEASETYPE");
        ret.put("----:com.apple.iTunes:ARTISTS", "ARTISTS");
        ret.put("----:com.apple.iTunes:ORIGINALDATE", "ORIGINALDATE");
        ret.put("----:com.apple.iTunes:RELEASEDATE", "RELEASEDATE");
        ret.put("----:com.apple.iTunes:ASIN", "ASIN");
        ret.put("----:com.apple.iTunes:LABEL", "LABEL");
        ret.put("----:com.apple.iTunes:LYRICIST", "LYRICIST");
        ret.put("----:com.apple.iTunes:CONDUCTOR", "CONDUCTOR");
        ret.put("----:com.apple.iTunes:REMIXER", "REMIXER");
        ret.put("----:com.apple.iTunes:ENGINEER", "ENGINEER");
        ret.put("----:com.apple.iTunes:PRODUCER", "PRODUCER");
        ret.put("----:com.apple.iTunes:DJMIXER", "DJMIXER");
        ret.put("----:com.apple.iTunes:MIXER", "MIXER");
        ret.put("----:com.apple.iTunes:SUBTITLE", "SUBTITLE");
        ret.put("----:com.apple.iTunes:DISCSUBTITLE", "DISCSUBTITLE");
        ret.put("----:com.apple.iTunes:MOOD", "MOOD");
        ret.put("----:com.apple.iTunes:ISRC", "ISRC");
        ret.put("----:com.apple.iTunes:CATALOGNUMBER", "CATALOGNUMBER");
        ret.put("----:com.apple.iTunes:BARCODE", "BARCODE");
        ret.put("----:com.apple.iTunes:SCRIPT", "SCRIPT");
        ret.put("----:com.apple.iTunes:LANGUAGE", "LANGUAGE");
        ret.put("----:com.apple.iTunes:LICENSE", "LICENSE");
        ret.put("----:com.apple.iTunes:MEDIA", "MEDIA");

        return ret;
    }

    /**
     * 解析原子数据列表
     * 读取数据风格：附加（假设数据类型正确）
     * 每个数据包含后面是零八位字节和数据
     */
    public static AtomDataList parseData2(Atom atom, ByteVector data, int expectedFlags, boolean freeForm) {
        // Walks the child atoms packed in data. Each child has a 4-byte size counting its whole
        // length, a 4-byte name and a 4-byte flags field at offset 8. A "data" child carries 4
        // more bytes before its payload. Types are kept with each payload in the returned list.
        AtomDataList ret = new AtomDataList();
        int pos = 0;
        int count = 0;
        // Each pass consumes one child atom, so pos always lands on the next child's size field.
        while (pos < data.size()) {
            // 长度包括大小和名称
            int length = data.toInt(pos);
            // The size must cover at least size, name and flags (12 bytes) and must fit in the
            // bytes left. Otherwise parsing stops and returns the children already collected.
            if (length < 12){
                Debug.debug(TAG, "Atom 太短");
                return ret;
            }
            if (length > data.size() - pos){
                Debug.debug(TAG, "Atom 长度超出数据范围");
                return ret;
            }
            // The name is compared against ASCII tags such as "data". flags is the whole 32-bit
            // word, and this is the value matched against expectedFlags.
            ByteVector name = data.mid(pos + 4, 4);
            int flags = data.toInt(pos + 8);

            // In free-form mode the first two children are the mean and name atoms. They are kept
            // whatever their flags, so the caller can read them as positions 0 and 1.
            if (freeForm && count < 2) {
                if (count == 0 && !name.equals("mean")) {
                    Debug.debug(TAG, "意外的 Atom \"" + name.toString() + "\", 应为 \"mean\"");
                    return ret;
                }

                // A wrong second child is only logged and still kept, while a wrong first child
                // ends parsing.
                if (count == 1 && !name.equals("name")) {
                    Debug.debug(TAG, "意外的 Atom \"" + name.toString() + "\", 应为 \"name\"");
                }
                // mean and name have no extra 4 bytes, so their payload starts at offset 12.
                // Example: a 28-byte "mean" child holds 16 bytes of text.
                ret.add(new AtomData(AtomDataType.fromInt(flags), data.mid(pos + 12, length - 12)));
            } else if (!name.equals("data")) {
                Debug.debug( "意外的 Atom \"" + name.toString() + "\", 应为 \"data\"");
                return ret;
            } else if (expectedFlags == -1 || flags == expectedFlags) {
                ret.add(new AtomData(AtomDataType.fromInt(flags), data.mid(pos + 16, length - 16)));
            }
            // pos advances by the declared size even for skipped children, and count counts every
            // child, so the mean and name checks apply only to the first two.
            pos += length;
            count++;
        }
        return ret;
    }

    /**
     * 解析原子数据列表
     * 读取数据风格：附加（假设数据类型正确）
     * 每个数据包含后面是零八位字节和数据
     */
    public static AtomDataList parseData2(Atom atom, ByteVector data, int expectedFlags) {
        // Not free-form: every child must be a "data" atom.
        return parseData2(atom, data , expectedFlags, false);
    }

    /**
     * 从给定的ByteVector中解析出一个AtomDataList对象
     * @param atom 原子对象
     * @param data 包含原子数据的ByteVector对象
     * @return AtomDataList对象
     */
    public static AtomDataList parseData2(Atom atom, ByteVector data) {
        // -1 keeps every "data" child whatever its type.
        return parseData2(atom, data, -1, false);
    }

    /**
     * 解析数据，从字节数据中提取出ByteVectorList对象
     * @param atom 原子对象
     * @param bytes 包含原子数据的ByteVector对象
     * @param expectedFlags 预期的标志位值
     * @param freeForm 是否自由形式
     * @return ByteVectorList对象
     */
    public static ByteVectorList parseData(Atom atom, ByteVector bytes, int expectedFlags, boolean freeForm) {
        // Same walk as parseData2, but only the payloads are kept and their types are dropped.
        AtomDataList data = parseData2(atom, bytes, expectedFlags, freeForm);

        ByteVectorList l = new ByteVectorList();
        for (int i = 0; i < data.size(); i++) {
            l.add(data.get(i).data);
        }
        return l;
    }

    /**
     * 解析数据，从字节数据中提取出ByteVectorList对象
     * @param atom 原子对象
     * @param bytes 包含原子数据的ByteVector对象
     * @param expectedFlags 预期的标志位值
     * @return ByteVectorList对象
     */
    public static ByteVectorList parseData(Atom atom, ByteVector bytes, int expectedFlags) {
        return parseData(atom, bytes, expectedFlags, false);
    }

    /**
     * 解析数据
     * @param atom 原子对象
     * @param bytes 包含原子数据的ByteVector对象
     * @return ByteVectorList对象
     */
    public static ByteVectorList parseData(Atom atom, ByteVector bytes) {
        return parseData(atom, bytes, -1, false);
    }

    /**
     * 解析 Int
     */
    public static Pair<String, Item> parseInt(Atom atom, ByteVector bytes){
        ByteVectorList data = parseData(atom, bytes);

        // Only the first data atom counts, read as a short. No data atoms gives an empty Item
        // under the atom's name.
        final Item item = (!data.isEmpty()) ? new Item(data.get(0).toShort()) : new Item();
        return new Pair<>(atom.name(), item);
    }

    /**
     * 解析 TextOrInt
     */
    public static Pair<String,Item> parseTextOrInt(Atom atom, ByteVector bytes){
        AtomDataList list = parseData2(atom, bytes);
        if (list.isEmpty()) {
            return new Pair<>(atom.name(), new Item());
        }
        AtomData data = list.get(0);
        Item item = null;
        // The first atom's type chooses the form: UTF-8 becomes a one-string list, and any other
        // type is read as a short.
        if (data.type == TypeUTF8){
            item = new Item(new StringList(data.data.toString(UTF8)));
        }
        else {
            item = new Item(data.data.toShort());
        }
        return new Pair<>(atom.name(),item);
    }

    /**
     * 解析 UInt
     */
    public static Pair<String,Item> parseUInt(Atom atom, ByteVector bytes){
        ByteVectorList data = parseData(atom, bytes);

        // Reads the first payload as a 4-byte int, the size renderUInt writes.
        final Item item = (!data.isEmpty()) ? new Item(data.get(0).toInt()) : new Item();
        return new Pair<>(atom.name(),item);
    }

    /**
     * 解析 Long
     */
    public static Pair<String,Item> parseLong(Atom atom, ByteVector bytes){
        ByteVectorList data = parseData(atom, bytes);

        // Reads the first payload as a long, matching the 8 bytes renderLong writes.
        final Item item = (!data.isEmpty()) ? new Item(data.get(0).toLong()) : new Item();
        return new Pair<>(atom.name(),item);
    }

    /**
     * 解析 Byte
     */
    public static Pair<String,Item> parseByte(Atom atom, ByteVector bytes){
        ByteVectorList data = parseData(atom, bytes);

        // Only the first byte of the first payload is used; any further bytes are ignored.
        final Item item = (!data.isEmpty()) ? new Item(data.get(0).at(0)) : new Item();
        return new Pair<>(atom.name(),item);
    }

    /**
     * 解析 Gnre
     */
    public static Pair<String,Item> parseGnre(Atom atom, ByteVector bytes){
        ByteVectorList data = parseData(atom, bytes);

        if (!data.isEmpty()) {
            // The stored number is a 1-based genre index, so 0 or less yields no genre.
            int genreIndex = data.get(0).toShort();
            if (genreIndex > 0) {
                // Example: a stored value of 1 gives Genres.genre(0). The result is keyed "©gen",
                // not "gnre", so the caller sees a text genre item.
                return new Pair<>("©gen", new Item(new StringList(Genres.genre(genreIndex - 1))));
            }
        }
        // Even an empty result is keyed "©gen".
        return new Pair<>("©gen", new Item());
    }

    /**
     * 解析 IntPair
     */
    public static Pair<String,Item> parseIntPair(Atom atom, ByteVector bytes){
        ByteVectorList data = parseData(atom, bytes);

        if (!data.isEmpty()) {
            ByteVector v = data.get(0);
            // The payload starts with 2 padding bytes. Example: 00 00 00 03 00 0C gives first 3
            // and second 12 (track 3 of 12). Any trailing bytes are ignored, so both pair layouts
            // parse the same way.
            int first = v.toShort(2), second = v.toShort(4);
            return new Pair<>(atom.name(), new Item(first, second));
        }
        return new Pair<>(atom.name(), new Item());
    }

    /**
     * 解析 Bool
     */
    public static Pair<String,Item> parseBool(Atom atom, ByteVector bytes){
        ByteVectorList data = parseData(atom, bytes);

        if (!data.isEmpty()) {
            boolean value = false;
            ByteVector v = data.get(0);
            // Any nonzero first byte means true. An empty payload gives false, but still a present
            // Item rather than an empty one.
            if (v != null && !v.isEmpty() && v.at(0) != '\0') {
                value = true;
            }
            return new Pair<>(atom.name(), new Item(value));
        }
        return new Pair<>(atom.name(), new Item());
    }

    /**
     * 解析 Text
     */
    public static Pair<String,Item> parseText(Atom atom, ByteVector bytes, int expectedFlags){
        // Only data atoms whose flags equal expectedFlags survive parseData, so atoms of other
        // types are dropped from the list.
        ByteVectorList data = parseData(atom, bytes, expectedFlags);

        if (!data.isEmpty()) {
            StringList value = new StringList();
            // Each data atom becomes one string, so an item stored as several data atoms keeps
            // several values.
            for (ByteVector i : data) {
                value.append(i.toString(UTF8));
            }
            return new Pair<>(atom.name(), new Item(value));
        }
        return new Pair<>(atom.name(), new Item());
    }

    /**
     * 解析 Text
     */
    public static Pair<String,Item> parseText(Atom atom, ByteVector bytes){
        // Plain text items accept only data atoms with flags equal to 1.
        return parseText(atom, bytes, 1);
    }

    /**
     * 解析 FreeForm
     */
    public static Pair<String,Item> parseFreeForm(Atom atom, ByteVector bytes){
        // Free-form mode keeps the mean and name children at positions 0 and 1, followed by the
        // data atoms.
        AtomDataList data = parseData2(atom, bytes, -1, true);

        // At least mean, name and one data atom are needed; with fewer, an empty Item comes back
        // under the atom name.
        if (data.size() > 2) {
            // 我们需要根据 mean 和 name 的内容来形成标签名称
            String name = "----:";
            int pos = 0;
            // Example: mean "com.apple.iTunes" and name "MOOD" give "----:com.apple.iTunes:MOOD",
            // a key found in namePropertyMap.
            name += data.get(pos++).data.toString(UTF8);
            name += ":";
            name += data.get(pos++).data.toString(UTF8);

            // 我们需要文本或数据；查找第一个 data 原子的类型
            AtomDataType typ = data.get(pos).type;
            // 确保后续值都是相同的类型
            for (int i = pos; i < data.size(); i++) {
                // A differing type is only logged. All values, including those of other types, are
                // still converted as the first type below.
                if (data.get(i).type != typ) {
                    Debug.debug(TAG, "我们目前不支持具有多种类型的值");
                    break;
                }
            }
            // UTF-8 values become strings; any other type keeps the raw bytes of each value.
            if (typ == TypeUTF8) {
                StringList value = new StringList();
                for (int i = pos; i < data.size(); i++) {
                    value.append(data.get(i).data.toString(UTF8));
                }

                Item item = new Item(value);
                item.setAtomDataType(typ);
                return new Pair<>(name, item);
            } else {
                // Non-text values keep their payload bytes unchanged, one entry per data atom.
                ByteVectorList value = new ByteVectorList();
                for (int i = pos; i < data.size(); i++) {
                    value.add(data.get(i).data);
                }

                Item item = new Item(value);
                item.setAtomDataType(typ);
                return new Pair<>(name, item);
            }
        }
        // Keyed by the atom's own name ("----"), not a built free-form name.
        return new Pair<>(atom.name(), new Item());
    }


    /**
     * 解析 Covr 并返回一个Pair对象，其中包含原子名称和对应的项目
     * @param atom 原子对象
     * @param data 包含原子数据的ByteVector对象
     * @return 包含原子名称和对应项目的Pair对象
     */
    public static Pair<String,Item> parseCovr(Atom atom, ByteVector data){

        // Same child walk and size checks as parseData2, but a bad child ends the loop and still
        // keeps the covers collected before it.
        int pos = 0;
        CoverArtList value = new CoverArtList();
        while (pos < data.size()) {
            // 长度包括大小和名称
            int length = data.toInt(pos);
            if (length < 12){
                Debug.debug(TAG, "Atom 太短");
                break;
            }
            if (length > data.size() - pos){
                Debug.debug(TAG, "Atom 长度超出数据范围");
                break;
            }
            ByteVector name = data.mid(pos + 4, 4);
            int flags = data.toInt(pos + 8);

            // Every child of a cover item must be a "data" atom; the first other name stops
            // parsing.
            if (!name.equals("data")) {
                Debug.debug("意外的 Atom \"" + name.toString() + "\", 应为 \"data\"");
                break;
            }

            // Only image types and implicit data are accepted as covers. Other types are logged
            // and skipped, while pos still advances past them.
            if (flags == AtomDataType.TypeJPEG.value ||
                    flags == AtomDataType.TypePNG.value ||
                    flags == AtomDataType.TypeBMP.value ||
                    flags == AtomDataType.TypeGIF.value ||
                    flags == TypeImplicit.value) {
                // The payload follows 16 header bytes: size, name, flags and 4 reserved bytes.
                value.add(new CoverArt(CoverArt.Format.fromInt(flags), data.mid(pos + 16, length - 16)));
            } else {
                Debug.debug(TAG, "未知的 Covr 格式 " + String.valueOf(flags));
            }
            pos += length;
        }

        // No accepted cover gives an empty Item instead of an empty cover list.
        final Item item = (!value.isEmpty()) ? new Item(value) : new Item();
        return new Pair<>(atom.name(),item);
    }


    /**
     * 生成原子
     * @param name 原子名称
     * @param data 原子数据
     * @return 生成的原子数据
     */
    public static ByteVector renderAtom(String name, ByteVector data){
        // The size counts 4 size bytes and 4 name bytes plus the payload. Example: a "data" atom
        // with a 12-byte payload gets size 20.
        ByteVector v = ByteVector.fromInt(8 + data.size());
        v.append(name);
        v.append(data);
        return v;
    }

    /**
     * 生成数据
     * @param name 数据名称
     * @param flags 数据标志
     * @param data 数据内容列表
     * @return 生成的数据
     */
    public static ByteVector renderData(String name, int flags, ByteVectorList data){
        // Each value becomes its own "data" atom: flags, 4 zero bytes, then the payload, so its
        // size is 16 plus the payload length. All data atoms are wrapped in an atom named after
        // the item.
        ByteVector v = new ByteVector();
        // Example: one 3-byte value gives a data atom of 8 + 4 + 4 + 3 = 19 bytes, and the outer
        // atom is 27 bytes. An empty list gives only the 8-byte outer header.
        for (ByteVector i : data) {
            ByteVector payload = ByteVector.fromInt(flags);
            payload.append(new ByteVector(4,'\0'));
            payload.append(i);
            v.append(renderAtom("data", payload));
        }
        return renderAtom(name, v);
    }

    /**
     * 生成布尔值数据
     * @param name 数据名称
     * @param item 包含布尔值的项目
     * @return 生成的布尔值数据
     */
    public static ByteVector renderBool(String name, Item item){
        ByteVectorList data = new ByteVectorList();
        // Written as a single byte, 1 or 0, which parseBool reads back by testing the first byte.
        data.add(new ByteVector(1, item.toBool() ? (char)1 : (char)0));
        return renderData(name, TypeInteger.value, data);
    }

    /**
     * 生成整数数据
     * @param name 数据名称
     * @param item 包含整数的项目
     * @return 生成的整数数据
     */
    public static ByteVector renderInt(String name, Item item){
        ByteVectorList data = new ByteVectorList();
        // Written in two-byte short form, the width parseInt reads back.
        data.add(ByteVector.fromShort(item.toInt()));
        return renderData(name, TypeInteger.value, data);
    }

    /**
     * 生成文本或整数数据
     * @param name 数据名称
     * @param item 包含文本或整数的项目
     * @return 生成的文本或整数数据
     */
    public static ByteVector renderTextOrInt(String name, Item item){
        StringList value = item.toStringList();
        // A non-empty string list wins and is written as UTF-8 text; otherwise the number is
        // written as a short.
        if (value == null || value.isEmpty()) {
            return renderInt(name, item);
        } else {
            return renderText(name, item);
        }
    }

    /**
     * 生成无符号整数数据
     * @param name 数据名称
     * @param item 包含无符号整数的项目
     * @return 生成的无符号整数数据
     */
    public static ByteVector renderUInt(String name, Item item){
        ByteVectorList data = new ByteVectorList();
        // Four bytes, the width parseUInt reads with toInt.
        data.add(ByteVector.fromInt(item.toInt()));
        return renderData(name, TypeInteger.value, data);
    }

    /**
     * 生成长整数数据
     * @param name 数据名称
     * @param item 包含长整数的项目
     * @return 生成的长整数数据
     */
    public static ByteVector renderLong(String name, Item item){
        ByteVectorList data = new ByteVectorList();
        // Eight bytes, matching parseLong's toLong.
        data.add(ByteVector.fromLong(item.toLong()));
        return renderData(name, TypeInteger.value, data);
    }

    /**
     * 生成字节数据
     * @param name 数据名称
     * @param item 包含字节的项目
     * @return 生成的字节数据
     */
    public static ByteVector renderByte(String name, Item item){
        ByteVectorList data = new ByteVectorList();
        // One byte holding the item's byte value.
        data.add(new ByteVector(1, (char)(item.toByte())));
        return renderData(name, TypeInteger.value, data);
    }

    /**
     * 生成整数对数据
     * @param name 数据名称
     * @param item 包含整数对的项目
     * @return 生成的整数对数据
     */
    public static ByteVector renderIntPair(String name, Item item){
        ByteVectorList data = new ByteVectorList();
        // Eight bytes: 2 padding bytes, two shorts and 2 trailing zero bytes. Example: track 3 of
        // 12 gives 00 00 00 03 00 0C 00 00, and parseIntPair reads the shorts at offsets 2 and 4.
        data.add(new ByteVector(2, '\0')
                .append(ByteVector.fromShort(item.toIntPair().first))
                .append(ByteVector.fromShort(item.toIntPair().second))
                .append(new ByteVector(2,'\0')));
        // Pairs are flagged implicit, so a plain text parse expecting flags 1 would drop them.
        return renderData(name, TypeImplicit.value, data);
    }

    /**
     * 生成不带尾随数据的整数对数据
     * @param name 数据名称
     * @param item 包含整数对的项目
     * @return 生成的整数对数据
     */
    public static ByteVector renderIntPairNoTrailing(String name, Item item){
        ByteVectorList data = new ByteVectorList();
        // Same as renderIntPair without the 2 trailing bytes. Example: disc 1 of 2 gives 00 00 00
        // 01 00 02.
        data.add(new ByteVector(2, '\0')
                .append(ByteVector.fromShort(item.toIntPair().first))
                .append(ByteVector.fromShort(item.toIntPair().second)));
        return renderData(name, TypeImplicit.value, data);
    }

    /**
     * 生成指定类型的文本数据
     * @param name 数据名称
     * @param item 包含文本的项目
     * @param flags 数据类型的标志
     * @return 生成的文本数据
     */
    public static ByteVector renderText(String name, Item item, int flags){
        ByteVectorList data = new ByteVectorList();
        StringList values = item.toStringList();
        // One data atom per string, each encoded as UTF-8 and all tagged with the same flags.
        for (String i : values) {
            data.add(ByteVector.fromString(i, UTF8));
        }

        return renderData(name, flags, data);
    }

    /**
     * 生成文本数据
     * @param name 数据名称
     * @param item 包含文本的项目
     * @return 生成的文本数据
     */
    public static ByteVector renderText(String name, Item item){
        // UTF-8 type flags, the form used for plain text items.
        return renderText(name, item, TypeUTF8.value);
    }

    /**
     * 生成封面数据
     * @param name 数据名称
     * @param item 包含封面数据的项目
     * @return 生成的封面数据
     */
    public static ByteVector renderCovr(String name, Item item){
        ByteVector data = new ByteVector();
        CoverArtList values = item.toCoverArtList();
        // Each cover is tagged with its own format value, so covers of different image types can
        // share one item.
        for (CoverArt i : values) {
            ByteVector payload = ByteVector.fromInt(i.format().value);
            payload.append(new ByteVector(4, '\0'));
            payload.append(i.data());
            data.append(renderAtom("data", payload));
        }

        // Like renderData, this result includes the outer atom around all the data atoms.
        return renderAtom(name, data);
    }

    /**
     * 生成自由形式数据
     * @param name 数据名称
     * @param item 包含数据的项目
     * @return 生成的自由形式数据
     */
    public static ByteVector renderFreeForm(String name, Item item){
        // The name must split on ":" into exactly "----", mean and name. Example:
        // "----:com.apple.iTunes:MOOD" gives mean "com.apple.iTunes" and name "MOOD". Any other
        // shape renders nothing.
        StringList header = StringList.split(name, ":");
        if (header.size()!=3){
            Debug.debug(TAG, "无效的 free-form Item 名称 \"" + name + "\"");
            return new ByteVector();
        }

        ByteVector data = new ByteVector();

        // mean and name get 4 zero bytes before their text and no reserved word; parseData2 reads
        // their text from offset 12.
        ByteVector payload = ByteVector.fromInt(0);
        payload.append(ByteVector.fromString(header.get(1), UTF8));
        data.append(renderAtom("mean", payload));

        data.append(renderAtom("name", ByteVector.fromInt(0).append(ByteVector.fromString(header.get(2), UTF8))));

        AtomDataType type = item.atomDataType();
        // Without a stored type, which is the case for items built from properties, the content
        // decides the type: text means UTF-8, otherwise implicit bytes.
        if (type == AtomDataType.TypeUndefined){
            // 如果包含文本，则假定类型为 UTF8，否则为隐式类型
            StringList stringList = item.toStringList();
            if (stringList != null && !stringList.isEmpty()){
                type = AtomDataType.TypeUTF8;
            } else {
                type = AtomDataType.TypeImplicit;
            }
        }

        // Each text value becomes its own data atom, so a multi-value free-form item keeps all its
        // values.
        if (type == AtomDataType.TypeUTF8) {
            StringList values = item.toStringList();
            for (String i : values) {
                ByteVector d = ByteVector.fromInt(type.value);
                d.append(new ByteVector(4, '\0'));
                d.append(ByteVector.fromString(i, UTF8));
                data.append(renderAtom("data", d));
            }
        } else {
            // Non-text items write their raw byte values under the chosen type.
            ByteVectorList values = item.toByteVectorList();
            for (ByteVector i : values) {
                ByteVector d = ByteVector.fromInt(type.value);
                d.append(new ByteVector(4, '\0'));
                d.append(i);
                data.append(renderAtom("data", d));
            }
        }

        // The outer atom is always "----" whatever the full name; the mean and name children carry
        // the rest of the name.
        return renderAtom("----", data);
    }

    /**
     * 从原子和数据中解析项目
     * @param atom 原子数据
     * @param data 包含原子数据的字节向量
     * @return 解析后的项目
     */
    public Pair<String,Item> parseItem(Atom atom, ByteVector data){
        // The atom's name alone picks the parser, so a file's data types are trusted only as far
        // as each parser checks them.
        ItemHandlerType handlerType = handlerTypeForName(atom.name());
        switch (handlerType) {
            case FreeForm:
                return parseFreeForm(atom, data);
            case IntPair:
            // Both pair layouts use one parser, because parseIntPair ignores trailing bytes.
            case IntPairNoTrailing:
                return parseIntPair(atom, data);
            case Bool:
                return parseBool(atom, data);
            case Int:
                return parseInt(atom, data);
            case TextOrInt:
                return parseTextOrInt(atom, data);
            case UInt:
                return parseUInt(atom, data);
            case Long:
                return parseLong(atom, data);
            case Byte:
                return parseByte(atom, data);
            case Gnre:
                return parseGnre(atom, data);
            case Covr:
                return parseCovr(atom, data);
            // Implicit text accepts data atoms of any type (-1), while Text accepts only flags 1.
            case TextImplicit:
                return parseText(atom, data, -1);
            case Text:
                return parseText(atom, data);
            // Unknown names, which are those not four characters long and not in the map, give an
            // empty Item.
            default:
                return new Pair<>(atom.name(), new Item());
        }
    }

    /**
     * 将项目渲染为字节向量
     * @param itemName 项目名称
     * @param item 要渲染的项目
     * @return 渲染后的字节向量
     */
    public ByteVector renderItem(String itemName, Item item){
        // 类型是隐式的（不保存在数据中）
        // 我们根据名称来确定类型
        if (itemName.startsWith("----")){
            // Full free-form names are neither in the handler map nor four characters long, so
            // they must be routed here before the lookup, which would return Unknown.
            return renderFreeForm(itemName, item);
        }

        String name = itemName;
        // For every other name, the name alone sets the byte layout written, whatever the Item
        // holds.
        ItemHandlerType handlerType = handlerTypeForName(name);
        switch (handlerType) {
            case Unknown:
                Debug.debug(TAG, "未知的 Item 名称 “" + name + "”");
                break;
            case FreeForm:
                return renderFreeForm(name, item);
            case IntPair:
                return renderIntPair(name, item);
            case IntPairNoTrailing:
                return renderIntPairNoTrailing(name, item);
            case Bool:
                return renderBool(name, item);
            case Int:
                return renderInt(name, item);
            case TextOrInt:
                return renderTextOrInt(name, item);
            case UInt:
                return renderUInt(name, item);
            case Long:
                return renderLong(name, item);
            case Byte:
                return renderByte(name, item);
            case Gnre:
                // A genre number is written as a short, the same form parseGnre reads before
                // converting it to text.
                return renderInt(name, item);
            case Covr:
                return renderCovr(name, item);
            case TextImplicit:
                return renderText(name, item, TypeImplicit.value);
            case Text:
                return renderText(name, item);
            default:
                break;
        }
        // Unknown names render as an empty ByteVector, not as an empty atom.
        return new ByteVector();
    }

    /**
     * 根据属性键和值创建一个项目
     * @param key 属性键
     * @param values 值列表
     * @return 创建的项目
     */
    public Pair<String,Item> itemFromProperty(String key, StringList values){
        // Maps the property key back to an item name, and the name then decides how the strings
        // are converted. The lookup is case-sensitive, so "title" finds nothing while "TITLE"
        // gives "©nam".
        String name = nameForPropertyKey(key);
        // An unmapped key returns the unfound name together with an empty Item.
        if (name == null || name.isEmpty()) {
            return new Pair<>(name, new Item());
        }
        // No values gives an Item holding the empty list, which carries the name without any
        // value.
        if (values.isEmpty()) {
            return new Pair<>(name, new Item(values));
        }
        // 同样，使用名称而不是类型来确定值格式。
        ItemHandlerType handlerType = name.startsWith("----") ? ItemHandlerType.FreeForm : handlerTypeForName(name);
        switch (handlerType) {
            case Unknown:
                Debug.debug(TAG, "属性的未知 Item  \"" + name + "\"");
                break;
            case FreeForm:
            case TextOrInt:
            case TextImplicit:
            case Text:
                return new Pair<>(name, new Item(values));
            case IntPair:
            case IntPairNoTrailing: {
                // Example: "3/12" gives (3, 12), and "5" gives (5, 0). Only the first value string
                // is used.
                StringList parts = StringList.split(values.front(), "/");
                if (!parts.isEmpty()) {
                    int first = StringHelper.toInt(parts.get(0));
                    if (parts.size() > 1) {
                        int second = StringHelper.toInt(parts.get(1));
                        return new Pair<>(name, new Item(first, second));
                    }
                    return new Pair<>(name, new Item(first, 0));
                }
                break;
            }
            case Bool:
                // "true" or any nonzero integer gives true; anything else gives false.
                int intValue = StringHelper.toInt(values.front());
                return new Pair<>(name, new Item(intValue != 0 || "true".equalsIgnoreCase(values.front())));
            case Int:
            case UInt:
            case Gnre:
                return new Pair<>(name, new Item(StringHelper.toInt(values.front())));
            case Long:
                // Parsed as an int and then widened, so only int-range values come through.
                return new Pair<>(name, new Item((long) StringHelper.toInt(values.front())));
            case Byte:
                // The cast binds before the mask, so the value is cut to 8 bits and then read as
                // unsigned. Example: "300" gives 44, and "-1" gives 255.
                return new Pair<>(name, new Item((byte) StringHelper.toInt(values.front()) & 0xff));
            // Covers cannot come from strings. This case has no break, so it falls through to the
            // empty Item at the end.
            case Covr:
                Debug.debug(TAG, "属性的 Item \"" + name + "\" 无效");
            default:
                break;
        }

        return new Pair<>(name, new Item());
    }

    /**
     * 根据项目名称和项目对象创建属性
     * @param itemName 项目名称
     * @param item 项目对象
     * @return 包含属性键和值列表的Pair对象
     */
    public Pair<String,StringList> itemToProperty(String itemName, Item item){
        // Reverse of itemFromProperty: the name's handler type decides how the item value is
        // turned into strings.
        String key = propertyKeyForName(itemName);
        // Names without a property key give an empty key and an empty list, so callers can skip
        // them.
        if (key == null || key.isEmpty()){
            return new Pair<>("", new StringList());
        }

        // 同样，使用名称而不是类型来确定值格式。
        ItemHandlerType handlerType = itemName.startsWith("----") ? ItemHandlerType.FreeForm : handlerTypeForName(itemName);
        switch (handlerType) {
            case Unknown:
                Debug.debug(TAG, "属性的未知 Item  \"" + itemName + "\"");
                break;
            case FreeForm:
            case TextOrInt:
            case TextImplicit:
            case Text:
                // Text-like items keep all their values, one string each.
                return new Pair<>(key, new StringList(item.toStringList()));
            case IntPair:
            case IntPairNoTrailing: {
                IntPair pair = item.toIntPair();
                // Example: (3, 12) gives "3/12", while (3, 0) gives just "3", matching what
                // itemFromProperty reads back.
                String value = String.valueOf(pair.first);
                if (pair.second != 0) {
                    value += "/" + String.valueOf(pair.second);
                }
                return new Pair<>(key, new StringList(value));
            }
            case Bool:
                // Written as "true" or "false", and itemFromProperty accepts "true" back.
                return new Pair<>(key, new StringList(String.valueOf(item.toBool())));
            case Int:
            case UInt:
            case Gnre:
                return new Pair<>(key, new StringList(String.valueOf(item.toInt())));
            case Long:
                return new Pair<>(key, new StringList(String.valueOf(item.toLong())));
            case Byte:
                return new Pair<>(key, new StringList(String.valueOf(item.toByte())));
            case Covr:
                Debug.debug(TAG, "属性的 Item \"" + itemName + "\" 无效");
                break;
        }
        return new Pair<>("", new StringList());
    }

    /**
     * 根据名称返回属性键
     * @param name 属性名称
     * @return 属性键
     */
    public String propertyKeyForName(String name){
        // Empty means not yet built. The map is filled once here or in nameForPropertyKey,
        // whichever runs first. Unmapped names return null.
        if (_private.propertyKeyForName.isEmpty()) {
            _private.propertyKeyForName = namePropertyMap();
        }
        return _private.propertyKeyForName.get(name);
    }

    /**
     * 根据属性键返回名称
     * @param key 属性键
     * @return 名称
     */
    public String nameForPropertyKey(String key){
        // The inverse is built once from the forward map. That map is filled first if needed,
        // since inverting an empty map would leave this cache empty.
        if (_private.nameForPropertyKey.isEmpty()) {
            if (_private.propertyKeyForName.isEmpty()) {
                _private.propertyKeyForName = namePropertyMap();
            }
            Map<String, String> nameForPropertyKey = _private.nameForPropertyKey;
            Map<String, String> propertyKeyForName = _private.propertyKeyForName;
            // Each property key becomes a key pointing back to its item name; the forward map's
            // values are distinct, so no entry overwrites another.
            for (Map.Entry<String, String> entry : propertyKeyForName.entrySet()) {
                String k = entry.getKey();
                String t = entry.getValue();
                nameForPropertyKey.put(t, k);
            }
        }
        return _private.nameForPropertyKey.get(key);
    }


    /**
     * 私有数据
     */
    private static class ItemFactoryPrivate {
        NameHandlerMap handlerTypeForName;   //处理程序类型名称映射
        Map<String, String> propertyKeyForName; //属性键名称映射
        Map<String, String> nameForPropertyKey; // 名称映射到属性键
        /**
         * All three caches start empty, and each lookup method treats emptiness as the signal to
         * build its map.
         */
        ItemFactoryPrivate(){
            handlerTypeForName = new NameHandlerMap();
            propertyKeyForName = new HashMap<>();
            nameForPropertyKey = new HashMap<>();
        }
    }
}
