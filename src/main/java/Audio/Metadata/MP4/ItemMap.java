/*
 * Maps string keys to Item values, with plain HashMap behaviour.
 */
package Audio.Metadata.MP4;

import java.util.HashMap;

public class ItemMap extends HashMap<String, Item> {
}
