/*
 * Listing layouts: detail, big icon, plus a reserved value.
 */
package com.dorvira.example.data;

public enum ViewMode {
    DETAIL,
    BIGICON,
    RESERVED;
}
