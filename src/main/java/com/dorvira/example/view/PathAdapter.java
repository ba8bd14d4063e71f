/*
 * Supplies the navigation bar's path items from the owner's presenter: the count is the
 * presenter's size, and each view shows the path string at its position. The last item is styled
 * as the current location. A root path there is replaced by a root label, and while the presenter
 * is busy the label is wrapped in a search description.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.lib.baseexplorer.a.ObservableListAdapter;

import java.io.File;

/**
 * The adapter for the path items of the navigation bar. Item views are
 * inflated anew and not recycled.
 */
class PathAdapter extends ObservableListAdapter {

    final NavigationBarView owner;

    PathAdapter (NavigationBarView ownerView) {
        owner = ownerView;
    }

    /**
     * Returns the count of types in current adapter.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry's name, which PathItemClickListener also uses for navigation, rather
        // than the path string shown by getView.
        return owner.presenter.getNameAt(position);

    }

    @Override
    public long getItemId(int arg0) {
        return 0;

    }

    @Override
    public int getItemViewType(int arg0) {
        return -1;
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater)owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return owner.presenter.getSize();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final int NAVI_ROOT_STR_RES_ID = R.string.navibiew_root;
        View view = getInflater().inflate(R.layout.navigate_item_path, null);
        TextView navItem = (TextView)view.findViewById(R.id.tvNavigationItem);
        String pathString = owner.presenter.getPathAt(position);
        // Only the last position gets the current-item styling, for example position 2 when there
        // are 3 entries.
        if(getCount() == position + 1) {
            view.setBackgroundColor(Color.TRANSPARENT);
            navItem.setTextColor(owner.getResources().getColor(R.color.navibar_current_font));
            // A path made only of the file separator is the root, and it is shown with the root
            // label.
            if (pathString.compareTo(new String(File.separator)) == 0) {
                pathString = owner.getResources().getString(NAVI_ROOT_STR_RES_ID);
            }
            if(owner.presenter.isBusy()) {
                // The busy format wraps the label resolved just above, so a busy root shows the
                // root label inside the description.
                pathString = String.format(owner.getResources().getString(R.string.search_navi_desc), pathString);
            }
        }
        navItem.setText(pathString);
        return view;
    }
}
