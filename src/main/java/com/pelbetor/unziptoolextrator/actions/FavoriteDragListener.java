package com.pelbetor.unziptoolextrator.actions;

import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;

/**
 * Drop handler for the favorites list.
 */
class FavoriteDragListener implements com.mobeta.android.dslv.DragSortListView.DropListener {
  final SlideMenuFragment owner;

  FavoriteDragListener(SlideMenuFragment owner2) {
    owner = owner2;
  }

  public void drop(int from, int to) {
    FavoraiteInfo fromView = (FavoraiteInfo)owner.favoriteAdapter.getItem(from);
    FavoraiteInfo toView = (FavoraiteInfo)owner.favoriteAdapter.getItem(to);
    // The item moves only when the owner allows it for the two order sequences. The list is then
    // read back from the store, so every row carries its new order sequence for the next drag.
    if (owner.isFavoriteMovable(fromView.getOrderSeq(), toView.getOrderSeq())) {
      owner.reloadFavorites();
    }
  }
}
