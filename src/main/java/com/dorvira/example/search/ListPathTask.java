/*
 * Walks an absolute path down from the presenter's root item to its last component, filling in the
 * children of each node on the way that is still marked selected. walkPath splits the path on the
 * separator, steps through owner.findChildByName at each level and calls fillChildren where it is
 * needed. onResult then makes the cached item for the node reached the currentFolder. mode ends as
 * 1 when the walk completes, 2 when it stops on cancellation, and unset when a component is
 * missing or a directory cannot be read.
 */
package com.dorvira.example.search;

import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.task.BaseTask;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;

import java.io.File;
import java.util.StringTokenizer;

class ListPathTask extends BaseTask {
    final FilePresenter owner;

    @Override
    protected Object doInBackground(Object[] arrayOfParams) {
        return walkPath((String[]) arrayOfParams);
    }

    @Override
    protected void onPostExecute(Object paramObject) {
        onResult((Node) paramObject);
    }

    public ListPathTask(FilePresenter paramPresenter, long paramLong, ProgressListener paramProgressListener, ActionHandler paramSortListener) {
        super(paramLong, paramProgressListener, paramSortListener);
        owner = paramPresenter;
    }

    /**
     * Adds entries of paramFile to paramNode without duplicating ones it already has. The old
     * children are copied into a temporary holder first, and any file whose absolute path is
     * already there is skipped. Returns false, changing nothing, when listFiles returns null.
     */
    protected boolean fillChildren(File paramFile, FileItem paramNode) {
        boolean folderExists = false;
        File[] contents = paramFile.listFiles();

        if (contents != null) {
            FileItem oldNode = new FileItem(paramNode.getPath(), 0, 0, true, false);
            oldNode.assignChildrenFrom(paramNode);

            // All changes happen inside the node's lock, the same kind of lock the presenter takes
            // on currentFolder.
            synchronized (paramNode) {
                paramNode.setShowHidden(owner.showHidden);
                paramNode.recountFolders();

                for (int i = 0; i < contents.length; i++)
                {
                    File child = contents[i];
                    boolean valid = true;

                    // Unlike ListChildrenTask, FOLDER_AND_ARCHIVE here keeps files by
                    // isExtractableFile; as there, hidden entries are dropped when showHidden is
                    // false.
                    if (owner.viewFilter == ItemFilter.FOLDER && !child.isDirectory()) {
                        valid = false;
                    } else {
                        for (Object existing : oldNode.getChildren()) {
                            if (((FileItem) existing).getPath().compareTo(child.getAbsolutePath()) == 0) {
                                valid = false;
                                break;
                            }
                        }
                        if (valid) {
                            if (owner.showHidden || owner.showHidden == child.isHidden()) {
                                if(owner.viewFilter == ItemFilter.FOLDER_AND_ARCHIVE){
                                    if( child.isDirectory() || FormatUtil.isExtractableFile(child.getName()) ){

                                        paramNode.addChild(owner.newFileItem(child));
                                    }
                                } else {

                                    paramNode.addChild(owner.newFileItem(child));
                                }
                            }
                        }
                    }
                }

                // A node other than the root also gets a parent entry built from its own path.
                if (!paramNode.isRoot()) {
                    paramNode.addParentEntry(paramNode.getPath());
                }

                // Clearing selected marks the node as filled, so later walks skip fillChildren for
                // it and isInvalidItem no longer flags it for that reason.
                paramNode.setSelected(false);
                folderExists = true;
            }
        }
        return folderExists;
    }

    protected Node walkPath(String... arrayOfStrings) {
        // Example: "/sdcard/Download" gives the tokens "sdcard" and "Download", and pathBuf grows
        // "/" to "/sdcard" to "/sdcard/Download". The separator is left out only while the current
        // node's path is "/".
        String walkPath = arrayOfStrings[0];
        FileItem currentNode = null;
        StringTokenizer tokens = new StringTokenizer(walkPath, File.separator);
        StringBuilder pathBuf = new StringBuilder(File.separator);

        File root = new File(pathBuf.toString());
        // The walk always starts from owner.rootItem, which must not be null, whatever
        // currentFolder is.
        currentNode = owner.rootItem;

        if (currentNode.isSelected() && !fillChildren(root, currentNode)) {
            return null;
        }

        if (isCancelled()) {
            mode = 2;
            return currentNode;
        }

        while (tokens.hasMoreElements()) {
            String token = (String) tokens.nextElement();
            if (currentNode.getPath().compareTo(new String(File.separator)) == 0) {
                pathBuf.append(token);
            } else {
                pathBuf.append(File.separator + token);
            }

            currentNode = owner.findChildByName(currentNode, token);

            // A component with no matching child ends the walk with null and leaves mode unset.
            if (currentNode == null) {
                return null;
            }

            // Cancellation is checked after each step, so a cancelled walk returns the node
            // reached so far, with mode 2.
            if (isCancelled()) {
                mode = 2;
                return currentNode;
            }

            if (currentNode.isSelected() && !fillChildren(new File(pathBuf.toString()), currentNode)) {
                return null;
            }
        }

        if (currentNode != null) {
            mode = 1;
        }

        return currentNode;
    }


    protected void onResult(Node node) {
        // Only a full walk changes currentFolder; a cancelled walk still passes its partial node
        // to the base callback.
        if (mode == 1) {
            FileItem currentFolder = owner.resolveItem(node.getPath(), false);
            if (currentFolder != null) {
                owner.currentFolder = currentFolder;
            }
        }

        super.onPostExecute(node);
    }
}
