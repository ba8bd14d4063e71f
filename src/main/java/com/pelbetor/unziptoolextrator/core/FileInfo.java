/*
 * Describes one file or folder in the browser, either an entry inside an opened archive or a plain
 * item, and extends FileItem with archive fields. ExplorerArchive.getFileInfo2 builds entries
 * through setPath2, loadFrom and the setters, which derive the path, sizes, type flags and the
 * app-package and encryptable marks. addParentEntry adds an upper-folder link child for
 * navigation. Parcel transfer writes the archive fields after the base fields, and FileInfoCreator
 * reads them back in the same order.
 */
package com.pelbetor.unziptoolextrator.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvira.example.data.EntryType;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.util.FormatUtil;

import java.io.File;

public class FileInfo extends FileItem implements Parcelable {
    public static final Creator CREATOR = new FileInfoCreator();
    private boolean appPackage;
    private boolean encrypted;
    /**
     * Derived in setPath2 from the extension of the archive file.
     */
    private boolean encryptable;
    int index;
    int level;
    /**
     * loadFrom fills this with the packed size of the entry.
     */
    long modifiedTime;
    String path2;
    private boolean selected;
    /**
     * Unpacked size, or -1 when loadFrom sees a packed size but no unpacked size; getSize returns
     * it for non-archive items.
     */
    long size2;
    String tag = "";
    int attributes2;

    public FileInfo(FileInfo other, boolean isFullEntry) {
        super(other, isFullEntry);
        this.index = other.getIndex();
        this.modifiedTime = other.getModifiedTime();
        this.size2 = other.getSize2();
        this.attributes2 = other.getAttributes2();
        this.path2 = other.getArchivePath();
        this.tag = other.getTag();
        this.level = other.getLevel();
        this.encryptable = other.isEncryptable();
        this.appPackage = other.isAppPackage();
    }

    public FileInfo(File file) {
        super(file);
    }

    public FileInfo(String path, long size, long modified, boolean isFolder, boolean isHidden) {
        super(path, size, modified, isFolder, isHidden);
    }

    public FileInfo() {
        this(null, 0, 0, false, false);
    }

    public FileInfo(FileInfo other) {
        this(other, true);
    }

