/*
 * Opens the shortcut popup below the bar's shortcut button, but only when both the shortcut map
 * and the popup adapter exist. The popup lists popupAdapter's items in a StaticListView, sends
 * item taps to PopupItemClickListener and the menu key to PopupKeyListener, and reports its
 * dismissal to the bar, which clears the button's selected state. The shown window is passed to
 * the popup listener.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelbetor.unziptoolextrator.R;

class ShortCutClickListener implements View.OnClickListener {
    final NavigationBarView owner;

    ShortCutClickListener(NavigationBarView ownerView) {
        owner = ownerView;
    }

    @Override
    public void onClick(View arg0) {
        if(owner.shortCuts != null && owner.popupAdapter != null) {
            // Show popup menu
            owner.shortCutButton.setSelected(true);
            LayoutInflater inflater = (LayoutInflater)owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PopupWindow window = new PopupWindow(inflater.inflate(R.layout.popup_container, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            // Gives the window a background, so that together with setOutsideTouchable a touch
            // outside it dismisses it.
            window.setBackgroundDrawable(new BitmapDrawable(owner.context.getResources()));
            window.setOutsideTouchable(true);
            window.setOnDismissListener(owner);

            // Content
            StaticListView list = (StaticListView)window.getContentView().findViewById(R.id.popup_list);
            list.setAdapter(owner.popupAdapter);
            list.setFocusableInTouchMode(true);
            list.setOnItemClickListener(new PopupItemClickListener(this, window));

            window.getContentView().setOnKeyListener(new PopupKeyListener(this, window));

            // Actual show
            window.showAsDropDown(owner.shortCutButton, 10, 10);
            if(owner.popupListener != null) {
                owner.popupListener.onPopupShown2(window);
            }
        }
    }
}
