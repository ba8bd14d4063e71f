package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.compressdialog.InputDialogListener;
import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;

/**
 * Writes an edited favorite's name and path to the store and to the owner's list.
 */
class FavoriteEditCallback implements InputDialogListener {
  final SlideMenuFragment owner;
  final FavoraiteInfo favorite;

  FavoriteEditCallback(SlideMenuFragment owner2, FavoraiteInfo info) {
    owner = owner2;
    favorite = info;
  }

  public void onConfirm(DialogFragment fragment, String name, String path) {
    boolean isRefreshed;

    /* 처음 상태와 이름이 다른 경우
     * 기존에 있는 즐겨 찾기이름(변경된 이름)에 해당 하는 이름이 있는 경우 다이얼로그를 띄운다.
     */
    if (!favorite.getDisplayName().equals(name)) {
      // The name check runs only when the name changed. The favorite's own row id is excluded. On
      // a clash an error is shown, and the edit dialog stays open.
      if (owner.hasOtherFavoriteNamed(name, favorite.getRowId())) {
        owner.showErrorDialog(owner.getString(R.string.error), owner.getString(R.string.dialog_favoraite_msg_already_exist), new AlreadyExistsDismissCallback(this, fragment));
        return;
      }
    }

    // Stays true when nothing changed, so the list is still notified.
    isRefreshed = true;

    /*
     * 즐겨 찾기 아이템의 이름을 변경한다.
     * 이름, 경로 둘다 변경하는 경우,
     * 이름, 경로 둘 중 하나만 변경되는 경우 를 대비한 업데이트 로직 분기
     */
    if (!favorite.getDisplayName().equals(name) && !favorite.getPath().equals(path)) {
      // The type depends on the path, so it is recomputed only in branches where the path changed.
      int type = FavoraiteInfo.resolveType(path);
      isRefreshed = owner.favoriteStore.updateFavorite(favorite.getRowId(), path, type, name);
      owner.updateFavorite(favorite.getRowId(), path, type, name);
    } else if (!favorite.getDisplayName().equals(name)) {
      isRefreshed = owner.favoriteStore.updateDisplayName(favorite.getRowId(), name);
      owner.updateFavoriteName(favorite.getRowId(), name);
    } else if (!favorite.getPath().equals(path)) {
      int type = FavoraiteInfo.resolveType(path);
      isRefreshed = owner.favoriteStore.updatePathAndType(favorite.getRowId(), path, type);
      owner.updateFavoritePathAndType(favorite.getRowId(), path, type);
    }
    // If the store update reports false, the list is not notified, but the dialog still closes and
    // the activity path is still refreshed.
    if (isRefreshed) {
      owner.favoriteAdapter.notifyDataSetChanged();
    }

    fragment.dismiss();
    owner.refreshActivityPath();
  }

  public void onCancel(DialogFragment fragment) {
    fragment.dismiss();
  }
}
