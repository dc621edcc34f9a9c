/*
 * Builds an in-memory tree of MP4 atoms by parsing headers from the file's current position. Each
 * constructor call leaves the file at the end of its atom, so a parent can keep constructing
 * children until it reaches its own end. A bad or truncated header gives an atom of length 0 and
 * moves to the end of the file, which ends every enclosing loop. Lookups walk the tree by name,
 * taking the first matching child at each level.
 */
package Audio.Files.MP4;

import Audio.Models.File;
import Audio.Models.Lifecycle;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;
import Audio.Utils.StringType;

/**
 * MP4 文件中的一个原子（box）。构造时从文件的当前位置读取原子头，
 * 容器原子会继续读取其子原子，最后把文件指针移到原子末尾。
 * 无效的原子长度为 0，并使读取停在文件末尾。
 */
public class Atom implements Lifecycle {
    private static final String TAG = "Audio.Files.MP4.Atom";

    /**
     * 含有子原子的容器原子。
     */
    private static final String[] containers = {
            "moov", "udta", "mdia", "meta", "ilst",
            "stbl", "minf", "moof", "traf", "trak",
            "stsd"
    };

    private long offset;
    private long length;
    private String name;
    private AtomList children = new AtomList();

    public Atom(File file) throws Exception {
        offset = file.position();
        ByteVector header = file.readBlock(8);
        if (header.size() != 8) {
            // 文件末尾
            length = 0;
            name = "";
            file.seek(0, File.Position.End);
            return;
        }

        long headerSize = 8;
        length = header.toUInt(0);
        name = header.mid(4, 4).toString(StringType.Latin1);

        if (length == 0) {
            // 长度 0 表示原子一直延伸到文件末尾
            length = file.length() - offset;
        }
        else if (length == 1) {
            // 64 位扩展长度
            length = file.readBlock(8).toLong();
            headerSize = 16;
        }

        // A length shorter than its own header, e.g. 4 with an 8-byte header, or one reaching past
        // the file end is rejected; for a 64-bit length the header counted is 16 bytes.
        if (length < headerSize || offset + length > file.length()) {
            Debug.debug(TAG, "无效的原子长度 " + length + " (" + name + ")");
            length = 0;
            file.seek(0, File.Position.End);
            return;
        }

        // Only names in containers are parsed for children; any other atom is skipped whole by the
        // final seek.
        for (String container : containers) {
            if (container.equals(name)) {
                long childStart = offset + headerSize;
                if ("meta".equals(name)) {
                    // ISO 的 meta 是带 4 字节版本与标志的完整原子，QuickTime 的则没有：
                    // 那时第一个子原子 "hdlr" 的名称紧跟在 meta 头之后 4 字节处。
                    file.seek(offset + headerSize + 4);
                    if (!file.readBlock(4).equals("hdlr")) {
                        childStart += 4;
                    }
                }
                else if ("stsd".equals(name)) {
                    // 版本、标志和条目数
                    childStart += 8;
                }
                file.seek(childStart);
                // Each child's constructor leaves the file at that child's end, so this loop
                // advances; e.g. moov at 32 with length 1000 reads children from 40 until position
                // 1032.
                while (file.position() < offset + length) {
                    Atom child = new Atom(file);
                    children.add(child);
                    // A zero-length child has already moved the file to its end, so parsing stops
                    // there without the final seek.
                    if (child.length == 0) {
                        return;
                    }
                }
                break;
            }
        }

        // Realigns on the declared end so the next sibling is read from offset + length, whatever
        // the children consumed.
        file.seek(offset + length);
    }

    public long offset() {
        return offset;
    }

    public long length() {
        return length;
    }

    public String name() {
        return name;
    }

    public AtomList children() {
        return children;
    }

    /**
     * 原子本身与所有子原子的偏移量都加上 delta。
     */
    public void addToOffset(long delta) {
        offset += delta;
        for (Atom child : children) {
            child.addToOffset(delta);
        }
    }

    /**
     * 按路径逐级查找子原子，例如 find("mdia", "hdlr")。没有路径时返回自身。
     */
    public Atom find(String... path) {
        return find(path, 0);
    }

    private Atom find(String[] path, int index) {
        if (index >= path.length) {
            return this;
        }
        // Takes only the first child with the name; a later sibling with the same name is never
        // searched.
        for (Atom child : children) {
            if (child.name.equals(path[index])) {
                return child.find(path, index + 1);
            }
        }
        return null;
    }

    public AtomList findAll(String name) {
        return findAll(name, false);
    }

    /**
     * 返回名为 name 的子原子；recursive 为 true 时也查找更深层的后代。
     */
    public AtomList findAll(String name, boolean recursive) {
        AtomList result = new AtomList();
        for (Atom child : children) {
            if (child.name.equals(name)) {
                result.add(child);
            }
            // Descendants are added right after each child, giving a depth-first,
            // parent-before-child order.
            if (recursive) {
                result.addAll(child.findAll(name, true));
            }
        }
        return result;
    }

    /**
     * 把从本原子开始沿路径的原子依次加入 path，返回是否走完整条路径。
     */
    boolean path(AtomList path, String[] names, int index) {
        path.add(this);
        if (index >= names.length) {
            return true;
        }
        for (Atom child : children) {
            if (child.name.equals(names[index])) {
                return child.path(path, names, index + 1);
            }
        }
        return false;
    }

    public void prependChild(Atom atom) {
        children.add(0, atom);
    }

    public boolean removeChild(Atom atom) {
        // Atom does not override equals, so this removes by identity.
        return children.remove(atom);
    }

    @Override
    public void destroy() throws Exception {
        for (Atom child : children) {
            child.destroy();
        }
        children.clear();
    }
}
