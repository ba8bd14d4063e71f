/*
 * Parcelable creator that rebuilds ImageManager.ImageListParam from a Parcel. The untyped Creator
 * methods delegate to typed helpers that build the object or allocate the array.
 */
package com.pelbetor.unziptoolextrator.image;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageListParamCreator implements Parcelable.Creator {

    public ImageManager.ImageListParam parseParam(Parcel in) {
        return new ImageManager.ImageListParam(in);
    }

    public ImageManager.ImageListParam[] newParamArray(int size) {
        return new ImageManager.ImageListParam[size];
    }

    public Object createFromParcel(Parcel in) {
        return this.parseParam(in);
    }

    public Object[] newArray(int size) {
        return this.newParamArray(size);
    }
}
