package com.pelbetor.unziptoolextrator.image;

import android.content.ContentResolver;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.unziptoolextrator.image.video.MediaQueryResult;
import com.pelbetor.unziptoolextrator.image.video.MediaStoreResult;

/**
 * Queries the device's pictures or videos from MediaStore, for the media picker.
 */
public class ImageManager {
	public static final int INCLUDE_IMAGES = 1;
	public static final int INCLUDE_VIDEOS = 4;

	public static final int SORT_ASCENDING = 1;
	public static final int SORT_DESCENDING = 2;

	private ImageManager() {
	}

	/**
	 * @param inclusion INCLUDE_IMAGES or INCLUDE_VIDEOS
	 * @param sort SORT_ASCENDING or SORT_DESCENDING, by date taken
	 * @param bucketId the folder to list, or null for all
	 * @return an open result (close it), empty for NONE or another inclusion
	 */
	public static MediaQueryResult query(ContentResolver resolver, StorageLocation location, int inclusion,
			int sort, String bucketId) {
		if (location == StorageLocation.NONE || (inclusion != INCLUDE_IMAGES && inclusion != INCLUDE_VIDEOS)) {
			return new NullImageCache();
		}
		return new MediaStoreResult(resolver, new ImageListParam(location, inclusion, sort, bucketId));
	}

	/**
	 * What a query asks for.
	 */
	public static class ImageListParam implements Parcelable {
		public static final Parcelable.Creator CREATOR = new ImageListParamCreator();

		public final StorageLocation location;
		public final int inclusion;
		public final int sort;
		public final String bucketId;

		ImageListParam(StorageLocation location, int inclusion, int sort, String bucketId) {
			this.location = location;
			this.inclusion = inclusion;
			this.sort = sort;
			this.bucketId = bucketId;
		}

		ImageListParam(Parcel in) {
			location = StorageLocation.values()[in.readInt()];
			inclusion = in.readInt();
			sort = in.readInt();
			bucketId = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(location.ordinal());
			out.writeInt(inclusion);
			out.writeInt(sort);
			out.writeString(bucketId);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}
}
