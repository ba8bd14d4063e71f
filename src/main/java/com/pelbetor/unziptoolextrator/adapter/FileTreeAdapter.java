/*
 * Binds file-tree nodes to list rows that show a label and an archive or folder icon, and measures
 * how wide each row's content is. Widths are cached by label and relative depth. On a cache miss,
 * bindView registers a pre-draw listener that records the measured width once layout has run,
 * filling both the per-key cache and the per-view map. getItemOffset and getMaxWidth read the
 * per-view map, so their answers cover only rows that have been bound and measured so far.
 * clearCaches empties all three collections.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.treeview.TreeBaseAdapter;
import com.pelbetor.unziptoolextrator.treeview.TreeConfig;
import com.pelbetor.unziptoolextrator.treeview.TreeNode;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.NameCount;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FileTreeAdapter	extends TreeBaseAdapter
{
	/**
	 * Maps a NameCount of label and relative depth to its measured WidthEntry, so a given label at
	 * a given depth is measured only once.
	 */
	Map widthCache = new HashMap();
	/**
	 * Maps each bound TextView to the WidthEntry of the row it shows; the view's tag holds that
	 * row's index.
	 */
	Map viewWidths = new HashMap();
	/**
	 * TextViews whose pre-draw measurement is still outstanding, so binding the same view to the
	 * same index again does not add a second listener.
	 */
	Set pendingViews = new HashSet();
	int indentPadding;
	
	@Override
	public View getView(int index, View convertView, TreeNode node) {
		return bindView( index, convertView, node );
	}

	public FileTreeAdapter(Context context, TreeConfig config) {
		super(context, config);
		// Horizontal space before a node's own indent: container padding, item padding and icon
		// width added together.
		indentPadding =  (int)context.getResources().getDimension(R.dimen.tree_list_container_left_padding);
		indentPadding += (int)context.getResources().getDimension(R.dimen.tree_list_item_padding);
		indentPadding += (int)context.getResources().getDimension( R.dimen.tree_list_icon_width );
	}

	private String getItemLabel( FileItem item, int level )
	{
		// At the root depth, items that are not links show their full path instead of just their
		// name.
		if (level == rootDepth && !item.isLink()) {
			return item.getPath();
		}
		return item.getName();
	}
	
	private int getItemIcon(FileItem item) {
		return item.isArchive() ? R.drawable.ic_slide_list_icon_zip_selector : R.drawable.ic_slide_list_icon_dir_selector;
	}
	
	public void clearCaches() {
		viewWidths.clear();
		widthCache.clear();
		pendingViews.clear();
	}

	@Override
	protected boolean isLink(TreeNode node) {
		FileItem item = (FileItem) node.getValue();
		return item.isLink();
	}

	@Override
	public View createView(int index, TreeNode node) {
		LinearLayout layout = (LinearLayout) inflater.inflate( R.layout.tree_list_item, null );
		return bindView( index, layout, node );
	}

	public int getItemOffset( int position )
	{
		// Searches the measured views by their position tag and returns the start of the first one
		// showing this position.
		for (Object obj: viewWidths.keySet()) {
			View view = (View)obj;
			Integer tagPosition = (Integer)view.getTag();
			if (tagPosition.intValue() == position ) {
				return ((WidthEntry)viewWidths.get(view)).start;
			}
		}
		
		// Fallback for unmeasured rows: relative depth, plus one when the root row is shown, times
		// the row height. For example, a node two levels below rootDepth with showRoot true gives
		// 3 * getRowHeight().
		TreeNode node = getNode( position );
		if (node != null) {
			int level = node.getLevel() - rootDepth;
			return (showRoot ? level+1 : level) * getRowHeight();
		}
		// -1 means there is no node at this position.
		return -1;
	}

	public int getMaxWidth()
	{
		// Largest end value among the measured views, or 0 when none have been measured.
		int maxWidth = 0;
		for (Object obj: viewWidths.keySet()) {
			View version = (View)obj;
			maxWidth = (maxWidth > ((WidthEntry)viewWidths.get(version)).end ?
				maxWidth : ((WidthEntry)viewWidths.get(version)).end);
		}
		return maxWidth;
	}

	public LinearLayout bindView(int index, View convertView, TreeNode node) {
		LinearLayout layout = (LinearLayout) convertView;
		TextView textView = (TextView) layout.findViewById( R.id.tvFileName );
		final int level = node.getLevel();
		FileItem fileItem = (FileItem) node.getValue();
		final String itemName = getItemLabel( fileItem, level );
		final int relLevel = level - rootDepth;
		final int indent = getIndent( node );
		textView.setText( itemName );

		ImageView iconView = (ImageView) layout.findViewById( R.id.ivIcon );
		iconView.setVisibility( View.VISIBLE );
		iconView.setImageResource( getItemIcon((FileItem) node.getValue()) );
		iconView.setTag( node.getValue() );
		
		// The key is the label as displayed plus the depth relative to rootDepth, not the node
		// itself.
		NameCount key = new NameCount( itemName, relLevel );
		if (!widthCache.containsKey(key)) {
			// retrieve view position
			Object tag = textView.getTag();
			// True when this recycled view was last tagged with another row's index, so any
			// pending measurement belongs to a different row.
			boolean differentPosition = tag != null && tag instanceof Integer &&
				((Integer)tag).intValue() != index;
			// request measurements
			if (!pendingViews.contains(textView) || differentPosition) {
				pendingViews.add(textView);
				textView.setTag(index);
				ViewTreeObserver vto = textView.getViewTreeObserver();
				vto.addOnPreDrawListener( new PreDrawWidthListener( this, indent, textView, key ) );
			}
		}
		else {
			// Cache hit: the stored width is reused without measuring again.
			WidthEntry entry = (WidthEntry)widthCache.get(key);
			if (entry != null) {
				// Tagging the position lets getItemOffset find this view.
				textView.setTag(index);
				viewWidths.put(textView, entry);
			}
		}
		return layout;
	}

	@Override
	public void setupView(View view, Object value) {
		super.setupView(view, value);
	}

	@Override
	public long getItemId(int position) {
		FileItem item = (FileItem)getNodeValue(position);
		// The id comes from the FileItem's hashCode, so equal items share an id; it is -1 when the
		// position has no value.
		return item == null ? -1 : item.hashCode();
	}
}
