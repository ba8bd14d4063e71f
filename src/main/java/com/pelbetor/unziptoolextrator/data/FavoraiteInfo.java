/*
 * Model for one favourite row. The DAO builds it with every column, while the two-argument
 * constructor derives the type code from the file system through resolveType. Identity rests on
 * rowId alone: equals, hashCode and compareTo all use it. It travels through a Parcel as path,
 * type, display name and order_seq, in that order, so an object rebuilt from a Parcel has rowId 0.
 */
package com.pelbetor.unziptoolextrator.data;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvira.example.util.FileUtil;

import java.io.File;

public class FavoraiteInfo implements Parcelable, Comparable {
    private static final File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    private static final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private static final File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    /**
     * Used by the Parcelable machinery; FavoraiteInfoCreator rebuilds objects through the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new FavoraiteInfoCreator();
    private long rowId;
    protected String path;
    private String displayName;
    private int type;
    private int orderSeq;

    public FavoraiteInfo() {
    }

    public FavoraiteInfo(long id, String path, int type, String displayName, int orderSeq) {
        this.rowId = id;
        this.path = path;
        this.type = type;
        this.displayName = displayName;
        this.orderSeq = orderSeq;
    }

    /**
     * rowId and orderSeq stay 0 with this constructor.
     */
    public FavoraiteInfo(String path, String displayName) {
        this.path = path;
        this.displayName = displayName;
        this.type = resolveType(path);
    }

    // 0 = missing or other folder, 1 = file, 2 = Downloads, 3 = Music, 4 = DCIM
    public static int resolveType(String filePath) {
        int type = 0;
        // A path that does not exist stays 0, and an existing non-directory is 1. A directory gets
        // 2, 4 or 3 only when it matches Downloads, DCIM or Music without regard to case; for
        // example, the Downloads path written in a different letter case gives 2.
        if (FileUtil.fileExists(filePath)) {
            if (FileUtil.isDirectory2(filePath)) {
                if (FileUtil.isSamePathIgnoreCase(downloadDir.getAbsolutePath(), filePath)) {
                    type = 2;
                } else if (FileUtil.isSamePathIgnoreCase(dcimDir.getAbsolutePath(), filePath)) {
                    type = 4;
                } else if (FileUtil.isSamePathIgnoreCase(musicDir.getAbsolutePath(), filePath)) {
                    type = 3;
                }
            } else {
                type = 1;
            }
        }
        return type;
    }


    /**
     * Reads in the same order that writeToParcel writes; rowId is not in the Parcel.
     */
    public FavoraiteInfo(Parcel in) {
        this.path = in.readString();
        this.type = in.readInt();
        this.displayName = in.readString();
        this.orderSeq = in.readInt();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return this.path;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getType() {
        return this.type;
    }

    /**
     * False only for type 1, an entry that resolved to a plain file.
     */
    public boolean isValid() {
        return this.type != 1;
    }

    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.rowId == ((FavoraiteInfo) obj).getRowId();
    }


    /**
     * Hash comes from rowId, matching equals.
     */
    public int hashCode() {
        return (int) (this.rowId ^ (this.rowId >>> 32));
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeInt(this.type);
        dest.writeString(this.displayName);
        dest.writeInt(orderSeq);
    }

    public String toString() {
        return this.displayName;
    }

    public int getOrderSeq() {
        return this.orderSeq;
    }

    public long getRowId() {
        return this.rowId;
    }

    public int compareTo(Object another) {
        if (another instanceof FavoraiteInfo) {
            // Objects of any other type compare as equal, returning 0.
            return (int) (rowId - ((FavoraiteInfo) another).getRowId());
        }
        return 0;
    }
}
