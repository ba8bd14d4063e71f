/*
 * Parcelable creator for ErrorItem. createFromParcel passes the Parcel to ErrorItem's Parcel
 * constructor through readItem, and newArray builds empty typed arrays through createArray.
 */
package com.pelbetor.unziptoolextrator.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ErrorItemCreator implements Parcelable.Creator<ErrorItem> {
    ErrorItemCreator() {
    }

    public ErrorItem createFromParcel(Parcel src) {
        return readItem(src);
    }

    public ErrorItem[] newArray(int size) {
        return createArray(size);
    }

    public ErrorItem[] createArray(int size) {
        return new ErrorItem[size];
    }

    public ErrorItem readItem(Parcel src) {
        return new ErrorItem(src);
    }
}
