/*
 * Handles a tap in the shortcut popup. It looks up the tapped item's id in the bar's shortcut map,
 * navigates to that path when one is found, and then dismisses the popup in every case.
 */
package com.dorvira.example.view;

import android.view.View;
import android.widget.PopupWindow;

class PopupItemClickListener implements OnStaticItemClickListener {
    final ShortCutClickListener owner;
    final PopupWindow window;

    PopupItemClickListener(ShortCutClickListener ownerListener, PopupWindow Window ) {
        owner = ownerListener;
        window = Window;
    }

    @Override
    public void onItemClick(StaticListAdapter adapter, View view, int position) {
        int id = adapter.getItemId(position);
        String path = (String) owner.owner.shortCuts.get(id);

        if(path != null) {
            // When the favorite listener reports true, navigation is skipped. With no listener,
            // navigation goes ahead.
            boolean hasFavorite = owner.owner.shortCutListener != null ? owner.owner.shortCutListener.hasFavorite(id, path) : false;
            if(hasFavorite == false) {
                owner.owner.navigateTo(path, true);
            }
        }
        window.dismiss();
    }
}
