/*
 * ArrayList of Atom, used for child lists, search results and paths.
 */
package Audio.Files.MP4;

import java.util.ArrayList;

public class AtomList extends ArrayList<Atom> {
    /**
     * 返回最后一个原子，列表为空时返回 null。
     */
    public Atom back() {
        return isEmpty() ? null : get(size() - 1);
    }
}
