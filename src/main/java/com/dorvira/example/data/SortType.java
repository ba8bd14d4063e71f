/*
 * Sorting choices: name, time, type, size, plus a reserved value.
 */
package com.dorvira.example.data;

public enum SortType {

    NAME,
    TIME,
    TYPE,
    SIZE,
    RESERVED;
}
