/*
 * Holds one archive entry's name, packed and unpacked sizes, modification time, encryption method
 * and attribute bits. Archive.getFile creates an empty instance and hands it to the native
 * getFileInfo to be filled. It returns the instance only when the result code counts as success,
 * and null otherwise. The attribute constants are bit flags that are combined and then tested
 * against getAttributes.
 */
package com.dorvira.mystic;

public class FileInfo {
    /**
     * Common attributes definitions
     */
    public static final int COMMON_FILE_ATTRIBUTE_DIRECTORY = 0x1;
    /**
     * Each flag from here up to OXOTH takes one distinct bit, so flags combine with | and are
     * tested with &; a hidden read-only entry carries 0x10 | 0x80 = 0x90, and (0x90 &
     * COMMON_FILE_ATTRIBUTE_HIDDEN) != 0.
     */
    public static final int COMMON_FILE_ATTRIBUTE_ARCHIVE = 0x2;
    public static final int COMMON_FILE_ATTRIBUTE_COMPRESSED = 0x4;
    public static final int COMMON_FILE_ATTRIBUTE_ENCRYPTED = 0x8;
    public static final int COMMON_FILE_ATTRIBUTE_HIDDEN = 0x10;
    public static final int COMMON_FILE_ATTRIBUTE_NORMAL = 0x20;
    public static final int COMMON_FILE_ATTRIBUTE_OFFLINE = 0x40;
    public static final int COMMON_FILE_ATTRIBUTE_READONLY = 0x80;
    public static final int COMMON_FILE_ATTRIBUTE_REPARSE_POINT = 0x100;
    public static final int COMMON_FILE_ATTRIBUTE_SPARSE_FILE = 0x200;
    public static final int COMMON_FILE_ATTRIBUTE_SYSTEM = 0x400;
    public static final int COMMON_FILE_ATTRIBUTE_TEMPORARY = 0x800;
    public static final int COMMON_FILE_ATTRIBUTE_VIRTUAL = 0x1000;
    public static final int COMMON_FILE_ATTRIBUTE_FIFO = 0x2000;
    public static final int COMMON_FILE_ATTRIBUTE_CHAR_SPECIAL = 0x4000;
    public static final int COMMON_FILE_ATTRIBUTE_BLOCK_SPECIAL = 0x8000;
    public static final int COMMON_FILE_ATTRIBUTE_REGULAR = 0x10000;
    public static final int COMMON_FILE_ATTRIBUTE_SYM_LINK = 0x20000;
    public static final int COMMON_FILE_ATTRIBUTE_SOCKET = 0x40000;
    public static final int COMMON_FILE_ATTRIBUTE_SAVE_TEXT = 0x80000;
    public static final int COMMON_FILE_ATTRIBUTE_SET_UID = 0x100000;
    public static final int COMMON_FILE_ATTRIBUTE_SET_GID = 0x200000;
    public static final int COMMON_FILE_ATTRIBUTE_ORUSR = 0x400000;
    public static final int COMMON_FILE_ATTRIBUTE_OWUSR = 0x800000;
    public static final int COMMON_FILE_ATTRIBUTE_OXUSR = 0x1000000;
    public static final int COMMON_FILE_ATTRIBUTE_ORGRP = 0x2000000;
    public static final int COMMON_FILE_ATTRIBUTE_OWGRP = 0x4000000;
    public static final int COMMON_FILE_ATTRIBUTE_OXGRP = 0x8000000;
    public static final int COMMON_FILE_ATTRIBUTE_OROTH = 0x10000000;
    public static final int COMMON_FILE_ATTRIBUTE_OWOTH = 0x20000000;
    public static final int COMMON_FILE_ATTRIBUTE_OXOTH = 0x40000000;
    /**
     * This value sets two bits: the top bit and 0x1, which is the DIRECTORY bit. (attributes &
     * this) != 0 is therefore also true for a plain directory, and matching it needs (attributes &
     * this) == this. As an int it is negative, -2147483647.
     */
    public static final int COMMON_FILE_ATTRIBUTE_VIRTUALFOLDER = 0x80000001;

    /**
     * On a new instance fileName is null and every number is 0, and getFile returns null rather
     * than such an unfilled object.
     */
    private String fileName;
    private long unpackedSize;
    private long packedSize;
    private long modificationTime;
    private int cryptMethod;
    /**
     * Holds the OR of the COMMON_FILE_ATTRIBUTE_* bits, and setAttributes stores it unchecked.
     */
    private int attributes;

    /**
     * The file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * The file name
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The file size if was unpacked
     */
    public long getUnpackedSize() {
        return unpackedSize;
    }

    /**
     * The file size if was unpacked
     */
    public void setUnpackedSize(long unpackedSize) {
        this.unpackedSize = unpackedSize;
    }

    /**
     * The file size if was packed
     */
    public long getPackedSize() {
        return packedSize;
    }

    /**
     * The file size if was packed
     */
    public void setPackedSize(long packedSize) {
        this.packedSize = packedSize;
    }

    /**
     * The last modification time
     */
    public long getModificationTime() {
        return modificationTime;
    }

    /**
     * The last modification time
     */
    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    /**
     * The encryption method
     */
    public int getCryptMethod() {
        return cryptMethod;
    }

    public void setCryptMethod(int cryptMethod) {
        this.cryptMethod = cryptMethod;
    }

    /**
     * Common attributes definitions of the file
     */
    public int getAttributes() {
        return attributes;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }
}
