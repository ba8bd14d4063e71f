/*
 * Searches one folder of an open archive in the background for entries whose names contain a
 * query, ignoring case. doInBackground looks the folder up through the presenter and walks its
 * subtree recursively. Matches are gathered under a new FileInfo, and mode is set to 1 for a
 * finished walk or 2 on cancel. onPostExecute then appends the matches to the presenter's
 * currentItem only when mode is 1.
 */
package com.pelbetor.unziptoolextrator.presenter;

import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.task.BaseTask;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;

class SearchInArchiveTask extends BaseTask {

    final ArchivePresenter archiveSession;
    private String lowerQuery;
    private String query;

    @Override
    protected Object doInBackground(Object[] objArr) {
        return searchArchive((String[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        applyResults((Node) obj);
    }

    public SearchInArchiveTask(ArchivePresenter archiveSession, long handle, ProgressListener progressListener, ActionHandler actionHandler, String queryArg) {
        super(handle, progressListener, actionHandler);
        this.archiveSession = archiveSession;
        this.query = queryArg;
        // Lowered once so each child needs only its own name lowered: query Rep matches
        // Report.PDF.
        this.lowerQuery = this.query.toLowerCase();
    }

    /**
     * Returns 2 when cancelled, 1 after scanning every child and 0 for a null item; a matching
     * folder is both added and searched.
     */
    private int searchItem(FileItem item, FileInfo result) {
        int findResult = 0;
        if (isCancelled()) {
            findResult = 2;
        } else if (item != null) {
            for (int i = 0; i < item.getChildCount(); i++) {
                if (isCancelled()) {
                    return 2;
                }
                FileItem child = (FileItem) item.getChild(i);
                // Upper-folder entries are neither matched nor entered.
                if (!child.isUpperFolder()) {
                    if (child.getName().toLowerCase().indexOf(this.lowerQuery) != -1) {
                        Logger.log("SearchInArchiveAsyncTask", "finded path (" + this.query + " ) : " + child.getPath());
                        result.getChildren().add(child);
                    }
                    if (child.isFolder()) {
                        searchItem(child, result);
                    }
                }
            }
            return 1;
        }
        return findResult;
    }

    /**
     * The folder path is the first argument; an unknown path returns null and leaves mode
     * unchanged.
     */
    protected Node searchArchive(String... strArr) {
        String path = strArr[0];
        FileInfo fileInfo = null;
        FileItem openItem = this.archiveSession.getItemByPath(path);
        if (openItem != null) {
            fileInfo = new FileInfo((FileInfo) openItem, false);
            this.mode = searchItem(openItem, fileInfo);
        }
        return fileInfo;
    }

    protected void applyResults(Node node) {
        // Matches are copied into the search root only after a complete walk, with it locked while
        // children are added. They keep their parents in the archive tree.
        if (this.mode == 1) {
            synchronized (this.archiveSession.currentItem) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    this.archiveSession.currentItem.getChildren().add(node.getChild(i));
                }
            }
        }
        super.onPostExecute(node);
    }
}
