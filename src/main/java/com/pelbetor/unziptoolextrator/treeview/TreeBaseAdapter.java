package com.pelbetor.unziptoolextrator.treeview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.FileItem;

/**
 * List adapter over the visible rows of a TreeConfig. Subclasses build and bind the row views;
 * this class indents each row by its depth below the root level, tags the row with its item and
 * hands taps on the row's icon to the tree click listener.
 */
public abstract class TreeBaseAdapter extends BaseAdapter {

	protected final LayoutInflater inflater;
	protected final TreeConfig config;
	/**
	 * Level of the tree's top row, set by setRootLevel.
	 */
	protected int rootDepth;
	/**
	 * The top row is part of the list.
	 */
	protected boolean showRoot = true;
	private boolean collapsible;
	private View.OnClickListener treeClickListener;
	private final int itemPadding;
	private final int rowHeight;

	public TreeBaseAdapter(Context context, TreeConfig config) {
		this.inflater = LayoutInflater.from(context);
		this.config = config;
		Resources res = context.getResources();
		itemPadding = (int) res.getDimension(R.dimen.tree_list_item_padding);
		// A row is the icon with the item padding above and below. Each level is indented by one
		// row height.
		rowHeight = (int) res.getDimension(R.dimen.tree_list_icon_width) + 2 * itemPadding;
		config.registerDataSetObserver(new TreeChangeObserver(this));
	}

	/**
	 * Binds a recycled row view to the node.
	 */
	public abstract View getView(int index, View convertView, TreeNode node);

	/**
	 * Builds and binds a new row view for the node.
	 */
	public abstract View createView(int index, TreeNode node);

	protected abstract boolean isLink(TreeNode node);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNode node = getNode(position);
		View view = convertView == null ? createView(position, node) : getView(position, convertView, node);
		view.setPadding(itemPadding + getIndent(node), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		setupView(view, node.getValue());
		return view;
	}

	/**
	 * Tags the row with its item, which is what the tree's click handlers read.
	 */
	public void setupView(View view, Object value) {
		view.setTag(value);
		View icon = view.findViewById(R.id.ivIcon);
		if (icon != null)
			icon.setOnClickListener(treeClickListener);
	}

	@Override
	public int getCount() {
		return config.getVisibleCount();
	}

	@Override
	public Object getItem(int position) {
		return getNodeValue(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Null when the position is outside the visible rows.
	 */
	public TreeNode getNode(int position) {
		if (position < 0 || position >= getCount())
			return null;
		return config.getVisibleNode(position);
	}

	public Object getNodeValue(int position) {
		TreeNode node = getNode(position);
		return node == null ? null : node.getValue();
	}

	public int getIndent(TreeNode node) {
		return (node.getLevel() - rootDepth) * rowHeight;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRootLevel(int level) {
		rootDepth = level;
		notifyDataSetChanged();
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}

	public void setTreeClickListener(View.OnClickListener listener) {
		this.treeClickListener = listener;
	}

	/**
	 * A tapped folder is selected and opens or closes; a link is only followed by the caller.
	 */
	public void handleItemClick(View view, Object id) {
		TreeNode node = getNode(config.getVisiblePosition((FileItem) id));
		if (node != null && !isLink(node))
			config.toggleNode((FileItem) id, collapsible);
	}
}
