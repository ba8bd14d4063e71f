/*
 * Lists one directory's direct children as a background task, applying the presenter's view filter
 * and hidden-files setting. For each child directory it also stores a count of that directory's
 * own visible entries. listChildren builds a separate FileItem tree. onResult then copies those
 * children into the presenter's cached item for the path, makes it currentFolder, and passes the
 * node on to BaseTask.onPostExecute.
 */
package com.dorvira.example.search;

import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.task.BaseTask;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;

import java.io.File;

class ListChildrenTask extends BaseTask {
    final FilePresenter owner;

    @Override
    protected Object doInBackground(Object[] arrayOfParams) {
        return listChildren((String[]) arrayOfParams);
    }

    @Override
    protected void onPostExecute(Object paramObject) {
        onResult((Node) paramObject);
    }

    public ListChildrenTask(FilePresenter paramPresenter, long paramLong, ProgressListener paramProgressListener, ActionHandler paramSortListener) {
        super(paramLong, paramProgressListener, paramSortListener);
        this.owner = paramPresenter;
    }

    protected Node listChildren(String... paramArrayOfStrings) {
        FileItem node;
        File directory = new File(paramArrayOfStrings[0]);
        // A missing directory sets the result code and returns null, and mode stays unset, so
        // onResult leaves currentFolder alone.
        if (directory.exists()) {
            node = owner.newFileItem(directory);
        } else {
            result = 100664320;
            return null;
        }

        File[] children = directory.listFiles();
        // listFiles returns null for a plain file or an unreadable directory; the node then comes
        // back with no children, and mode is still 1.
        if (children != null) {
            node.setShowHidden(owner.showHidden);
            for (int i = 0; i < children.length; i++) {
                File child = children[i];
                boolean valid = true;

                // In order: FOLDER drops non-directories; when showHidden is false, hidden entries
                // are dropped; FOLDER_AND_ARCHIVE drops files whose name is not an archive.
                if (owner.viewFilter == ItemFilter.FOLDER && !child.isDirectory()) {
                    valid = false;
                } else if (!owner.showHidden && owner.showHidden != child.isHidden()){
                   valid = false;
                }else if (owner.viewFilter == ItemFilter.FOLDER_AND_ARCHIVE && !child.isDirectory() && !FormatUtil.isArchiveFile(child.getName())){
                   valid = false;
               }
                if (valid) {
                    FileItem childNode = owner.newFileItem(child);
                    node.addChild(childNode);
                    if (child.isDirectory()) {
                        File[] subChildren = child.listFiles();
                        if (subChildren != null) {
                            int count = 0;
                            for (int j = 0; j < subChildren.length; j++) {
                                File subChild = subChildren[j];
                                boolean validSubChild = true;

                                // The sub-count applies only the FOLDER and hidden rules, not the
                                // archive rule, so under FOLDER_AND_ARCHIVE a folder holding one
                                // archive and two text files gets count 3.
                                if (owner.viewFilter == ItemFilter.FOLDER
                                        && !subChild.isDirectory()) {
                                    validSubChild = false;
                                } else if (!owner.showHidden && owner.showHidden != subChild.isHidden()) {
                                    validSubChild = false;
                                }

                                if (validSubChild) {
                                    count++;
                                }
                            }

                            childNode.setFolderCount(count);
                        }
                    }
                }
            }
        }

        mode = 1;
        return node;
    }


    protected void onResult(Node node) {
        // Only a completed listing (mode 1) is applied. The cached item is emptied and then given
        // the new children.
        if (mode == 1) {
            FileItem currentFolder = owner.resolveItem(node.getPath(), false);
            if (currentFolder != null) {
                currentFolder.clearChildren();

                if (owner.currentFolder != null) {
                    // The lock is taken on the previous currentFolder, the same object getRootItem
                    // locks, before the field is replaced.
                    synchronized (owner.currentFolder) {
                        owner.currentFolder = currentFolder;
                        owner.currentFolder.setModified(node.getDate());
                        owner.currentFolder.assignChildrenFrom((FileItem) node);
                    }
                } else {
                    owner.currentFolder = currentFolder;
                    owner.currentFolder.setModified(node.getDate());
                    owner.currentFolder.assignChildrenFrom((FileItem) node);
                }
            }
        }

        super.onPostExecute(node);
    }
}
