/*
 * Callback that receives the FileItem a user picked.
 */
package com.pelbetor.unziptoolextrator.actions;

import com.dorvira.example.data.FileItem;

public interface FileItemChooser
{
	void onFileItemChosen(FileItem item);
}
