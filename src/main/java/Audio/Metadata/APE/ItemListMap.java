package Audio.Metadata.APE;

import java.util.HashMap;

//Tag中储存的Item都在这里
public class ItemListMap extends HashMap<String, Item> {
}
