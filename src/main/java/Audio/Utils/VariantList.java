/*
 * An ArrayList of Variant values, one of the payload kinds a Variant holds.
 */
package Audio.Utils;

import java.util.ArrayList;

public class VariantList extends ArrayList<Variant> {

}
