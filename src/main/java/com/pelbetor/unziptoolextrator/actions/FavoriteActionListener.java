/*
 * Contract for checking, saving and removing favorites by order sequence and path.
 */
package com.pelbetor.unziptoolextrator.actions;

public interface FavoriteActionListener {
  public boolean hasFavorite(int orderSeq, String path);
  public void onFavoriteSaved(int orderSeq, String path, boolean countIgnore);
  public void onFavoriteRemoved(int size);
}
