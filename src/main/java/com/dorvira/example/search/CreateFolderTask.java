/*
 * Checks a single path as a background task. It returns a FileItem for the path when
 * owner.isArchiveName accepts it; otherwise it returns null and sets a numeric result code for the
 * two storage cases that FileUtils reports. The Node result reaches BaseTask through onResult or
 * onCancelResult.
 */
package com.dorvira.example.search;

import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.task.BaseTask;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;

import java.io.File;

class CreateFolderTask extends BaseTask {
    final FilePresenter owner;

    @Override
    protected Object doInBackground(Object[] arrayOfParams) {
        return createFolder((String[]) arrayOfParams);
    }

    @Override
    public void onCancelled(Object paramObject) {
        onCancelResult((Node) paramObject);
    }

    @Override
    protected void onPostExecute(Object paramObject) {
        onResult((Node) paramObject);
    }

    public CreateFolderTask(FilePresenter paramPresenter, long paramLong, ProgressListener paramProgressListener, ActionHandler paramSortListener) {
        super(paramLong, paramProgressListener, paramSortListener);
        owner = paramPresenter;
    }

    /**
     * Only names[0] is read; the presenter passes the path after FormatUtil.appendSeparator.
     */
    protected Node createFolder(String... names) {
        String path = names[0];
        FileItem node = null;
        // mode is set to 1 only on this branch, so the other branches leave mode as it was.
        if (owner.isArchiveName(path)) {
            File file = new File(path);
            node = owner.newFileItem(file);
            mode = 1;
        } else if (FileUtils.isWritableOnLegacyExtSd(path)) {
            node = null;
            result = 100664064;
        } else if (FileUtils.canWriteViaSaf(path)) {
            node = null;
            result = 100665088;
        }

        return node;
    }


    /**
     * onPostExecute and onCancelled dispatch to these typed overloads, which forward to BaseTask's
     * Object versions.
     */
    protected void onResult(Node node) {
        super.onPostExecute(node);
    }

    public void onCancelResult(Node node) {
        super.onCancelled(node);
    }
}
