package com.dorvira.mystic;

/**
 * Fields start as false, false and 0. Archive.getInfo returns an instance only when the native
 * fill reports success.
 */
public class ArchiveInfo {
    private boolean isSolid;
    private boolean isSpanned;
    private int fileCount;

    /**
     * Whether the archive uses a single unit compression
     */
    public boolean isSolid() {
        return isSolid;
    }

    /**
     * @param isSolid Whether the archive uses a single unit compression
     */
    public void setSolid(boolean isSolid) {
        this.isSolid = isSolid;
    }

    /**
     * Whether the archive is spread over many volumes
     */
    public boolean isSpanned() {
        return isSpanned;
    }

    /**
     * @param isSpanned Whether the archive is spread over many volumes
     */
    public void setSpanned(boolean isSpanned) {
        this.isSpanned = isSpanned;
    }

    /**
     * The number of files that archive included
     */
    public int getFileCount() {
        return fileCount;
    }

    /**
     * @param fileCount The number of files that archive included
     */
    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }
}
