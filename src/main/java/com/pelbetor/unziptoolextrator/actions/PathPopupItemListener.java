/*
 * Handles taps in the shortcut popup. The tapped row's id is looked up in the owner's
 * shortcutPaths, and a mapped shortcut is selected. The popup is dismissed in every case.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.view.View;
import android.widget.PopupWindow;

import com.dorvira.example.view.OnStaticItemClickListener;
import com.dorvira.example.view.StaticListAdapter;

class PathPopupItemListener implements OnStaticItemClickListener {
  final SlideMenuFragment owner;
  final PopupWindow popup;

  PathPopupItemListener(SlideMenuFragment owner2, PopupWindow win) {
    owner = owner2;
    popup = win;
  }

  public void onItemClick(StaticListAdapter parent, View view, int position) {
    int shortcut;
    String path;

    shortcut = parent.getItemId(position);
    path = (String)owner.shortcutPaths.get(shortcut);
    // Ids with no mapped path are skipped, but the popup still closes.
    if (path != null) {
      owner.selectShortcut(shortcut, true);
    }
    popup.dismiss();
  }
}
