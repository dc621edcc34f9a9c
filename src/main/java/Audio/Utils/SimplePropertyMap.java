/*
 * A plain HashMap of string lists, accepted by PropertyMap's constructors.
 */
package Audio.Utils;

import java.util.HashMap;

public class SimplePropertyMap extends HashMap<String, StringList> {
}
