/*
 * Wraps the native Archive with open and close bookkeeping, extension tables and list-to-array
 * adapters. A successful open through openWithEncoding, openByPath or open2 records the archive
 * path and sizes a per-entry cache. getFileInfo2 fills that cache lazily and closeArchive drops
 * it, so entry lookups work only between a successful open and the next close. The edit and
 * extract helpers copy index lists into int arrays and pass them with the callback to the
 * superclass. buildUniqueName probes entry names through hasEntry to find a free "name (n)" path.
 */
package com.pelbetor.unziptoolextrator.core;

import android.text.TextUtils;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.mystic.Archive;
import com.dorvira.mystic.ArchiveCallback;
import com.dorvira.mystic.ArchiveInfo;
import com.dorvira.mystic.ResultCodes;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ExplorerArchive extends Archive {
    /**
     * Each table below holds a subset of these; FileInfo reads appExtensions and
     * encryptableExtensions.
     */
    public static final String[] ALL_EXTENSIONS = new String[]{"egg", "alz", "zip", "apk", "jar", "tar", "gz", "tgz", "bz", "bz2", "tbz", "tbz2", "lzh", "lha", "rar", "7z"};
    public static final String[] appExtensions = new String[]{"apk"};
    public static final String[] encryptableExtensions = new String[]{"egg", "alz", "zip"};
    public static final String[] streamExtensions = new String[]{"alz", "zip", "apk", "jar", "tar", "gz", "tgz", "bz", "bz2", "tbz", "tbz2", "lzh", "lha"};
    public static final String[] zipEggExtensions = new String[]{"zip", "egg"};
    /**
     * A mutable static shared by all instances; isActiveExtension reads whichever array it points
     * to at call time, which is zip and egg by default.
     */
    public static String[] activeExtensions = zipEggExtensions;
    /**
     * Set only by a successful open2 and kept after closing, so the close, destroy and finalize
     * logs still show it.
     */
    private String archivePath;
    /**
     * One slot per entry, sized by countFiles() on open; null while closed, and each slot stays
     * null until getFileInfo2 fills it.
     */
    private FileInfo[] fileInfos;

    /**
     * Chooses a legacy encoding from the device language: "ko" gives EUC-KR, "ja" gives SHIFT-JIS,
     * and any other language gives UTF-8.
     */
    public static String defaultEncoding() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ko") ? "EUC-KR" : Locale.getDefault().getLanguage().equalsIgnoreCase("ja") ? "SHIFT-JIS" : "UTF-8";
    }

    public static boolean isStreamExtension(String ext) {
        for (String streamExt : streamExtensions) {
            if (ext.equalsIgnoreCase(streamExt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty text is never active; anything else is matched case-insensitively against the
     * current activeExtensions array.
     */
    public static boolean isActiveExtension(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            for (String activeExt : activeExtensions) {
                if (ext.equalsIgnoreCase(activeExt)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        Logger.log("ExplorerArchive", this + " finalize - " + this.archivePath);
        super.finalize();
    }

    public String getArchivePath() {
        return this.archivePath;
    }

    /**
     * Sets the entry-name encoding before opening, falling back to defaultEncoding() for an empty
     * string. Files of 2147483648 bytes or more are opened with the large-file flag. A path that
     * does not exist returns a fixed code without reaching open2.
     */
    public int openWithEncoding(String filePath, String encoding) {
        if (FileUtil.fileExists(filePath)) {
            Logger.log("ExplorerArchive", this + " open - " + filePath + ", encoding: " + encoding);
            super.setFileEncoding(encoding.isEmpty() ? defaultEncoding() : encoding);
            boolean z = FileUtil.getFileSize(filePath) >= 2147483648L;
            return open2(filePath, z);
        }
        return 100663552;
    }

    public boolean isSpanned() {
        ArchiveInfo archiveInfo = getInfo();
        if (archiveInfo != null) {
            return archiveInfo.isSpanned();
        }
        return false;
    }

    public boolean isSolid() {
        ArchiveInfo archiveInfo = getInfo();
        if (archiveInfo != null) {
            return archiveInfo.isSolid();
        }
        return false;
    }

    public int createArchive2(String archivePath, String type, int recovery, int protect, int spilt, int compLevel, String encoding, ArchiveCallback callback) {
        super.setFileEncoding(encoding);
        // Maps the chosen compression level (0-2) to the level value of each format
        int level = -1;
        if (type.compareToIgnoreCase("zip") == 0) {
            switch (compLevel) {
                case 0:
                    level = 1;
                    break;
                case 1:
                    level = 3;
                    break;
                case 2:
                    level = 4;
                    break;
            }
        } else if (type.compareToIgnoreCase("alz") == 0) {
            switch (compLevel) {
                case 0:
                    level = 0;
                    break;
                case 1:
                    level = 2;
                    break;
                case 2:
                    level = 3;
                    break;
            }
        } else if (type.compareToIgnoreCase("egg") == 0) {
            switch (compLevel) {
                case 0:
                    level = 3;
                    break;
                case 1:
                    level = 2;
                    break;
                case 2:
                    level = 4;
                    break;
            }
        }
        // Example: type "ZIP" with compLevel 1 matches the zip branch case-insensitively and
        // passes level 3; an unknown type, or a compLevel outside 0 to 2, passes -1.
        return create(archivePath, type, recovery, protect, spilt, level, callback, false);
    }

    /**
     * Uses the same large-file threshold as openWithEncoding but keeps whatever encoding is
     * already set.
     */
    public int openByPath(String filePath) {
        return open2(filePath, FileUtil.getFileSize(filePath) >= 2147483648L);
    }

    @Override
    public int open2(String filePath, boolean largeFile) {
        Logger.log("ExplorerArchive", this + " open - " + filePath);
        int ret = super.open2(filePath, largeFile);
        if (ResultCodes.isSuccess(ret)) {
            this.archivePath = filePath;
            // The cache must match the entry count of the archive just opened, because
            // getFileInfo2 indexes it directly.
            this.fileInfos = new FileInfo[countFiles()];
        }
        return ret;
    }

    @Override
    public int closeArchive() {
        Logger.log("ExplorerArchive", this + " close - " + this.archivePath);
        int ret = super.closeArchive();
        // Dropping the cache makes getFileInfo2 throw IllegalStateException until the next
        // successful open.
        this.fileInfos = null;
        return ret;
    }

    @Override
    public void close2() {
        if (isOpen()) {
            closeArchive();
        }
        Logger.log("ExplorerArchive", this + " destroy - " + this.archivePath);
        super.close2();
    }

    public int renameEntries(String archivePath, List<Integer> listIndex, ArchiveCallback callback) {
        int[] indice = new int[listIndex.size()];
        int i = 0;
        for (Integer integer : listIndex) {
            indice[i] = integer.intValue();
            i++;
        }
        return super.rename(archivePath, indice, callback);
    }

    /**
     * Wraps the single index in a one-element array, so this is the same call as a batch extract
     * of one entry.
     */
    public int extractEntry(String archivePath, int index, ArchiveCallback callback) {
        return super.extract(archivePath, new int[]{index}, callback);
    }

    public int extractEntries(String destPath, List<Integer> listIndex, int recovery, ArchiveCallback callback) {
        int[] indice = new int[listIndex.size()];
        int i = 0;
        for (Integer integer : listIndex) {
            indice[i] = integer.intValue();
            i++;
        }
        return super.extractWithFill(destPath, indice, recovery, callback);
    }

    /**
     * Indices and depths travel as parallel arrays: the depth at position k belongs to the index
     * at position k. The two lists are copied separately, and their lengths are not compared.
     */
    public int moveEntries(String destDir, List<Integer> listIndex, List<Integer> listDepth, ArchiveCallback callback) {
        int[] indice = new int[listIndex.size()];
        int i = 0;
        for (Integer integer : listIndex) {
            indice[i] = integer.intValue();
            i++;
        }
        int[] depths = new int[listDepth.size()];
        i = 0;
        for (Integer integer2 : listDepth) {
            depths[i] = integer2.intValue();
            i++;
        }
        return super.extractPerFile(destDir, indice, depths, callback);
    }

    public int deleteEntries(String destDir, List<Integer> listIndex, ArchiveCallback callback) {
        int[] indice = new int[listIndex.size()];
        int i = 0;
        for (Integer integer : listIndex) {
            indice[i] = integer.intValue();
            i++;
        }
        return super.delete(destDir, indice, callback);
    }

    public boolean hasEntry(String entryPath) {
        return fileExists(entryPath);
    }

    /**
     * A copy number of 0 starts probing at "(2)"; otherwise probing starts one past the returned
     * number, so 3 starts at "(4)".
     */
    public String getUniqueName(String newFullPath) {
        int numberMod = FileUtil.getCopyNumber(newFullPath);
        return numberMod == 0 ? buildUniqueName(newFullPath, 2) : buildUniqueName(newFullPath, numberMod + 1);
    }

    /**
     * Returns "" for a null or empty path, or when the name has no base part; otherwise it returns
     * only once hasEntry rejects a candidate. Example: "/d/report.txt", whose base stripCopySuffix
     * leaves as "report", with count 2 tries "/d/report (2).txt" and then "/d/report (3).txt";
     * count 0 tries "/d/report.txt" first and then "(1)".
     */
    public String buildUniqueName(String originalPath, int count) {
        String newFullPath = "";
        if (originalPath == null || originalPath.isEmpty()) {
            return newFullPath;
        }
        String newParentPath = FormatUtil.getParentPath(originalPath, File.separatorChar);
        String nameWithExt = FormatUtil.getFileName(originalPath, File.separatorChar, true);
        String oriName = FormatUtil.getBaseName(nameWithExt);
        String ext = FormatUtil.getExtension(nameWithExt);
        // No prefix is added when getParentPath returns the file name itself, so the candidate
        // then has no directory part.
        String newName = newParentPath.equals(nameWithExt) ? "" : newParentPath + File.separator;
        if (oriName.isEmpty()) {
            return newFullPath;
        }
        String oriName2 = FileUtil.stripCopySuffix(oriName);
        // A negative count is treated as 0, which tries the bare name first.
        if (count < 0) {
            count = 0;
        }
        int i = count;
        // Tries "name (n)" with growing n until no entry has that name
        do {
            if (i == 0) {
                newFullPath = ext.isEmpty() ? String.format("%s%s", newName, oriName2) : String.format("%s%s.%s", newName, oriName2, ext);
                i++;
            } else if (ext.isEmpty()) {
                newFullPath = String.format("%s%s (%d)", newName, oriName2, i);
                i++;
            } else {
                newFullPath = String.format("%s%s (%d).%s", newName, oriName2, i, ext);
                i++;
            }
            if (!hasEntry(newFullPath)) {
                return newFullPath;
            }
        } while (true);
    }

    /**
     * Builds each entry once and returns the cached object afterwards, so rootPath takes effect
     * only on the first call for an index. Throws when the archive is closed or when index is at
     * least countFiles().
     */
    public FileInfo getFileInfo2(int index, String rootPath) {
        if (this.fileInfos == null) {
            throw new IllegalStateException("Archive is not opened");
        } else if (index >= countFiles()) {
            throw new IndexOutOfBoundsException("Index is over");
        } else {
            if (this.fileInfos[index] == null) {
                com.dorvira.mystic.FileInfo file = super.getFile(index);
                // A missing native entry returns null and leaves the slot empty, so a later call
                // tries again.
                if (file == null) {
                    return null;
                }
                this.fileInfos[index] = new FileInfo();
                // setPath2 must run before loadFrom, which builds each entry path under
                // getArchivePath(). It must also run before setEncrypted, which clears the
                // encryptable flag that setPath2 may set.
                this.fileInfos[index].setPath2(this.archivePath);
                this.fileInfos[index].loadFrom(file, index);
                this.fileInfos[index].setTag(rootPath);
                // These flags are archive-wide: every entry gets isSpanned() as encrypted and
                // isSolid() as selected.
                this.fileInfos[index].setEncrypted(isSpanned());
                this.fileInfos[index].setSelected2(isSolid());
            }
            return this.fileInfos[index];
        }
    }
}
