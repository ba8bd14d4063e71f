/*
 * Supplies the view pager's pages from the activity's items and bitmaps lists, both indexed by
 * page position. instantiateItem creates a PageViewHolder for an empty slot and starts a load with
 * an ImageLoadCallback; destroyItem caches a real bitmap and nulls both slots, so a late load
 * callback finds a null holder.
 */
package com.dorvira.example.image;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;

class ImagePagerAdapter extends PagerAdapter {

	final ImageViewerActivity activity;
	private LayoutInflater inflater;

	public ImagePagerAdapter(ImageViewerActivity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return activity.getItemCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The placeholder is shared, so only real bitmaps go to cacheBitmap; the slot is nulled
		// either way.
		if(activity.bitmaps.get(position) != null) {
			if(activity.bitmaps.get(position) != ImageViewerActivity.placeholderBitmap) {
				activity.cacheBitmap(position, activity.bitmaps.get(position));
			}
			activity.bitmaps.set(position, null);
		}
		container.removeView(activity.items.get(position).view);
		activity.items.set(position, null);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_pager_image, container, false);

		Logger.log("imageviewer", "image position - " + position);

		// When a holder already exists, the newly inflated view goes unused and the holder's own
		// view is added.
		if(activity.items.get(position) == null) {
			activity.items.set(position, new PageViewHolder(activity));
			activity.items.get(position).view = view;
			activity.items.get(position).image = (ImageView) view.findViewById(R.id.image);
			activity.items.get(position).progressBar = (ProgressBar) view.findViewById(R.id.loading);
		}

		ImageLoadCallback callback = new ImageLoadCallback(activity, position, activity.items.get(position).progressBar);
		activity.loadImage(position, callback);

		container.addView(activity.items.get(position).view);

		return activity.items.get(position).view;
	}

	@Override
	public int getItemPosition(Object object) {

		// Returns the index whose holder owns the view, or POSITION_NONE, which tells the pager to
		// drop that page.
		for(int i = 0; i < activity.items.size(); i++) {
			if(activity.items.get(i).view == object) {
				return i;
			}
		}

		return POSITION_NONE;
	}
}
