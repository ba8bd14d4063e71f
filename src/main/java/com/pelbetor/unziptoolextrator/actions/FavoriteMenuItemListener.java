package com.pelbetor.unziptoolextrator.actions;

import android.view.View;
import android.widget.AdapterView;

import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;

/**
 * Maps long-press menu rows by position, in the order SlideMenuFragment.showFavoriteMenu adds
 * them: 0 edit, 1 remove, 2 reorder, 3 details. Any other position does nothing.
 */
class FavoriteMenuItemListener implements AdapterView.OnItemClickListener {
  final SlideMenuFragment owner;
  final FavoraiteInfo favorite;

  FavoriteMenuItemListener(SlideMenuFragment owner2, FavoraiteInfo info) {
    owner = owner2;
    favorite = info;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id) {
    switch (position) {
    case 0: owner.editFavorite(favorite); break;
    case 1: owner.confirmFavoriteDelete(favorite); break;
    case 2: owner.enableFavoriteDrag(); break;
    case 3: owner.showFavoriteProperty(favorite);
    }
  }
}
