/*
 * Adds up file sizes under a list of paths as a background task. computeSize adds each plain
 * file's length directly and walks directories recursively through sumFileSizes. Both add into the
 * totalSize field, and the total returns to BaseTask through onResult or onCancelResult.
 */
package com.dorvira.example.search;

import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.task.BaseTask;
import com.dorvira.lib.baseexplorer.c.ActionHandler;

import java.io.File;

class FolderSizeTask extends BaseTask {
    final FilePresenter owner;
    /**
     * Shared by computeSize and the recursion; it starts at 0 and is never reset, so a second run
     * on the same instance would add to the first total.
     */
    long totalSize = 0;

    @Override
    protected Object doInBackground(Object[] arrayOfParams) {
        return computeSize((String[]) arrayOfParams);
    }

    @Override
    public void onCancelled(Object paramObject) {
        onCancelResult((Long) paramObject);
    }

    @Override
    protected void onPostExecute(Object paramObject) {
        onResult((Long) paramObject);
    }

    public FolderSizeTask(FilePresenter paramPresenter, long paramLong, ProgressListener paramProgressListener, ActionHandler paramSortListener) {
        super(paramLong, paramProgressListener, paramSortListener);
        this.owner = paramPresenter;
    }

    /**
     * Directories contribute only through their entries; each non-directory adds its length. A
     * missing directory, or one whose listFiles returns null, adds 0.
     */
    private void sumFileSizes(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if(fileList[i].isDirectory()){
                        sumFileSizes(fileList[i]);
                    } else {
                        totalSize += fileList[i].length();
                    }
                }
            }
        }
    }

    /**
     * Example: paths {"/d", "/f.txt"}, where /d holds files of 10 and 20 bytes and /f.txt has 5,
     * give 35. A missing path adds 0, since File.length returns 0 for it, and mode is still set to
     * 1.
     */
    protected Long computeSize(String... paths) {
        for (String path : paths) {
            File file = new File(path);
            if (file.isDirectory()) {
                sumFileSizes(file);
            } else {
                totalSize += file.length();
            }
        }
        mode = 1;
        return totalSize;
    }

    protected void onResult(Long paramLong) {
        super.onPostExecute(paramLong);
    }

    public void onCancelResult(Long paramLong) {
        super.onCancelled(paramLong);
    }
}
