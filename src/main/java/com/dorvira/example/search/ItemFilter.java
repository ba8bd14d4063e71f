/*
 * The kinds of items a view can list; FileBrowserPresenter.reset selects ALL.
 */
package com.dorvira.example.search;

public enum ItemFilter {
	ALL,
	FOLDER,
	FOLDER_AND_ARCHIVE,
}
