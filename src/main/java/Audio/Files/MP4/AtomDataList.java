/*
 * Plain ArrayList of AtomData; adds no members of its own.
 */
package Audio.Files.MP4;

import java.util.ArrayList;

public class AtomDataList extends ArrayList<AtomData> {
}
