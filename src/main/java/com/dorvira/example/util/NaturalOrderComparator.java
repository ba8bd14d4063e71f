/*
 * Compares strings in natural order by splitting each into alternating runs of digits and
 * non-digits. compareNatural takes one chunk from each string at a time with extractChunk, and the
 * first difference decides. Digit runs compare by numeric value and other runs compare
 * case-insensitively. For example, "file9" sorts before "file10" because 9 has fewer significant
 * digits than 10.
 */
package com.dorvira.example.util;

public class NaturalOrderComparator {

    /**
     * Returns the longest run of digits, or of non-digits, that starts at startIndex, choosing the
     * kind from the first character. startIndex must be below stringLength. For example, "ab12c"
     * from index 2 gives "12".
     */
    private static final String extractChunk(final String string, final int stringLength, final int startIndex) {
        final StringBuilder sb = new StringBuilder();
        int i = startIndex;
        {
            // We know there is at least something
            final char ch = string.charAt(i);
            sb.append(ch);
            i++;
        }

        if (Character.isDigit(sb.charAt(0))) {
            while (i < stringLength) {
                final char ch = string.charAt(i);
                final boolean isDigit = Character.isDigit(ch);
                if (!isDigit) {
                    break;
                }
                sb.append(ch);
                i++;
            }
        } else {
            while (i < stringLength) {
                final char ch = string.charAt(i);
                final boolean isDigit = Character.isDigit(ch);
                if (isDigit) {
                    break;
                }
                sb.append(ch);
                i++;
            }
        }
        return sb.toString();
    }

    public static int compareNatural(final String string1, final String string2) {
        int result = 0;
        final int len1 = string1.length();
        final int len2 = string2.length();
        int idx1 = 0;
        int idx2 = 0;
        // Stops as soon as either string runs out. The two indices advance separately because
        // their chunk lengths can differ.
        while (idx1 < len1 && idx2 < len2) {
            final String chunk1 = extractChunk(string1, len1, idx1);
            idx1 += chunk1.length();
            final String chunk2 = extractChunk(string2, len2, idx2);
            idx2 += chunk2.length();

            if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
                // both are numbers
                final String num1 = chunk1.replaceFirst("^0+", "");
                final String num2 = chunk2.replaceFirst("^0+", "");
                // More significant digits means a larger number, which works for runs of any
                // length without overflow. For example, "120" against "99" gives 1.
                result = num1.length() - num2.length();
                if (result == 0) {
                    // Same number of digits, so compare digit by digit
                    for (int i = 0; i < num1.length(); i++) {
                        final char ch1 = num1.charAt(i);
                        final char ch2 = num2.charAt(i);
                        result = ch1 - ch2;
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            } else {
                // Text chunks, or a digit chunk against a text chunk, compare by case-folded
                // character code, so "a" against "B" is negative.
                result = chunk1.compareToIgnoreCase(chunk2);
            }
            if (result != 0) {
                return result;
            }
        }
        // All compared chunks were equal, so the string with text left sorts last; otherwise the
        // shorter string (fewer leading zeros) sorts first. Two empty strings give 0.
        final int rest = (len1 - idx1) - (len2 - idx2);
        return rest != 0 ? rest : len1 - len2;
    }
}
