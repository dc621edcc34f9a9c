/*
 * Names a list of CoverArt entries, adding no behaviour to ArrayList.
 */
package Audio.Metadata.MP4;

import java.util.ArrayList;

public class CoverArtList extends ArrayList<CoverArt> {
}
