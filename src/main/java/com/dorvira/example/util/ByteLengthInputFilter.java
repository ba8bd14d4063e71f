package com.dorvira.example.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

/**
 * Limits edited text to maxBytes in the given charset, by default 255 UTF-8 bytes.
 */
public class ByteLengthInputFilter implements InputFilter {

    protected int maxBytes;
    private String charset;

    public ByteLengthInputFilter() {
        this(255, "UTF-8");
    }

    public ByteLengthInputFilter(int maxBytes, String charset) {
        this.maxBytes = maxBytes;
        this.charset = charset;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would read after this edit.
        String result = new String();
        result += dest.subSequence(0, dstart);
        result += source.subSequence(start, end);
        result += dest.subSequence(dend, dest.length());

        int segLength = dest.length() - (dend - dstart);   // Original text length minus the replaced range
        // Example with maxBytes 10 and ASCII only: "abc" gets "de" inserted, so capacity is 10,
        // segLength is 3 and appendLength is 7. That is at least 2, so the edit is accepted.
        int appendLength = remainingCapacity(result) - segLength;

        CharSequence newstr = "";

        if (appendLength <= 0)
            newstr = "";
                /* return "" if
                    - originally exceeding max length
                    - max length is exceeded by appending the string   */
        else if (appendLength >= end - start)
            newstr = null;
                /* null: ok
                    - when deleting or appending within maximum length */
        else
            newstr = source.subSequence(start, start + appendLength);
                /* return the part of the source that still fits
                    - when appending the string and space is available */

        return newstr;
    }


    protected int remainingCapacity(String str) {
        // every extra byte of a multi-byte character reduces the allowed length
        int capacity = maxBytes - (byteLength(str) - str.length());
        return capacity;
    }

    private int byteLength(String string) {     // Get byte length in the configured charset
        int bytelength = 0;
        try {
            bytelength = string.getBytes(charset).length;
        } catch (UnsupportedEncodingException e) {
            // unsupported charset: length stays 0
        }
        return bytelength;
    }

}
