/*
 * Keeps parallel lists of ids, labels, icons and optional pressed-state icons, and inflates a new
 * row per index for a static list. Entries match across the lists by index, so removeItem finds
 * the index from the id and drops that slot from every list long enough to hold it. getView shows
 * a state-list image when a selected icon exists at that index, and the plain icon otherwise.
 */
package com.dorvira.example.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvira.example.view.StaticListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TextIconAdapter extends StaticListAdapter {
	private Context context;
	private List ids;
	private List texts;
	private List icons;
	private List selectedIcons;
	private int layoutRes;
	private int textViewId;
	private int iconViewId;
	
	public TextIconAdapter(Context ctx, int layout, int tID, int iID) {
		context = ctx;

		layoutRes = layout;
		textViewId = tID;
		iconViewId = iID;

		ids = new ArrayList();
		texts = new ArrayList();
		icons = new ArrayList();
		selectedIcons = new ArrayList();
	}
	
	/**
	 * Creates only the text list and sets iconViewId to 0, so getView never looks up an icon view.
	 */
	public TextIconAdapter(Context ctx, int layout, int tID) {
		context = ctx;

		layoutRes = layout;
		textViewId = tID;
		iconViewId = 0;

		texts = new ArrayList();
	}
	
	public void removeItem(int itemID) {

		// itemID is boxed here, so indexOf searches for the id value rather than using it as an
		// index.
		int idx = ids.indexOf(itemID);
		if (idx != -1) {
			ids.remove(idx);
			if (texts.size() > idx) {
				this.texts.remove(idx);
			}
			if (icons.size() > idx) {
				this.icons.remove(idx);
			}
			if (selectedIcons.size() > idx) {
				this.selectedIcons.remove(idx);
			}
		}
	}

	public boolean updateText(int itemID, String text) {
		// Returns true only when an existing id's label really differs, so the caller can skip a
		// refresh when nothing changed.
		boolean changed = false;
		int idx = ids.indexOf(itemID);
		if (idx != -1) {
			if (!texts.get(idx).equals(text)) {
				texts.set(idx, text);
				changed = true;
            }
		}
		return changed;
	}
	
	public void addItem(int itemID, String item, int icon) {
		this.ids.add(itemID);
		addText(item, icon);
	}
	
	public void addItemWithSelectedIcon(int itemID, String item, int icon, int selectedIcon) {
		this.ids.add(itemID);
		addTextWithIcon(item, icon, selectedIcon);
	}
	
	protected void addText(String item, int icon) {
		this.icons.add(icon);
		texts.add(item);
	}
	
	protected void addTextWithIcon(String item, int icon, int selectedIcon) {
		addText(item, icon);
		selectedIcons.add(selectedIcon);
	}

	public void addAllItems(int[] iconRes, String[] textRes) {
		// Adds icons and labels without ids, so getItemId gives -1 for positions past the id list;
		// refresh runs afterwards.
		if (iconRes != null) {
			for (int adicon : iconRes) {
				icons.add(adicon);
			}
		}

		if (texts != null) {
			for (String aditem : textRes) {
				texts.add(aditem);
			}
		}
		this.refresh();
	}
	
	public int indexOfId(int id) {
		return ids.indexOf(id);
	}
	
	@Override
	public int getCount() {
		return texts == null ? 0 : texts.size();
	}

	@Override
	public int getItemType(int position) {
		return position;
	}
	
	@Override
	public int getItemId(int position) {
		// A position without a recorded id gives -1.
		return ids != null && ids.size() > position ? (Integer) ids.get(position) : -1;
	}

	@Override
	public View getView(int position) {
		View result = null;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		result = inflater.inflate(this.layoutRes, null);
		
		TextView label = (TextView) result.findViewById(this.textViewId);
		if (texts != null) {
			label.setText((CharSequence) texts.get(position));
		}
		
		if (iconViewId != 0) {
			ImageView icon = (ImageView)result.findViewById(this.iconViewId);
			if (icons != null && icons.size() > position) {
				icon.setVisibility(View.VISIBLE);
				// With a selected icon, the pressed, focused and selected states show it, and the
				// empty state set is the fallback. A StateListDrawable uses the first state set
				// that matches, so the fallback must be added last.
				if (selectedIcons.size() > position) {
					StateListDrawable defaultDrawable = new StateListDrawable();
					defaultDrawable.addState(new int[] {android.R.attr.state_pressed}, context.getResources().getDrawable((Integer) selectedIcons.get(position)));
					defaultDrawable.addState(new int[] {android.R.attr.state_focused}, context.getResources().getDrawable((Integer) selectedIcons.get(position)));
					defaultDrawable.addState(new int[] {android.R.attr.state_selected}, context.getResources().getDrawable((Integer) selectedIcons.get(position)));
					defaultDrawable.addState(new int[]{}, context.getResources().getDrawable((Integer) icons.get(position)));

					icon.setImageDrawable(defaultDrawable);
				} else {
					icon.setImageResource((Integer) icons.get(position));
				}
			}
		}
		
		return result;
	}
}
