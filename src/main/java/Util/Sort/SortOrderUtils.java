package Util.Sort;

import android.icu.text.AlphabeticIndex;
import android.icu.text.CollationKey;
import android.icu.text.Collator;
import android.icu.util.ULocale;

import java.util.Arrays;

/**
 * Makes sort keys that put Chinese names among Latin names by their pinyin. Keys compare with
 * String.compareTo.
 */
public class SortOrderUtils {
    private static final char FIRST_HAN = '\u4E00';
    private static final char LAST_HAN = '\u9FA5';
    private static final int HAN_COUNT = LAST_HAN - FIRST_HAN + 1;

    /**
     * For each character from FIRST_HAN to LAST_HAN, its place in pinyin order, stored as
     * FIRST_HAN + place so it sorts after every Latin letter.
     */
    private static char[] PinYinOrder;

    /**
     * Latin letters become upper case, and each Chinese character becomes its pinyin letter
     * followed by a character that keeps its place in pinyin order: "Beyond" gives "BEYOND", and
     * "张" (zhang) comes before "周" (zhou), both after "Zebra". Other characters stay as they are,
     * so digits and signs come before letters.
     */
    public String GetChineseSortByEnglishOrder(String text) {
        if (text == null)
            return "";
        final int length = text.length();
        StringBuilder key = new StringBuilder(length * 2);
        char[] order = null;
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c >= 'a' && c <= 'z') {
                key.append((char) (c - 32));
            } else if (c >= FIRST_HAN && c <= LAST_HAN) {
                if (order == null)
                    order = GetPinYinOrder();
                char letter = UTF8_PINYIN.PinYinTable[c - FIRST_HAN];
                if (letter != 0)
                    key.append(letter);
                key.append(order[c - FIRST_HAN]);
            } else {
                key.append(c);
            }
        }
        return key.toString();
    }

    /**
     * Builds, on first use, the pinyin order of the Chinese characters and their pinyin letters in
     * UTF8_PINYIN.PinYinTable, from the platform's Chinese collation.
     */
    private static synchronized char[] GetPinYinOrder() {
        if (PinYinOrder != null)
            return PinYinOrder;
        Collator collator = Collator.getInstance(ULocale.SIMPLIFIED_CHINESE);
        CollationKey[] keys = new CollationKey[HAN_COUNT];
        for (int i = 0; i < HAN_COUNT; i++)
            keys[i] = collator.getCollationKey(String.valueOf((char) (FIRST_HAN + i)));
        Arrays.sort(keys);

        AlphabeticIndex.ImmutableIndex<String> index = new AlphabeticIndex<String>(ULocale.SIMPLIFIED_CHINESE).buildImmutableIndex();
        char[] letters = new char[HAN_COUNT];
        char[] order = new char[HAN_COUNT];
        for (int place = 0; place < HAN_COUNT; place++) {
            String character = keys[place].getSourceString();
            int offset = character.charAt(0) - FIRST_HAN;
            order[offset] = (char) (FIRST_HAN + place);
            String label = index.getBucket(index.getBucketIndex(character)).getLabel();
            if (label != null && label.length() == 1 && label.charAt(0) >= 'A' && label.charAt(0) <= 'Z')
                letters[offset] = label.charAt(0);
        }
        UTF8_PINYIN.PinYinTable = letters;
        PinYinOrder = order;
        return order;
    }
}
