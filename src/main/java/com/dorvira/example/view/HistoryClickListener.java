/*
 * Handles the navigation bar's history button by fetching the presenter's history list and passing
 * it to the history listener when one is registered.
 */
package com.dorvira.example.view;

import android.view.View;

import java.util.List;

class HistoryClickListener implements View.OnClickListener {
    final NavigationBarView owner;

    HistoryClickListener (NavigationBarView ownerView) {
        this.owner = ownerView;
    }

    @Override
    public void onClick(View v) {
        List list = owner.presenter.getHistory();
        if(owner.historyListener != null) {
            owner.historyListener.onHistoryClick(list);
        }
    }
}