    /**
     * Null input leaves the object unchanged. getArchivePath() must already be set, because the
     * path is built under it: archive "/s/a.zip" and entry "d/x.txt" give "/s/a.zip/d/x.txt".
     */
    public void loadFrom(com.dorvira.mystic.FileInfo newFileInfo, int index) {
        if (newFileInfo != null) {
            setIndex(index);
            setAttributes(newFileInfo.getCryptMethod());
            // Native times are in seconds, and multiplying by 1000 gives milliseconds, so 1500
            // becomes 1500000.
            setModified(((long) newFileInfo.getModificationTime()) * 1000);
            setPath(FormatUtil.appendSeparator(getArchivePath(), File.separatorChar) + newFileInfo.getFileName());
            setSize2(newFileInfo.getUnpackedSize());
            setModifiedTime(newFileInfo.getPackedSize());
            // A packed size above 0 with an unpacked size of 0 marks the size as unknown, and both
            // size and size2 become -1; every other case uses the unpacked size.
            if (newFileInfo.getPackedSize() <= 0 || newFileInfo.getUnpackedSize() != 0) {
                setSize(newFileInfo.getUnpackedSize());
            } else {
                setSize(-1);
                setSize2(-1);
            }
            long bits = EntryType.FILE.getFlagValue();
            // Bit 1 of the native attributes marks a folder, which also drops any app-package mark
            // set by the earlier setPath call.
            if ((newFileInfo.getAttributes() & 1) > 0) {
                bits = EntryType.FOLDER.getFlagValue();
                this.appPackage = false;
            }
            setAttributes(bits | getAttributes());
            if (getName().startsWith(".")) {
                setAttributes(getAttributes() | EntryType.HIDDEN.getFlagValue());
            }
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public String getArchivePath() {
        return this.path2;
    }

    @Override
    public void setPath(String path) {
        super.setPath(path);
        // Checks only non-folder paths and only ever sets appPackage to true; loadFrom is what
        // clears it for folders.
        if (path != null && !isFolder()) {
            String parent = getExtension();
            for (String extParent : ExplorerArchive.appExtensions) {
                if (extParent.equalsIgnoreCase(parent)) {
                    this.appPackage = true;
                    break;
                }
            }
        }
    }

    public void setPath2(String path2) {
        this.path2 = path2;
        // Example: "/s/Photos.ZIP" has extension "ZIP", which matches zip case-insensitively, so
        // encryptable becomes true unless encrypted is already set. Other extensions leave the
        // flag as it was.
        if (path2 != null && !path2.isEmpty()) {
            String fileName = FormatUtil.getFileName(path2, File.separatorChar, true);
            String ext = FormatUtil.getExtension(fileName);
            for (String encExt : ExplorerArchive.encryptableExtensions) {
                if (encExt.equalsIgnoreCase(ext) && !this.encrypted) {
                    this.encryptable = true;
                    return;
                }
            }
        }
    }

    public String getRelativePath() {
        // Returns "" when either path is missing or the archive path is not shorter than the entry
        // path. Otherwise it strips the archive path and one separator, so "/s/a.zip/d/x.txt"
        // under "/s/a.zip" gives "d/x.txt".
        if (this.path2 == null || this.path == null || this.path2.isEmpty() || this.path2.length() >= getPath().length()) {
            return "";
        }
        return getPath().substring(FormatUtil.appendSeparator(this.path2, File.separatorChar).length());
    }

    @Override
    public void addParentEntry(String parent) {
        // Archive items keep the superclass behaviour; entries instead get a synthetic
        // upper-folder child that carries this entry's archive path and tag.
        if (isArchive()) {
            super.addParentEntry(parent);
            return;
        }
        this.childrenLoaded = true;
        String parentPath2 = FormatUtil.getParentPath(parent, '/');
        boolean archive = false;
        // An entry at the archive root points back to the archive itself
        if (parentPath2.length() == 0) {
            parentPath2 = getArchivePath();
            archive = true;
        }
        FileInfo parentFile = new FileInfo(parentPath2, 0, 0, true, false);
        parentFile.setPath2(getArchivePath());
        parentFile.setArchive(archive);
        parentFile.markUpperFolder();
        parentFile.setTag(getTag());
        addChild(parentFile);
    }

    public void setFileName(String fileName) {
        setPath(fileName);
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getSize2() {
        return this.size2;
    }

    public void setSize2(long size2) {
        this.size2 = size2;
    }

    public void addSize(long size) {
        this.size2 += size;
    }

    public int getAttributes2() {
        return this.attributes2;
    }

    public void setAttributes(int attributes) {
        this.attributes2 = attributes;
    }

    /**
     * Makes a folder entry that is marked hidden when its last name part begins with a dot, and
     * gives it index -1 instead of an archive position.
     */
    public static FileInfo createEntry(String entryName) {
        FileInfo entry = new FileInfo(entryName, 0, 0, true, FormatUtil.getFileName(entryName, File.separatorChar, true).startsWith("."));
        entry.index = -1;
        return entry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.index);
        parcel.writeLong(this.modifiedTime);
        parcel.writeLong(this.size2);
        parcel.writeString(this.path2);
        parcel.writeInt(this.attributes2);
        parcel.writeString(this.tag);
        parcel.writeInt(this.level);
    }

    @Override
    public long getSize() {
        return !isArchive() ? this.size2 : super.getSize();
    }

    public boolean hasAttributes() {
        return this.attributes2 != 0;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void decrementLevel() {
        if (this.level > 0) {
            this.level--;
        }
    }

    public void setEncrypted(boolean encrypted) {
        // Setting this to true clears encryptable; setting it to false does not restore it.
        this.encrypted = encrypted;
        if (this.encrypted) {
            this.encryptable = false;
        }
    }

    public void setSelected2(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected2() {
        return this.selected;
    }

    public boolean isAppPackage() {
        return this.appPackage;
    }

    public boolean isEncryptable() {
        return this.encryptable;
    }

    /**
     * The encrypted flag holds whether the archive is spanned; a spanned archive and its entries
     * cannot be edited.
     */
    public boolean isEditable() {
        return !this.encrypted;
    }
}
