/*
 * Decodes one full image off the UI thread for requestImage. onLoadStart runs first, the decode
 * uses the loader's downsampling options, and the result, null on failure, goes to the callback on
 * the UI thread.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap>
{
    final ImageLoader loader;
    private String path;
    private long timestamp;
    private LoadCallback callback;
    
    public BitmapLoadTask(ImageLoader imageLoader, String path, long timestamp,
            LoadCallback callback)
    {
        super();
        loader = imageLoader;
        this.path = path;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        return decodeBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        deliverBitmap(result);
    }

    @Override
    protected void onPreExecute()
    {
        callback.onLoadStart();
    }

    protected Bitmap decodeBitmap(Void... params)
    {
        BitmapFactory.Options options = loader.buildDecodeOptions(path);

        // Both caching flags are false, so this result is not put in the full-image cache and a
        // later requestImage for the same file decodes again.
        return loader.decodeAndCache(path, timestamp, options, false, false);
    }

    protected void deliverBitmap(Bitmap result)
    {
        callback.onLoaded(result);
    }
}
