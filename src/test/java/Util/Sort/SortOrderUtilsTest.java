/*
 * Sorts mixed Chinese and Latin names by the keys from SortOrderUtils.GetChineseSortByEnglishOrder
 * and checks the order that results.
 */
package Util.Sort;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortOrderUtilsTest {

    @Test
    public void chineseNamesSortAmongLatinNamesByPinyin() {
        final SortOrderUtils sortOrderUtils = new SortOrderUtils();
        List<String> names = new ArrayList<>(Arrays.asList("周杰伦", "adele", "陈奕迅", "Beyond", "张学友", "Coldplay", "阿杜", "*", "Zebra", "陈升"));
        // The comparison the library sorts use: pinyin letter first, then pinyin order.
        Collections.sort(names, (o, t) -> sortOrderUtils.GetChineseSortByEnglishOrder(o).compareTo(sortOrderUtils.GetChineseSortByEnglishOrder(t)));
        // Chinese names fall among the Latin ones by pinyin initial, letter case does not separate
        // them (adele before Beyond), 陈升 precedes 陈奕迅 because sheng sorts before yi, and * comes
        // first.
        assertEquals(Arrays.asList("*", "adele", "阿杜", "Beyond", "Coldplay", "陈升", "陈奕迅", "Zebra", "张学友", "周杰伦"), names);
    }
}
