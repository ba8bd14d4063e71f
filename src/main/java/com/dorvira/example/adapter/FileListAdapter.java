/*
 * Binds the children of the provider's root node to rows of a file list, shown either as a detail
 * list or as a big-icon grid. getView reuses a recycled view only when its holder matches the
 * current mode, then sets the checkbox, activation, icon, dimming and name, with the filter match
 * highlighted. In detail mode it also sets size, date and the parent path. Selection lives in the
 * inherited checkedPositions list. checkAll, toggleSelection and each row's CheckedChangeListener
 * and LongClickListener change it, and checkItem and toggleCheck reach it through a row's
 * checkbox.
 */
package com.dorvira.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.a.SelectableAdapter;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.d.ItemsProvider;

import java.io.File;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends SelectableAdapter {
	protected Resources resources;
	protected ViewMode viewMode = ViewMode.DETAIL;
	/**
	 * Positions whose rows getView draws INVISIBLE. It starts empty and setItems replaces it
	 * whole. contains is called with an int, so it must hold boxed Integer positions.
	 */
	private List items = Collections.emptyList();
	/**
	 * An empty string means no filter. A non-empty value turns on name highlighting and the parent
	 * path line in getView.
	 */
	protected String filterText = "";

	public FileListAdapter(Context context, ItemsProvider itemsProvider) {
		super(context, itemsProvider);
		// Read from the inherited context after super, so getFolderDescription can pick plural
		// strings.
		resources = this.context.getResources();
	}

	public boolean hasFilter() {
		return !filterText.isEmpty();
	}

	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	public void setViewMode(ViewMode viewMode) {
		// Only a real change refreshes the list, because getView must then inflate the other
		// layout; setting the same mode just assigns it.
		boolean sameMode = (this.viewMode == viewMode);
		this.viewMode = viewMode;
		if (!sameMode)
			notifyDataSetChanged();
	}

	// 상태 확인 없이 항상 새 뷰로 만들어 반환한다.
	public View createIconView(int position) {
		// The holder is tagged on the bare ImageView so getPosition and isSameItem work on it; it
		// has no checkbox, so checkItem and toggleCheck do nothing for it.
		ViewHolder holder = new ViewHolder();
		holder.icon = new ImageView(context);
		holder.position = position;
		holder.icon.setTag(holder);

		applyIcon(position, holder.icon, true);
		if (isDimmed(position)) {
			holder.icon.setAlpha(0.5f);
		} else {
			holder.icon.setAlpha(1.0f);
		}
		return holder.icon;
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A recycled view is reused only if its layout matches the mode, and only the detail
		// layout fills holder.size. For example, a grid row offered in DETAIL mode has a null
		// size, so true != false and a new detail row is inflated.
		if (convertView == null
				|| (viewMode == ViewMode.DETAIL) != (((ViewHolder) convertView.getTag()).size != null)) {
			holder = new ViewHolder();

			if (viewMode == ViewMode.DETAIL) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_file_list, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbListSelect);
				holder.icon = (ImageView) convertView.findViewById(R.id.ivListIcon);
				holder.name = (TextView) convertView.findViewById(R.id.tvListFileName);
				holder.path = (TextView) convertView.findViewById(R.id.tvListFilePath);
				holder.size = (TextView) convertView.findViewById(R.id.tvListSize);
				holder.date = (TextView) convertView.findViewById(R.id.tvListDate);
			} else if (viewMode == ViewMode.BIGICON) {
				convertView = getLayoutInflater().inflate(R.layout.grid_item_file_list, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.ivGridIcon);
				holder.name = (TextView) convertView.findViewById(R.id.tvGridFileName);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbGridSelect);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Positions given through setItems keep their slot but are not drawn. VISIBLE must be set
        // again because the view may come from a hidden position.
        if (items.contains(position)) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
		try {

			holder.position = position;

			// Checkbox
            holder.checkBox.setOnCheckedChangeListener(null);
			if (isSelectable()) {
				// The upper-folder row can't be selected, so it never shows a checkbox.
				if (isUpperDir(position)) {
					holder.checkBox.setVisibility(View.GONE);
				} else {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(isChecked(position));

					CheckBox sourceCheckBox = holder.checkBox;
					// The row view goes in with the position, so a check sets the row's activated
					// state before the adapter is told.
					holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, convertView, position, sourceCheckBox));
					holder.checkBox.setOnLongClickListener(new LongClickListener(this, sourceCheckBox));
				}
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

			// Set again on every bind from checkedPositions, because a recycled view keeps the
			// state of the row it showed before.
			if (checkedPositions.contains(position)) {
				convertView.setActivated(true);
			} else {
				convertView.setActivated(false);
			}

			applyIcon(position, holder.icon, false);

			if (isDimmed(position)) {
				holder.icon.setAlpha(0.5f);
			} else {
				holder.icon.setAlpha(1.0f);
			}

			// 파일 이름 출력
            if (hasFilter()) {
                String itemName = getItemName(position);
                int textColor = R.color.add_mode_status_count;
                // The match ignores case, and only the first match is coloured. For example,
                // "Report.TXT" with filter "txt" gives index 7, so the span covers 7 to 10.
                int highlightPosition = itemName.toLowerCase().indexOf(filterText.toLowerCase());
                if (highlightPosition != -1 && !filterText.isEmpty()) {
                    SpannableStringBuilder spannableText = new SpannableStringBuilder(itemName);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(this.context.getResources().getColor(textColor));
                    spannableText.setSpan(fcs, highlightPosition, highlightPosition + filterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.name.setText(spannableText);
                } else {
                    holder.name.setText(itemName);
                }
			} else {
				holder.name.setText(getItemName(position));
			}

			// Size, date and path views exist only in the detail layout; the grid layout leaves
			// them null.
			if (viewMode == ViewMode.DETAIL) {
				if (isUpperDir(position)) {
					holder.size.setVisibility(View.GONE);
					holder.date.setVisibility(View.GONE);
				} else {
					holder.size.setVisibility(View.VISIBLE);
					holder.date.setVisibility(View.VISIBLE);

					// Folders show a child count from getFolderDescription instead of a byte size.
					if (isDirectory(position)) {
						holder.size.setText(getFolderDescription(position));
					} else {
						holder.size.setText(FormatUtil.formatFileSize(getItemSize(position)));
					}

					holder.date.setText(FormatUtil.formatDateDefault(getItemDate(position)));
				}

				if (hasFilter()) {
					// While a filter is set, the row also shows the item's parent folder, taken
					// from its full path with the platform separator.
					holder.path.setVisibility(View.VISIBLE);
					String fullPath = getItemPath(position);
					String parentPath = FormatUtil.getParentPath(fullPath, File.separatorChar);
					holder.path.setText(parentPath);
				} else {
					holder.path.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
            // A binding error is logged and the partly bound view is still returned, so one bad
            // item does not stop the list.
            Logger.log("FileListAdapter", e.toString());
		}

		return convertView;
	}

	public String getItemPath(int position) {
		// Positions index the root's children directly, the same way getFolderDescription reads
		// them.
		Node item = itemsProvider.getRootItem().getChild(position);

		return item.getPath();
	}

	/**
	 * An unselected folder whose children are loaded counts them with countChildren(true).
	 * Otherwise the count stored by the listing (or by refreshFolderCount for a selected one) is
	 * shown with getFolderCount(false).
	 */
	protected String getFolderDescription(int position) {
		FileItem item = (FileItem) itemsProvider.getRootItem().getChild(position);
		int folderCount;
		if (!item.isSelected() && item.isChildrenLoaded()) {
			folderCount = item.countChildren(true);
		} else {
			folderCount = item.getFolderCount(false);
		}
		// The count is formatted with US grouping, so 1234 shows as "1,234", while the plural form
		// is picked from the raw number.
		String countFormat = NumberFormat.getNumberInstance(Locale.US).format(folderCount);
		return resources.getQuantityString(R.plurals.folder_desc, folderCount, countFormat);
	}

    @SuppressLint("DefaultLocale")
	protected void applyIcon(int position, ImageView icon, boolean woState) {
        // Only upper-folder and folder rows get fixed icons per mode. For any other item resId
        // stays 0 and FileUtils chooses the icon by extension.
        FileItem fileItem = (FileItem) getItemNode(position);
        int resId = 0;
		String itemPath = fileItem.getExtension();
        if (viewMode == ViewMode.DETAIL) {
            if (fileItem.isUpperFolder()) {
                resId = R.drawable.ic_list_upper;
            } else if (fileItem.isFolder()) {
                resId = R.drawable.ic_list_dir;
            }
        } else if (viewMode == ViewMode.BIGICON) {
            if (fileItem.isUpperFolder()) {
                resId = R.drawable.ic_grid_upper;
            } else if (fileItem.isFolder()) {
                resId = R.drawable.ic_grid_dir;
            }

        }

        // Clears any background left on the view before the image is set.
        icon.setBackgroundDrawable(null);
        if (resId == 0) {
            icon.setImageResource(FileUtils.getFileIcon(viewMode, itemPath));
        } else {
            icon.setImageResource(resId);
        }
	}

	// TODO isHidden만으로 dim 처리가 충분한지 확인이 필요함
	public boolean isDimmed(int position) {
		// getView and createIconView draw hidden items at half alpha; a null item counts as not
		// dimmed.
		Node item = (Node) getItem(position);

        return item != null && ((FileItem)item).isHidden();

	}

	public boolean isDirectory(int position) {
		FileItem item = (FileItem) getItemNode(position);
		return item.isFolder();
	}

	public boolean isUpperDir(int position) {
        FileItem item = (FileItem) getItemNode(position);
		return item.isUpperFolder();
	}

	public void checkItem(View convertView) {
		// Toggles only an unchecked box, so calling it twice leaves the row checked. The toggle
		// fires the row's CheckedChangeListener when one is attached.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder != null) {
			if (holder.checkBox != null && !holder.checkBox.isChecked()) {
				holder.checkBox.toggle();
			}
		}
	}

	public void toggleCheck(View convertView) {
		// Flips the box either way, and like checkItem it does nothing when the holder has no
		// checkbox.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder != null) {
			if (holder.checkBox != null) {
				holder.checkBox.toggle();
			}
		}
	}

	public boolean isAllSelected() {
        FileItem root = (FileItem) getRootItem();
        // Compares the checked count with countChildren(true) of the root; with no root it reports
        // false.
        return (root != null) && (checkedPositions.size() == root.countChildren(true));
	}

	public boolean isLastItemFlagged() {
        // Reports whether the root's children are loaded; checkAll uses this to decide whether
        // position 0 is skipped.
        FileItem root = (FileItem) getRootItem();
        return root != null ? root.isChildrenLoaded() : false;
	}

	public boolean isLastFolderEmpty() {
        FileItem root = (FileItem) getRootItem();
        return root != null ? root.countChildren(true) == 0 : false;
	}

	@Override
	public void checkAll() {
		checkedPositions.clear();

		// Starts at 1 only when no filter is set and the root's children are loaded; otherwise it
		// starts at 0. For example, 5 rows with children loaded and no filter check positions 1 to
		// 4.
		for (int i = hasFilter() || !isLastItemFlagged() ? 0 : 1; i < getCount(); i++) {
			checkedPositions.add(i);
		}

		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		if (checkedPositions.contains(position)) {
			// Passing an Integer removes that value, not the element at that index. This path
			// skips the checkbox and reports to checkListener with a null button view.
			checkedPositions.remove(Integer.valueOf(position));
			if (checkListener != null) {
				checkListener.onCheckedChanged(null, false);
			}
		} else {
			checkedPositions.add(position);
			if (checkListener != null) {
				checkListener.onCheckedChanged(null, true);
			}
		}
		notifyDataSetChanged();
	}

	public int getPosition(View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder != null) {
			return holder.position;
		}
		// -1 marks a view with no holder tag.
		return -1;
	}

	public boolean isSameItem(View lView, View rView) {
		int lPosition = getPosition(lView);
		int rPosition = getPosition(rView);
        Logger.log("position", "rView: " + rPosition);
		// Two views match only when both carry the same real position; two untagged views both
		// give -1 and do not match.
		if ((lPosition != -1) && (lPosition == rPosition)) {
            Logger.log("position", "equals");
			return true;
		}
		return false;
	}

	public void setItems(List items) {
        this.items = items;
    }

	public int getSelectedCount() {
		return checkedPositions.size();
	}

	public boolean isDirectoryAt(int position) {
		Node item = getItemNode(position);
		// Unlike isDirectory, this returns false for a null node or one that is not a FileItem.
		return item != null && (item instanceof  FileItem) ? ((FileItem)item).isFolder() : false;
	}

    public int getSelectedFolderCount() {
        int dirCount = 0;
        // Counts checked positions whose node is a folder, and goes through isDirectoryAt so
        // positions without a FileItem are skipped.
        if (checkedPositions != null && !checkedPositions.isEmpty()) {
            for (Integer position : (List<Integer>) checkedPositions) {
                if(isDirectoryAt(position))
                    dirCount++;
            }
        }

        return dirCount;
    }


}
