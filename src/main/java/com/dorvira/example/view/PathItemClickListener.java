/*
 * Navigates the bar to the presenter's entry name at the clicked position, asking for the step to
 * be added to history.
 */
package com.dorvira.example.view;

import android.view.View;

import com.dorvira.lib.baseexplorer.view.OnItemClickListener;

class PathItemClickListener implements OnItemClickListener {
    final NavigationBarView owner;

    PathItemClickListener (NavigationBarView ownerView) {
        this.owner = ownerView;
    }

    @Override
    public void onItemClick(View arg0, int position) {
        String path = owner.presenter.getNameAt(position);
        owner.navigateTo(path, true);
    }
}
