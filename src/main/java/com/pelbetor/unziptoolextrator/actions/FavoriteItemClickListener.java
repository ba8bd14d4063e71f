/*
 * Opens a tapped favorite. The row position is resolved against the owner's favorite adapter, and
 * the item found there is handed to openFavorite.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.view.View;
import android.widget.AdapterView;

import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
  final SlideMenuFragment owner;

  FavoriteItemClickListener(SlideMenuFragment owner2) {
    owner = owner2;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id) {
    FavoraiteInfo item = (FavoraiteInfo)owner.favoriteAdapter.getItem(position);
    owner.openFavorite(item);
  }
}
