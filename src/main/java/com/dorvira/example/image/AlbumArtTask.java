/*
 * Loads album art for an audio item in the background as a thumbnail task. It asks the media
 * content resolver for the track's album id, then for that album's art file path. It reuses a
 * thumbnail already cached under the task's own path and timestamp, and otherwise decodes the art
 * file sampled to the requested size. The result is cached under that same key before the base
 * class hands it to the callback and clears the pending entry.
 */
package com.dorvira.example.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore.Audio;

import com.dorvira.example.data.NameSizeKey;

class AlbumArtTask extends ThumbnailTask
{
    /**
     * Same loader the base class holds; used here for the thumbnail cache and for decodeSampled.
     */
    final ImageLoader loader;
    private ContentResolver resolver;
    private long audioId;
    
    public AlbumArtTask(ImageLoader imageLoader, ContentResolver resolver, long audioId, String path, long modified,
            int width, int height, LoadCallback callback)
    {
        super(imageLoader, path, modified, width, height, callback);
        loader = imageLoader;
        this.resolver = resolver;
        this.audioId = audioId;
    }
    
    /**
     * Returns the ALBUM_ID of the first row whose _ID equals audioId, read as a string, or null
     * when the cursor is null or has no rows; index 1 follows the projection order.
     */
    private String queryAlbumId()
    {
        String result = null;
        
        Cursor c = resolver.query(
                Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { Audio.Media._ID, Audio.Media.ALBUM_ID },
                Audio.Media._ID + " = ?",
                new String[] { String.valueOf(audioId) },
                null);
        
        if (c != null)
        {
            try
            {
                if (c.moveToNext())
                {
                    result = c.getString(1);
                }
            }
            finally
            {
                c.close();
            }
        }

        return result;
    }
    
    /**
     * Returns the ALBUM_ART column of the first album row with this id, or null when the cursor is
     * null, empty or the column holds null.
     */
    private String queryAlbumArtPath(String albumId)
    {
        String result = null;
        
        Cursor c = resolver.query(
                Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] { Audio.Albums._ID, Audio.Albums.ALBUM_ART },
                Audio.Albums._ID + " = ?",
                new String[] { albumId },
                null);
        
        if (c != null)
        {
            try
            {
                if (c.moveToNext())
                {
                    result = c.getString(1);
                }
            }
            finally
            {
                c.close();
            }
        }
        
        return result;
    }
    
    @Override
    protected Bitmap decodeInBackground(Void... params)
    {
        Bitmap b = null;
        String albumId = queryAlbumId();
        String path = null;
        if (albumId != null)
        {
            path = queryAlbumArtPath(albumId);
        }
        
        // Cancellation is checked only after both queries have run, just before the cache lookup
        // and decode.
        if ((path != null) && !isCancelled())
        {
            // The key is the task's path, not the art file path, so repeat requests for one track
            // hit the cache even though the pixels come from the art file.
            b = (Bitmap) loader.thumbCache.get(new NameSizeKey(getPath(), getModified()));
            if (b == null)
            {
                // Passing false keeps decodeSampled from caching; onBitmapReady stores the result
                // under the track key instead.
                b = loader.decodeSampled(path, getModified(), getWidth(), getHeight(), false);
            }
        }
        return b;
    }
    
    @Override
    protected void onBitmapReady(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            // Null results are not cached, so a track with no art is queried again on the next
            // request.
            loader.thumbCache.put(new NameSizeKey(getPath(), getModified()), bitmap);
        }
        
        super.onBitmapReady(bitmap);
    }
}
