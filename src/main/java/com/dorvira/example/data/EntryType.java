/*
 * Entry kinds, each with a distinct single-bit flag value; TYPE_MASK is 0xFF, which covers all
 * seven flags plus the 0x80 bit.
 */
package com.dorvira.example.data;

public enum EntryType {
	FILE(0x01),
	FOLDER(0x02),
	UPPERFOLDER(0x04),
	ARCHIVE(0x08),
	INARCHIVE(0x10),
	LINK(0x20),
	HIDDEN(0x40),
	TYPE_MASK(0xFF);

	private final long flagValue;

	EntryType(long flagValue) {
		this.flagValue = flagValue;
	}

	public long getFlagValue() {
		return flagValue;
	}
}
