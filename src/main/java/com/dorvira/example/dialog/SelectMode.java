/*
 * Three selection modes, each with a fixed int code from 0 to 2 that getValue returns to callers
 * taking an int.
 */
package com.dorvira.example.dialog;

public enum SelectMode {
    SELECT_NONE(0),
    SELECT_ALL(1),
    SELECT_NAME(2);

    private final int value;

    SelectMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
