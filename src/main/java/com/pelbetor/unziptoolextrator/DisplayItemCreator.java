/*
 * Rebuilds MediaChooserActivity.DisplayItem objects from a Parcel for Android's Parcelable
 * mechanism, and supplies correctly typed arrays when the framework asks for them.
 */
package com.pelbetor.unziptoolextrator;

import android.os.Parcel;
import android.os.Parcelable;

final class DisplayItemCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return createDisplayItem(parcel);
	}
	
	@Override
	public Object[] newArray(int size)
	{
		return newDisplayItemArray(size);
	}

	public MediaChooserActivity.DisplayItem[] newDisplayItemArray(int size)
	{
		return new MediaChooserActivity.DisplayItem[size];
	}

	public MediaChooserActivity.DisplayItem createDisplayItem(Parcel parcel)
	{
		// Java evaluates arguments left to right, so two strings and then three longs are read in
		// that order; this must match the order in which the item was written, or every field
		// shifts.
		return new MediaChooserActivity.DisplayItem(parcel.readString(), parcel.readString(),
			parcel.readLong(), parcel.readLong(), parcel.readLong());
	}
}
