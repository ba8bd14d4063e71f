package com.dorvira.example.view;

import java.util.List;

/**
 * Receives the list from the presenter's getHistory unchanged.
 */
public interface OnHistoryClickListener {

    /**
     * The callback fires when the history button of the navigation bar is
     * clicked on, with the current history list.
     */
    public void onHistoryClick(List historyList);
}
