/*
 * Opens the item menu for a long-pressed favorite, except while drag mode is on.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.view.View;
import android.widget.AdapterView;

import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;

class FavoriteLongClickListener implements AdapterView.OnItemLongClickListener {
  final SlideMenuFragment owner;

  FavoriteLongClickListener(SlideMenuFragment owner2) {
    owner = owner2;
  }

  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    boolean result;

    result = false;
    // In drag mode the method returns false, which leaves the long press unconsumed. Otherwise the
    // menu is shown and true marks the press as handled.
    if (owner.favoriteAdapter.isDragEnabled()) {
      result = false;
    } else {
      FavoraiteInfo favorite = (FavoraiteInfo)owner.favoriteAdapter.getItem(position);
      owner.showFavoriteMenu(favorite);
      result = true;
    }
    return result;
  }
}
