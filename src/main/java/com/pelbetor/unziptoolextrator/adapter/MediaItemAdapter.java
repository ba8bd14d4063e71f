/*
 * Backs a selectable list of media entries, where each row shows a checkbox, name, date, size and
 * an icon whose thumbnail may load in the background. Selection is kept as a list of row
 * positions. Checkbox changes reach it through CheckedChangeListener and onItemCheckedChanged,
 * while toggleSelection changes it directly and refreshes the list; both paths forward to an
 * optional outside listener. Thumbnail handling depends on displayMode: mode 2 shows the default
 * icon and requests album art once the image view is measured, and mode 3 shows only the default
 * icon. setItems must be called before the list asks for its count.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.MediaChooserActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.example.image.LoadCallback;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaItemAdapter extends BaseAdapter {
	
	/**
	 * Positions of checked rows, stored as boxed Integers in an ArrayList.
	 */
	protected List selectedPositions;
	protected CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private LayoutInflater inflater;
	private ArrayList items;
	private int displayMode;
	
	Context context;
	
	public void onItemCheckedChanged(int position, CompoundButton buttonView,
			boolean isChecked) {
		
		// Adds or removes the position; Integer.valueOf forces removal by value rather than by
		// index.
		if(isChecked) selectedPositions.add(position);
		else selectedPositions.remove(Integer.valueOf(position));
		if(checkedChangeListener != null) checkedChangeListener.onCheckedChanged(buttonView, isChecked);
		
	}

	public MediaItemAdapter(Context context, int displayMode) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPositions = new ArrayList();
		this.displayMode = displayMode;
	}
	
	public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		
		this.checkedChangeListener = listener;
		
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}
	
	public List getSelectedPositions() {
		
		return this.selectedPositions;
		
	}
	
	public int getSelectedCount() {
		
		return selectedPositions.size();
		
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if setItems has not been called, unlike getItem, which
		// returns null.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if(items == null) return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean isSelected(int position) {
		return selectedPositions.contains(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_file_list, null);
			
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cbListSelect);
			holder.icon = (ImageView)convertView.findViewById(R.id.ivListIcon);
			holder.fileName = (TextView)convertView.findViewById(R.id.tvListFileName);
			holder.filePath = (TextView)convertView.findViewById(R.id.tvListFilePath);
			holder.date = (TextView)convertView.findViewById(R.id.tvListDate);
			holder.size = (TextView)convertView.findViewById(R.id.tvListSize);

			convertView.setTag(holder);
		}
		
		else {
			
			holder = (ViewHolder)convertView.getTag();
			
		}

		holder.filePath.setVisibility(View.GONE);
		
		// A recycled row may have last shown another position, so its activated state is reset
		// from the selection list.
		if(selectedPositions.contains(position)) convertView.setActivated(true);
		else convertView.setActivated(false);
		
		// The old listener is detached before setChecked, so restoring the stored state does not
		// fire a selection change for the wrong row.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(isSelected(position));
		final CheckBox checkBox = holder.checkBox;
		final View itemView = convertView;
		
		// A new listener on each bind captures the current position, so a recycled checkbox
		// reports for the row it now shows.
		holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(
			this, position, checkBox, itemView));
	
		
		// Items must be MediaChooserActivity.DisplayItem; any other type fails this cast.
		MediaChooserActivity.DisplayItem item = (MediaChooserActivity.DisplayItem)items.get(position);
		
		holder.checkBox.setVisibility(View.VISIBLE);
		
		// The null checks let a layout leave out some of these fields.
		if(holder.fileName != null) 
			holder.fileName.setText(item.name);
		if(holder.date != null)
			holder.date.setText(FormatUtil.formatDateDefault(item.date));
		if(holder.size != null)
			holder.size.setText(FormatUtil.formatFileSize(item.size));
		loadThumbnail(holder.icon, item, position);

		return convertView;
	}
	
	public void toggleCheckBox(View v) {
		
		ViewHolder holder = (ViewHolder)v.getTag();
		// Toggling fires the checkbox listener, which updates the selection just as a direct tap
		// would.
		if(holder != null && holder.checkBox != null) holder.checkBox.toggle();
		
	}
	
	public void loadThumbnail(ImageView imageView, MediaChooserActivity.DisplayItem item, int position)
	{
		final LoadCallback callback = new ThumbnailLoadCallback(this, imageView, position, item);
		// The image view's tag holds the position it last requested a thumbnail for. That earlier
		// request is cancelled by its item's path before this one replaces it.
		Integer oldPosition = (Integer)imageView.getTag();
		if (oldPosition != null) {
			// cancel progress thumbnail task
			final MediaChooserActivity.DisplayItem oldItem = (MediaChooserActivity.DisplayItem)items.get(oldPosition);
			ImageLoader.getInstance().cancelTask(oldItem.path);
		}
		imageView.setTag(position);
		// Clears the thumbnail border that ThumbnailLoadCallback sets when a bitmap arrives.
		imageView.setBackgroundDrawable(null);
		
		// show default icon
		String fileName = FormatUtil.getFileName(item.path, File.separatorChar, true );
		String fileExtend = FormatUtil.getExtension( fileName );
		// The default icon is picked from the extension of the file name taken from item.path.
		final int iconResId = FileUtils.getFileIcon( ViewMode.DETAIL, fileExtend );

		switch (displayMode) {
		case 2:
			imageView.setImageResource(iconResId);
			
			// send load request with a runnable
			runWhenMeasured(imageView, new ThumbnailLoadTask(this, item, imageView, callback));
			break;
		case 3:
			imageView.setImageResource(iconResId);
			break;
		// Any other mode leaves the image as it was, apart from the cleared background and the new
		// tag.
		default:
			break;
		}
	}
	
	private static void runWhenMeasured(ImageView view, Runnable action) {
		// With no size yet, the task is posted to the view's message queue to run later, instead
		// of running now with an unknown size.
		if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
			view.post(action);
		}
		else {
			action.run();
		}
	}
	
	public void toggleSelection(int position) {

		// A null button is passed to the outside listener because no checkbox triggered this
		// change.
		if(selectedPositions.contains(position)) {
			selectedPositions.remove(Integer.valueOf(position));
			
			if(checkedChangeListener != null) 
				checkedChangeListener.onCheckedChanged(null, false);
		} 
		else {
			selectedPositions.add(position);
			
			if(checkedChangeListener != null) 
				checkedChangeListener.onCheckedChanged(null, true);
		}
		
		// Rebinding refreshes the activated state and checkboxes of the visible rows.
		notifyDataSetChanged();
	}

}
