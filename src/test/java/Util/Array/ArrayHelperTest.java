/*
 * Checks that ArrayHelper.SplitList cuts a list into exactly the requested number of sublists
 * that, joined in order, give back the input, with the larger parts first.
 */
package Util.Array;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayHelperTest {

    @Test
    public void splitListGivesExactlyNListsHoldingEveryItemOnce() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            items.add(i);

        List<List<Integer>> parts = ArrayHelper.SplitList(items, 4);
        assertEquals(4, parts.size());
        List<Integer> joined = new ArrayList<>();
        for (List<Integer> part : parts)
            joined.addAll(part);
        assertEquals(items, joined);
        // 10 items over 4 lists: 10 = 4 × 2 + 2, so the first two lists take one extra item each,
        // giving 3, 3, 2, 2.
        assertEquals(Arrays.asList(3, 3, 2, 2), Arrays.asList(parts.get(0).size(), parts.get(1).size(), parts.get(2).size(), parts.get(3).size()));

        // Fewer items than lists: the scan still gets n lists, the last ones empty.
        List<List<Integer>> few = ArrayHelper.SplitList(items.subList(0, 2), 12);
        assertEquals(12, few.size());
        assertEquals(Arrays.asList(0), few.get(0));
        assertEquals(0, few.get(11).size());
        few.clear();
    }
}
