/*
 * Fills a static list with MenuItem2 entries. Each call inflates a new row with the entry's label
 * and icon, and disabled entries are dimmed. The constructor supplies the layout and the ids of
 * the label and icon views, and setItems replaces the list.
 */
package com.dorvira.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvira.example.menubar.MenuItem2;
import com.dorvira.example.view.StaticListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends StaticListAdapter {
	private Context context;
	private List items;
	private int layoutRes;
	private int labelId;
	private int iconId;

	public MenuItemAdapter(Context context, int res, int tId, int iId) {
        super();
		this.context = context;
		this.layoutRes = res;
		this.labelId = tId;
		this.iconId = iId;
		
		this.items = new ArrayList();
	}
	
	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public int getItemType(int position) {
		// The item type is the entry's own id, not its position.
		return ((MenuItem2) this.items.get(position)).getId();
	}

	@Override
	public int getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(this.layoutRes, null);

		// With an empty list the inflated row is returned unfilled.
		if (this.items.size() > 0) {
			((TextView) view.findViewById(this.labelId)).setText(((MenuItem2) items.get(position)).getLabel());
			
			ImageView iconView = (ImageView) view.findViewById(this.iconId);
			iconView.setVisibility(View.VISIBLE);
			
			iconView.setImageResource(((MenuItem2) items.get(position)).getIcon());
			// Disabled entries are drawn at half alpha and made unclickable. Rows are always newly
			// inflated, so none needs resetting to enabled.
			if (!((MenuItem2) items.get(position)).isEnabled()) {	// ALPHA, ENABLE 설정 중
				view.setAlpha(0.5f);
				view.setEnabled(false);
			}
		}
		
		return view;
	}
}
