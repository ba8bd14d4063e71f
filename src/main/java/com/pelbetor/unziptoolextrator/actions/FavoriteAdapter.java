/*
 * Binds favorite entries to list rows. The base ArrayAdapter supplies the row and its text, and
 * this class adds a type-specific icon and a drag handle. The owning SlideMenuFragment switches
 * drag mode through setDragEnabled. FavoriteLongClickListener reads isDragEnabled to decide
 * whether a long press opens the item menu, so the handle and the menu are never offered together.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;

import java.util.List;

class FavoriteAdapter extends ArrayAdapter {
  final SlideMenuFragment owner;
  private boolean dragEnabled;

  public FavoriteAdapter(SlideMenuFragment owner2, Context context, List objects) {
    super(context, R.layout.slide_dropdown_list_item, R.id.tvText, objects);
    owner = owner2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ImageView icon;
    View view;
    FavoraiteInfo favorite;

    // ArrayAdapter inflates or reuses the row and writes the item's toString into R.id.tvText, so
    // only the icon and the handle are set here.
    view = super.getView(position, convertView, parent);

    favorite = (FavoraiteInfo)getItem(position);
    icon = (ImageView)view.findViewById(R.id.ivIcon);

    icon.setImageResource(iconFor(favorite));

    // The handle is GONE rather than INVISIBLE, so it takes no row space outside drag mode.
    view.findViewById(R.id.drag_handle)
        .setVisibility((dragEnabled) ? View.VISIBLE : View.GONE);

    return view;
  }

  /**
   * Types 1 to 4 select their own icons. Every other value, including 0, falls through to the
   * directory icon.
   */
  private int iconFor(FavoraiteInfo favorite) {
    int id;

    id = R.drawable.ic_slide_favoraite_dir_selector;

    switch (favorite.getType()) {
    case 1: id = R.drawable.ic_slide_favoraite_archive_selector; break;
    case 2: id = R.drawable.ic_slide_favoraite_down_selector;break;
    case 3: id = R.drawable.ic_slide_favoraite_music_selector;break;
    case 4: id = R.drawable.ic_slide_favoraite_dcim_selector;break;
    }
    return id;
  }

  public void setDragEnabled(boolean dragEnabled) {
    this.dragEnabled = dragEnabled;
  }

  public boolean isDragEnabled() {
    return dragEnabled;
  }
}
