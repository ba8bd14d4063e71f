/*
 * Counts total bytes, folders and files under selected items on a background thread for
 * FilePropertyDialog. Archive items and items inside archives are walked through their FileItem
 * children, and other items through java.io.File listings. Both walks recurse into the same three
 * counters. Counts reach the dialog's updateSizeInfo at most about every 300 ms and once more at
 * the end, and cancelling ends with the dialog dismissed.
 */
package com.dorvira.example.dialog;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.dorvira.example.data.FileItem;

import java.io.File;

class CalcSizeTask extends AsyncTask<FileItem, Long, Boolean> {
    final FilePropertyDialog dialog;
    /**
     * When false, hidden disk entries and everything below them are skipped; archive entries are
     * not filtered.
     */
    private boolean includeHidden;
    private long totalSize;
    private long dirCount;
    private long fileCount;
    /**
     * Zero until the first report, so the first visit always reports.
     */
    private long lastPublishTime;

    public CalcSizeTask(FilePropertyDialog dialog, boolean includeHidden) {
        super();
        this.dialog = dialog;
        this.includeHidden = includeHidden;
    }

    private void accumulateItem(FileItem item) {
        if (isCancelled()) {
            return;
        }
        // With a first report at 1000 ms, a visit at 1200 ms is skipped and one at 1301 ms reports
        // again. Values are sent before this item is added.
        long now = SystemClock.elapsedRealtime();
        if ((this.lastPublishTime == 0L) || ((now - this.lastPublishTime) > 300L)) {
            this.lastPublishTime = now;
            publishProgress(this.totalSize, this.dirCount, this.fileCount);
        }

        if (item.isFolder()) {
            this.dirCount += 1L;
            int size = item.getChildCount();
            for (int loop = 0; loop < size; loop++) {
                accumulateItem((FileItem) item.getChild(loop));
            }
        } else {
            this.totalSize += item.getSize();
            this.fileCount += 1L;
        }
    }

    private void accumulateFile(File file) {
        if (isCancelled()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if ((this.lastPublishTime == 0L) || ((now - this.lastPublishTime) > 300L)) {
            this.lastPublishTime = now;
            publishProgress(this.totalSize, this.dirCount, this.fileCount);
        }

        // A missing path also lands in the file branch, adding File.length()'s 0 bytes and one
        // file.
        if (file.exists() && file.isDirectory()) {
            this.dirCount += 1L;
            File[] files = file.listFiles();
            if (files != null) {
                for (int loop = 0; loop < files.length; loop++) {
                    // With includeHidden false this admits only entries whose isHidden() is false.
                    if ((this.includeHidden) || (this.includeHidden == files[loop].isHidden())) {
                        accumulateFile(files[loop]);
                    }
                }
            }
        } else {
            this.totalSize += file.length();
            this.fileCount += 1L;
        }
    }

    @Override
    protected void onPreExecute() {
        this.dialog.updateSizeInfo(0L, 0L, 0L);
    }

    @Override
    protected Boolean doInBackground(FileItem... items) {
        // Several items: each selected folder counts itself in dirCount as well as its contents.
        if (items.length != 1) {
            for (FileItem item : items) {
                if (isCancelled()) {
                    return null;
                }

                if ((item.isArchive()) || (item.isInArchive())) {
                    accumulateItem(item);
                } else {
                    File file = new File(item.getPath());
                    if ((this.includeHidden) || (this.includeHidden == file.isHidden()))
                        accumulateFile(file);
                }
            }
        } else {
            // One item: only its contents are counted, so the folder itself is not in dirCount.
            FileItem item = items[0];
            if ((item.isArchive()) || (item.isInArchive())) {
                int size = item.getChildCount();
                for (int loop = 0; loop < size; loop++)
                    accumulateItem((FileItem) item.getChild(loop));
            } else {
                File file = new File(item.getPath());
                if ((file.exists()) && (file.isDirectory())) {
                    File[] files = file.listFiles();
                    if (files == null) {
                        // An unlistable directory returns before any report, leaving the zeros
                        // from onPreExecute on screen.
                        return null;
                    }
                    for (int loop2 = 0; loop2 < files.length; loop2++)
                        if ((this.includeHidden) || (this.includeHidden == files[loop2].isHidden()))
                            accumulateFile(files[loop2]);
                }
            }
        }
        // Final report with complete totals, since throttled reports may have skipped the last
        // visits.
        publishProgress(this.totalSize, this.dirCount, this.fileCount);
        return null;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        super.onProgressUpdate(progress);
        if (!isCancelled())
            this.dialog.updateSizeInfo(progress[0], progress[1], progress[2]);
    }

    @Override
    public void onCancelled(Boolean result) {
        super.onCancelled(result);
        // Runs after a cancel from the dialog's back action or its OK button, so both paths end
        // with the dialog closed.
        this.dialog.dismiss();
    }
}
