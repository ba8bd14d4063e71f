package com.pelbetor.unziptoolextrator.actions;

import com.dorvira.example.search.FileBrowserPresenter;
import com.dorvira.example.search.NaviManager;

/**
 * Hands over a file browser presenter for a category pick and a navigator for a history pick.
 */
public interface ResultListener {
	public void onCategorySelected(FileBrowserPresenter fileBrowser);
	public void onHistorySelected(NaviManager navi);
}
