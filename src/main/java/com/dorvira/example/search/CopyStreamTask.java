/*
 * Copies one InputStream into a file as a background task and yields 1 on success, or 0 for a null
 * stream or any exception. The presenter supplies the target path at construction. copyStream
 * swaps that path for a unique name before opening the output. The Long result then reaches the
 * BaseTask2 callbacks through onPostExecute or onCancelled.
 */
package com.dorvira.example.search;

import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.task.BaseTask2;
import com.dorvira.example.util.FileUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;

import java.io.FileOutputStream;
import java.io.InputStream;

class CopyStreamTask extends BaseTask2 {
    private String targetPath;

    @Override
    protected Object doInBackground(Object[] arrayOfParams) {
        // The varargs array is cast to InputStream[], so the caller must execute the task with an
        // InputStream array; only element 0 is read.
        return copyStream((InputStream[]) arrayOfParams);
    }

    @Override
    public void onCancelled(Object paramObject) {
        finishCancelled((Long) paramObject);
    }

    @Override
    protected void onPostExecute(Object paramObject) {
        onResult((Long) paramObject);
    }

    public CopyStreamTask(FilePresenter paramPresenter, long paramLong, ProgressListener paramProgressListener, ExtendedActionHandler paramSortListener, String path) {
        super(paramLong, paramProgressListener, paramSortListener);
        this.owner = paramPresenter;
        targetPath = path;
    }

    final FilePresenter owner;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Long copyStream(InputStream... arrayOfParams) {
        InputStream paramArrayOfStrings = arrayOfParams[0];
        if (paramArrayOfStrings == null) {
            return 0L;
        }
        // The field keeps the name returned by getUniqueName, and that is the path actually opened
        // for writing.
        targetPath = FileUtil.getUniqueName(targetPath);
        // Both streams are try-with-resources, so the input and output are closed on success and
        // on any exception alike.
        try (InputStream inputStream = paramArrayOfStrings;
             FileOutputStream outputStreamWriter = new FileOutputStream(targetPath)) {
            // A 100 KB buffer; the loop ends when read returns -1 at end of stream.
            byte buf[] = new byte[1024 * 100];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStreamWriter.write(buf, 0, len);
            }
            return 1L;
        } catch (Exception e) {
            return 0L;
        }
    }

    @Override
    protected void onResult(Long paramLong) {
        super.onResult(paramLong);
    }

    @Override
    public void finishCancelled(Long paramLong) {
        super.finishCancelled(paramLong);
    }


}
