package com.dorvira.mystic;

/**
 * Tests the engine's result codes. A code packs class << 24 | code << 8 | detail (the values
 * ErrorCodes maps to messages); 0 is success, 257 a skip and 3840 an abort.
 */
public class ResultCodes {
    public static boolean isSuccess(int code) {
        return code == 0;
    }

    public static boolean isError(int code) {
        return !isSuccess(code);
    }
}
