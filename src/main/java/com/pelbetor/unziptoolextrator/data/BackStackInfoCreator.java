/*
 * Parcelable creator for back-stack entries. createFromParcel delegates to readInfo, which fills a
 * fresh BackStackInfo one field at a time, and newArray delegates to createArray to build typed
 * arrays.
 */
package com.pelbetor.unziptoolextrator.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.unziptoolextrator.data.BackStack.BackStackInfo;

/**
 * Rebuilds a BackStackInfo; fields must be read in the writer's order: path, view mode,
 * position, offset.
 */
final class BackStackInfoCreator implements Parcelable.Creator<BackStack.BackStackInfo> {
    BackStackInfoCreator() {
    }

    public BackStackInfo createFromParcel(Parcel src) {
        return readInfo(src);
    }

    public BackStackInfo[] newArray(int size) {
        return createArray(size);
    }

    public BackStackInfo[] createArray(int size) {
        return new BackStackInfo[size];
    }

    public BackStackInfo readInfo(Parcel src) {
        BackStackInfo info = new BackStackInfo();
        // Reading out of order would shift every later value; for example, the view mode would
        // land in position.
        info.path = src.readString();
        info.viewMode = src.readInt();
        info.position = src.readInt();
        info.offset = src.readInt();
        return info;
    }
}
