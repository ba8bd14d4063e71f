/*
 * Maps explorer action callbacks onto a progress bar's visibility. onStart shows the bar, while
 * onSelect, onRename and onDelete hide it; the last two go through hideProgress and
 * onProgressDone, which ignore their argument.
 */
package com.pelbetor.unziptoolextrator.listener;

import android.view.View;
import android.widget.ProgressBar;

import com.dorvira.lib.baseexplorer.c.ActionHandler;

public class ProgressVisibilityListener implements ActionHandler {
    private ProgressBar progressBar;

    @Override
    public void onOpen(Object info) {

    }

    public ProgressVisibilityListener(ProgressBar bar) {
        progressBar = bar;
    }

    public void hideProgress(Long i)
  {
      progressBar.setVisibility(View.GONE);
  }

    @Override
    public void onRename(Object info) {
        // The cast requires info to be a Long or null; any other type throws ClassCastException,
        // and onDelete behaves the same way.
        hideProgress((Long) info);
    }

    @Override
    public void onStart() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelect(int id) {
        progressBar.setVisibility(View.GONE);
    }

    public void onProgressDone(Long i) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDelete(Object info) {
        onProgressDone((Long) info);
    }
}
