/*
 * Feeds a list of PathInfo entries to the history list view. Whenever it is told the data changed
 * or was invalidated, it shows either the list or the fragment's empty view, depending on the
 * count. setItems must be called before the list asks for its count, because getCount reads items
 * directly. Rows are recycled through ViewHolder tags, and each row shows the path text plus an
 * icon chosen from the entry's type and extension.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.data.PathInfo;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.util.List;

class PathListAdapter extends BaseAdapter {

	private List	items;
	private Context	context;
	final HistoryFragment	fragment;

	public PathListAdapter(HistoryFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public LayoutInflater getInflater() {
		return ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	@Override
	public void notifyDataSetChanged() {
		// Visibility is set before super notifies observers. A count of 0 hides historyList and
		// shows emptyView; any other count does the reverse.
		if (getCount() == 0) {
			fragment.historyList.setVisibility(View.GONE);
			fragment.emptyView.setVisibility(View.VISIBLE);
		} else {
			fragment.historyList.setVisibility(View.VISIBLE);
			fragment.emptyView.setVisibility(View.GONE);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		if (getCount() == 0) {
			fragment.historyList.setVisibility(View.GONE);
			fragment.emptyView.setVisibility(View.VISIBLE);
		} else {
			fragment.historyList.setVisibility(View.VISIBLE);
			fragment.emptyView.setVisibility(View.GONE);
		}
		super.notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no view to reuse. The holder is stored as the
		// tag so that later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = getInflater().inflate(R.layout.list_item_history_black,
					null);
			holder.label = ((TextView) convertView
					.findViewById(R.id.tvText));
			holder.icon = ((ImageView) convertView
					.findViewById(R.id.ivIcon));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.label.setText(getItemPath(position));
		holder.icon.setImageResource(getItemIcon(position));
		return convertView;
	}

	private String getItemPath(int position) {
		PathInfo pathInfo = (PathInfo) getItem(position);
		// A position past the end gives a null item, which is shown as an empty label.
		if (pathInfo == null)
			return "";
		return pathInfo.getPath();
	}

	private int getItemIcon(int position) {
		PathInfo pathInfo = (PathInfo) getItem(position);
		if (pathInfo == null)
			return R.drawable.ic_list_dir;
		if (pathInfo.isDirectory())
			return R.drawable.ic_list_dir;
		String extension = FormatUtil.getExtension(FormatUtil.getFileName(
				pathInfo.getPath(), File.separatorChar, true));
		// Null items and directories have already returned the folder icon, so only files reach
		// the lookup by extension.
		int icon = FileUtils.getFileIcon(ViewMode.DETAIL, extension);
		// unknown file types are shown as archives
		if (icon == R.drawable.ic_list_etc)
			icon = R.drawable.ic_list_zip;
		return icon;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or beyond the size return null instead of throwing; negative positions
		// still go on to List.get.
		if (position >= this.items.size())
			return null;
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids change when items are added or removed.
		return position;
	}
}
