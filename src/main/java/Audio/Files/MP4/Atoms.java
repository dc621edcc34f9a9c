/*
 * Parses the top-level atoms of a whole file into a list, each atom building its own subtree, and
 * resolves name paths starting from that list.
 */
package Audio.Files.MP4;

import Audio.Models.File;
import Audio.Models.Lifecycle;

/**
 * MP4 文件的顶层原子树。
 */
public class Atoms implements Lifecycle {
    private AtomList atoms = new AtomList();

    public Atoms(File file) throws Exception {
        long end = file.length();
        // Seeks to 0 first, since each Atom reads from the current file position.
        file.seek(0);
        while (file.position() < end) {
            Atom atom = new Atom(file);
            atoms.add(atom);
            // A zero-length atom is still kept before stopping, which lets callers detect the
            // failure by scanning for it.
            if (atom.length() == 0) {
                break;
            }
        }
    }

    public AtomList atoms() {
        return atoms;
    }

    /**
     * 按路径查找原子，例如 find("moov", "udta", "meta", "ilst")。
     */
    public Atom find(String... path) {
        if (path.length == 0) {
            return null;
        }
        // Only the first top-level atom with the name is tried.
        for (Atom atom : atoms) {
            if (atom.name().equals(path[0])) {
                String[] rest = new String[path.length - 1];
                System.arraycopy(path, 1, rest, 0, rest.length);
                return atom.find(rest);
            }
        }
        return null;
    }

    /**
     * 返回沿路径找到的原子链。路径中断时，列表只含已找到的部分，调用方用 size() 判断。
     */
    public AtomList path(String... path) {
        AtomList result = new AtomList();
        if (path.length == 0) {
            return result;
        }
        for (Atom atom : atoms) {
            if (atom.name().equals(path[0])) {
                // On success the list holds one atom per path name, e.g. four for
                // moov/udta/meta/ilst; any break gives an empty list.
                if (!atom.path(result, path, 1)) {
                    // 不完整的路径不返回部分原子
                    result.clear();
                }
                return result;
            }
        }
        return result;
    }

    @Override
    public void destroy() throws Exception {
        for (Atom atom : atoms) {
            atom.destroy();
        }
        atoms.clear();
    }
}
