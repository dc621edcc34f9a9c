package Util.Array;

import java.util.ArrayList;
import java.util.List;

public class ArrayHelper {

    /**
     * Splits list into exactly n new lists of nearly equal size, keeping the order. Each item is in
     * one list only; when there are fewer items than n, the last lists are empty. For example 10
     * items in 4 lists give sizes 3, 3, 2, 2.
     */
    public static <T> List<List<T>> SplitList(List<T> list, int n) {
        List<List<T>> result = new ArrayList<>(Math.max(n, 0));
        int size = list == null ? 0 : list.size();
        int start = 0;
        for (int i = 0; i < n; i++) {
            int count = size / n + (i < size % n ? 1 : 0);
            List<T> part = new ArrayList<>(count);
            if (count > 0)
                part.addAll(list.subList(start, start + count));
            result.add(part);
            start += count;
        }
        return result;
    }
}
