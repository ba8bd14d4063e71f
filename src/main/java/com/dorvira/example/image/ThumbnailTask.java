/*
 * Background thumbnail load tied to the loader's pending table. doInBackground delegates to
 * decodeInBackground, which subclasses override; normal completion goes to onBitmapReady and
 * cancellation to onBitmapCancelled, both on the UI thread. Each hands the bitmap to the callback
 * and removes this task's entry from pendingTasks only if that entry still points to this task.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pelbetor.unziptoolextrator.file.Logger;

class ThumbnailTask extends AsyncTask<Void, Void, Bitmap>
{
    final ImageLoader loader;
    private String path;
    private long timestamp;
    private int width;
    private int height;
    private LoadCallback callback;

    public ThumbnailTask(ImageLoader imageLoader, String path, long timestamp, int width,
            int height, LoadCallback callback)
    {
        super();
        loader = imageLoader;
        this.path = path;
        this.timestamp = timestamp;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    public String getPath()
    {
        return path;
    }

    public long getModified()
    {
        return timestamp;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        return decodeInBackground(params);
    }

    /**
     * A task cancelled before it starts returns null without decoding.
     */
    protected Bitmap decodeInBackground(Void... params)
    {
        return !isCancelled() ? loader.loadThumbnail(path, timestamp, width, height) : null;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        onBitmapReady(result);
    }

    protected void onBitmapReady(Bitmap result)
    {
        callback.onLoaded(result);
        
        // pending tasks are keyed by path; drop the entry only if it still belongs to this task
        if (loader.pendingTasks.get(path) == this)
        {
            loader.pendingTasks.remove(path);
        }
    }

    /**
     * Once a task is cancelled AsyncTask calls this instead of onPostExecute, passing whatever the
     * background step returned.
     */
    @Override
    protected void onCancelled(Bitmap bitmap)
    {
        onBitmapCancelled(bitmap);
    }
    
    protected void onBitmapCancelled(Bitmap bitmap)
    {
        Logger.info("AsyncThumnailLoader", "Cancel - " + path);
        
        // A bitmap decoded before the cancel is still delivered; a null one delivers nothing and
        // leaves the table alone, and when cancelTask was used it has already removed the entry.
        if (bitmap != null)
        {
            callback.onLoaded(bitmap);
            
            if (loader.pendingTasks.get(path) == this)
            {
                loader.pendingTasks.remove(path);
            }
        }
    }
}
