/*
 * Rebuilds MediaChooserActivity.Item objects from a Parcel and supplies typed arrays for the
 * Parcelable framework.
 */
package com.pelbetor.unziptoolextrator;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return createItem(parcel);
	}
	@Override
	public Object[] newArray(int size)
	{
		return newItemArray(size);
	}

	public MediaChooserActivity.Item[] newItemArray(int size)
	{
		return new MediaChooserActivity.Item[size];
	}

	public MediaChooserActivity.Item createItem(Parcel parcel)
	{
		// Reads an int and then two strings, in written order. The media list argument is always
		// null, so a restored item carries no query result.
		return new MediaChooserActivity.Item(parcel.readInt(),
				parcel.readString(), parcel.readString(), null);
	}
}
