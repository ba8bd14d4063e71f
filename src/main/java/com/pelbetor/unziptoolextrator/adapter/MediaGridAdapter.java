/*
 * Backs a media chooser grid or list of Item entries, drawing each one either as a DETAIL row
 * (checkbox, thumbnail or file-type icon, title, size, date) or as a BIGICON cell (a header tile
 * with name and count, or a selectable thumbnail). Selection is a list of positions; the check
 * listeners created in getView and the toggleSelection method both update it and pass the change
 * to an optional outer OnCheckedChangeListener. setItems must be called before the adapter is
 * shown, since getCount reads the list directly. Changing the display mode, clearing the selection
 * or toggling a position triggers a redraw.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.MediaChooserActivity.Item;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.image.GalleryPickerItem;
import com.pelbetor.unziptoolextrator.image.video.MediaItemInfo;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends BaseAdapter {
	
	private ArrayList items;
	private Context context;
	
	private LayoutInflater inflater;
	/**
	 * Positions of checked items as boxed Integers, kept in the order they were checked.
	 */
	protected List selectedPositions;
	protected OnCheckedChangeListener checkedChangeListener;
	/**
	 * Starts as BIGICON; only setDisplayMode changes it.
	 */
	private ViewMode displayMode;
	
	public MediaGridAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPositions = new ArrayList<Integer>();
		this.displayMode = ViewMode.BIGICON;
	}
	
	/**
	 * Called by DetailCheckListener and GridCheckListener; the selection list is updated before
	 * the outer listener runs, so the listener sees the new count.
	 */
	public void onItemCheckedChanged(int position, CompoundButton buttonView, boolean isChecked) {
		
		if (isChecked) {
			selectedPositions.add(position);
		} else {
			// Integer.valueOf selects remove(Object); remove(int) would remove by index, so
			// unchecking position 5 with two selections would throw instead of dropping the 5.
			selectedPositions.remove(Integer.valueOf(position));
		}
		if (checkedChangeListener != null) {
			checkedChangeListener.onCheckedChanged(buttonView, isChecked);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.checkedChangeListener = onCheckedChangeListener;
	}
	
	public void setItems(ArrayList tableList) {
		this.items = tableList;
	}
	
	// Get the selected positions
 	public List getSelectedPositions() {
 		return this.selectedPositions;
 	}

 	// Get the selected item counts
  	public int getSelectedCount() {
  		return this.selectedPositions.size();
  	}
  	
  	/**
  	 * The redraw makes visible views reset their checkboxes and activated state from the now empty
  	 * list.
  	 */
  	public void clearSelection() {
  		this.selectedPositions.clear();
  		notifyDataSetChanged();
  	}
  	
  	/****************************************************************************
  	 * The Following Methods Are Adapter Methods 
  	 ****************************************************************************/
	public void refresh() {
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order, not the items themselves.
		return position;
	}

	public boolean isSelected(int position) {
		// Autoboxing lets contains match the Integer stored by onItemCheckedChanged or
		// toggleSelection.
		return selectedPositions.contains(position) ? true : false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaViewHolder holder;
        // Layout and holder fields depend on the mode at inflation time; the BIGICON layout has no
        // size or date views, so those holder fields stay null there.
        if (convertView == null) {
        	holder = new MediaViewHolder();
        	

            if (displayMode == ViewMode.DETAIL) {
        		convertView = inflater.inflate(R.layout.add_listitem_file_list, null);
                
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbListSelect);
                holder.thumbnail = (GalleryPickerItem) convertView.findViewById(R.id.ivListIcon);
                holder.title = (TextView) convertView.findViewById(R.id.tvListFileName) ;
                holder.date = (TextView) convertView.findViewById(R.id.tvListDate);
                holder.size = (TextView) convertView.findViewById(R.id.tvListSize);
        	} else if (displayMode == ViewMode.BIGICON) {
        		convertView = inflater.inflate(R.layout.gallery_picker_item, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbGridSelect);
                holder.thumbnail = (GalleryPickerItem) convertView.findViewById(R.id.thumbnail);
                holder.title = (TextView) convertView.findViewById(R.id.title);
        	}
            convertView.setTag(holder);
        } else {
            holder = (MediaViewHolder) convertView.getTag();
        }
         
       // Recycled views keep the activated state of the position they last showed, so it is set
       // both ways on every bind.
       if (selectedPositions.contains(position)) {
       	convertView.setActivated(true);
       } else { 
       	convertView.setActivated(false);
       }

        
        Item itemInfo = (Item) items.get(position);
 	    
        // The old listener is detached before setChecked, so restoring a recycled checkbox does
        // not report a change for the position it showed before and corrupt the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.thumbnail.setBackgroundResource(R.drawable.border_gallery_thumb);
        if (displayMode == ViewMode.DETAIL) {
        	
        	holder.title.setText(((MediaItemInfo) itemInfo.info).getTitle());
    		holder.checkBox.setChecked(isSelected(position));
    		
    		final CheckBox checkBox = holder.checkBox;
    		
    		holder.checkBox.setOnCheckedChangeListener(new DetailCheckListener(this, position, checkBox, convertView));

     		int iconResourceId;

    		
         	// Without a bitmap, the icon comes from the extension of the file name taken from the
         	// item's path, on a transparent background.
         	if (itemInfo.thumbnail != null) {
    			holder.thumbnail.setImageBitmap(itemInfo.thumbnail);
    			holder.thumbnail.setOverlay(itemInfo.getOverlay());
    			holder.thumbnail.setBackgroundResource(R.drawable.border_list_thumb);
    		} else {

    			String fileName = FormatUtil.getFileName(((MediaItemInfo) itemInfo.info).getPath(), File.separatorChar, true);
    			String extension = FormatUtil.getExtension(fileName);
    			iconResourceId = FileUtils.getFileIcon(displayMode, extension);
    			holder.thumbnail.setBackgroundResource(R.color.transparent);
    			holder.thumbnail.setImageResource(iconResourceId);
    		}

	        
	        holder.size.setText(FormatUtil.formatFileSize(((MediaItemInfo) itemInfo.info).getSize()));
	        holder.date.setText(FormatUtil.formatDateDefault(((MediaItemInfo) itemInfo.info).getDate()));
	        
	    } else if (displayMode == ViewMode.BIGICON) {
	    	
	    	// Header tiles show name and count, e.g. name "Camera" with count 12 gives "Camera
	    	// (12)", and hide the checkbox, whose listener stays null from the detach above, so
	    	// headers cannot be selected.
	    	if (itemInfo.isHeader) {
	            
	            if (itemInfo.hasError) {
	                
	            	 holder.thumbnail.setImageResource(R.drawable.img_error_file);
	            } else {
	            	
					if (itemInfo.thumbnail != null) {
						holder.thumbnail.setImageBitmap(itemInfo.thumbnail);
						
					} else {
	    				holder.thumbnail.setImageResource(android.R.color.transparent);
					}
    			}
				
	    		String name = itemInfo.name + " (" + itemInfo.count + ")";	    	
	    		holder.title.setText(name);
	    		holder.checkBox.setVisibility(View.GONE);
	    		holder.title.setVisibility(View.VISIBLE);
	        } else {
	        	// Selectable cells show the checkbox and hide the title, the reverse of headers,
	        	// so both are set every time.
	        	holder.checkBox.setVisibility(View.VISIBLE);
	    		holder.title.setVisibility(View.GONE);
	        	
	        	holder.checkBox.setChecked(isSelected(position));
	    		
	    		final CheckBox checkBox = holder.checkBox;
	    		
	    		holder.checkBox.setOnCheckedChangeListener(new GridCheckListener(this, position, checkBox, convertView));
				
				if (itemInfo.thumbnail != null) {
					holder.thumbnail.setImageBitmap(itemInfo.thumbnail);
				} else {
					if (itemInfo.hasError) {
    					holder.thumbnail.setImageResource(R.drawable.img_error_file);
					} else {
	    				holder.thumbnail.setImageResource(android.R.color.transparent);
					}
				}
			}
	    }
		
		
		return convertView;
	}

	/**
	 * Toggling fires the checkbox's installed listener, which updates the selection; views without
	 * a holder or checkbox are ignored.
	 */
	public void toggleCheckBox(View v) {
		MediaViewHolder vh = (MediaViewHolder) v.getTag();
		if (vh != null && vh.checkBox != null) vh.checkBox.toggle();
		
	}
	
	/**
	 * Redraws only on a real change, so setting the same mode again costs nothing.
	 */
	public void setDisplayMode(ViewMode viewMode) {
		boolean isSameMode = this.displayMode == viewMode;
		this.displayMode = viewMode;
		if (!isSameMode) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Changes selection without a checkbox, so the outer listener gets a null button; the final
	 * redraw syncs checkboxes and activated state.
	 */
	public void toggleSelection(int position) {
		if (selectedPositions.contains(position)) {
            // The (Object) cast selects remove(Object), removing the value rather than the element
            // at that index.
            selectedPositions.remove((Object) position);
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(null, false);
            }
        } else {
            selectedPositions.add(position);
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(null, true);
            }
        }
		notifyDataSetChanged();
	}
}
