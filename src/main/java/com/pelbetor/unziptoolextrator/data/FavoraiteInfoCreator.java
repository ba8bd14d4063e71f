/*
 * Parcelable creator for FavoraiteInfo. createFromParcel passes the Parcel to FavoraiteInfo's
 * Parcel constructor through readInfo, and newArray builds empty typed arrays through createArray.
 */
package com.pelbetor.unziptoolextrator.data;

import android.os.Parcel;
import android.os.Parcelable;

final class FavoraiteInfoCreator implements Parcelable.Creator<FavoraiteInfo> {
    FavoraiteInfoCreator() {
    }

    public FavoraiteInfo createFromParcel(Parcel src) {
        return readInfo(src);
    }

    public FavoraiteInfo[] newArray(int size) {
        return createArray(size);
    }

    public FavoraiteInfo[] createArray(int size) {
        return new FavoraiteInfo[size];
    }

    public FavoraiteInfo readInfo(Parcel src) {
        return new FavoraiteInfo(src);
    }
}
