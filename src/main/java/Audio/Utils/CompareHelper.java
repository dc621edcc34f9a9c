/*
 * Tests whether a string's characters appear at a given offset of a char or byte array: one method
 * checks the remaining length first, and two fixed four-character versions index the array
 * directly with no bounds check.
 */
package Audio.Utils;

public class CompareHelper {

    public static boolean safeCompare(char[] A, String B, int Offset) {
        int Length_A = A.length;
        int Length_B = B.length();

        // Fails when fewer than B.length() elements remain after Offset, e.g. array length 10,
        // offset 8 and a three-letter B gives false.
        if (Length_A - Offset >= Length_B) {
            for (int I = Offset, J = 0; I < Length_A && J < Length_B; I++, J++) {
                if (A[I] != B.charAt(J)) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    public static boolean compare_Length_4(char[] A, String B, int Offset) {
        return A[Offset] == B.charAt(0) && A[Offset + 1] == B.charAt(1) && A[Offset + 2] == B.charAt(2) && A[Offset + 3] == B.charAt(3);
    }

    /**
     * Masks each byte with 0xFF so it compares as an unsigned code 0–255 against the string's
     * chars.
     */
    public static boolean compare_Length_4(byte[] A, String B, int Offset) {
        return (char)(A[Offset] & 0xFF) == B.charAt(0) && (char)(A[Offset + 1] & 0xFF) == B.charAt(1) && (char)(A[Offset + 2] & 0xFF) == B.charAt(2) && (char)(A[Offset + 3] & 0xFF) == B.charAt(3);
    }

}
