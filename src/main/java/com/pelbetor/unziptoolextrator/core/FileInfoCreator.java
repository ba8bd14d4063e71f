/*
 * Rebuilds FileInfo objects from a Parcel for the CREATOR: the base fields come first through the
 * inherited readFromParcel, then the archive fields.
 */
package com.pelbetor.unziptoolextrator.core;

import android.os.Parcel;
import android.os.Parcelable;

final class FileInfoCreator implements Parcelable.Creator {
    FileInfoCreator() {
    }

    @Override
    public FileInfo createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public FileInfo[] newArray(int size) {
        return newFileInfoArray(size);
    }

    public FileInfo readFromParcel(Parcel parcel) {
        FileInfo file = new FileInfo();
        file.readFromParcel(parcel);
        // Reads in the same order as FileInfo.writeToParcel, so any change there must be mirrored
        // here.
        file.index = parcel.readInt();
        file.modifiedTime = parcel.readLong();
        file.size2 = parcel.readLong();
        file.path2 = parcel.readString();
        file.attributes2 = parcel.readInt();
        file.tag = parcel.readString();
        file.level = parcel.readInt();
        return file;
    }

    public FileInfo[] newFileInfoArray(int count) {
        return new FileInfo[count];
    }
}
