/*
 * Process-wide image decoder with two memory caches, one for full images and one for thumbnails,
 * each keyed by file path plus modification time. Synchronous getters and asynchronous request
 * methods first check the matching cache and otherwise decode through decodeAndCache, which
 * applies the EXIF rotation and optionally stores the result. Full images are downsampled only
 * after setTargetSize has set a target, while thumbnails are sampled to the size passed in.
 * Thumbnail and album-art tasks are tracked by path in pendingTasks so they can be cancelled
 * singly or all at once.
 */
package com.dorvira.example.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.data.NameSizeKey;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class ImageLoader
{
    private static ImageLoader instance;

    /**
     * Full-size images; only getImage adds to it.
     */
    private BitmapLruCache bitmapCache;
    BitmapLruCache thumbCache;
    /**
     * Maps a path to the latest thumbnail task started for it; a later request for the same path
     * replaces the entry.
     */
    Hashtable pendingTasks;

    /**
     * Target size for full images; -1 until setTargetSize is called, which turns off downsampling
     * in buildDecodeOptions.
     */
    private int mW;
    private int mH;

    /**
     * Returns the larger of the truncated height and width ratios, or 1 when the source already
     * fits. Example: 4000x3000 into 1000x1000 gives ratios 3 and 4, so 4; 1500x800 into 1000x1000
     * exceeds only on width and gives ratios 0 and 1, so 1.
     */
    public static int computeSampleSize(int srcWidth, int srcHeight, int newWidth, int newHeight)
    {
        int scale = 1;
        if ((srcHeight > newHeight) || (srcWidth > newWidth))
        {
            scale = (int)((float)srcHeight / newHeight);
            int widthScale = (int)((float)srcWidth / newWidth);
            scale = (scale <= widthScale) ? widthScale : scale;
        }
        return scale;
    }

    /**
     * Writes the bitmap as JPEG at quality 100, creating missing parent directories first; returns
     * true only when the write and close finish, and any exception gives false.
     */
    public static boolean saveBitmap(String path, Bitmap scaledBitmap)
    {
        boolean result = false;

        String dir = FormatUtil.getParentPath(path, File.separatorChar);

        if (FileUtil.fileExists(dir) || new File(dir).mkdirs())
        {
            try
            {
                FileOutputStream fos = new FileOutputStream(path);
                try
                {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                finally
                {
                    // Closing in finally releases the file even when compress throws.
                    fos.close();
                }

                result = true;
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }

    /**
     * Reads the dimensions without decoding pixels and swaps width and height when EXIF says 90 or
     * 270 degrees, so the point holds the upright size; an unreadable EXIF block leaves the stored
     * orientation.
     */
    public static Point readImageBounds(String path)
    {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);

        Point bounds = new Point(bitmapOptions.outWidth, bitmapOptions.outHeight);
        try
        {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL))
            {

                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bounds.x = bitmapOptions.outHeight;
                    bounds.y = bitmapOptions.outWidth;
                    break;
            }
        }
        catch (IOException e)
        {
        }

        return bounds;
    }
    
    /**
     * Static decode path that checks the file exists, samples it to fit width and height, and
     * rotates it per EXIF. Returns null for a null or missing path, zero bounds, a decode error
     * including OutOfMemoryError, which is an Error and not an Exception, or a failed rotation.
     */
    public static Bitmap decodeScaledFile(String path, int width, int height)
    {
        Bitmap bitmap = null;
        if ((path != null) && FileUtil.fileExists(path))
        {
            Point bounds = readImageBounds(path);
            if ((bounds != null) && (bounds.x != 0) && (bounds.y != 0))
            {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = false;
                
                bitmapOptions.inSampleSize = computeSampleSize(bounds.x, bounds.y, width, height);
                
                try
                {
                    // A sample size of 1 decodes at full size, so the options are left out.
                    if (bitmapOptions.inSampleSize == 1)
                    {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                    else
                    {
                        bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
                    }
                }
                catch (java.lang.Error e)
                {
                    Logger.d("error", e.toString());

                    return null;
                }
                catch (Exception e)
                {
                    Logger.d("error", e.toString());

                    return null;
                }
                
                int degree = 0;
                try
                {
                    ExifInterface exif = new ExifInterface(path);
                    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
                    {

                        // Unlike readImageBounds, 180 degrees is handled here because it changes
                        // the pixels though not the dimensions.
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                    }
                }
                catch (IOException e)
                {
                    Logger.d("error", e.toString());
                }
                
                if ((degree > 0) && (bitmap != null))
                {
                    Matrix m = new Matrix();
                    m.preRotate(degree);
                    Bitmap rotateBitmap = null;
                    try
                    {
                        rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    }
                    catch (java.lang.Error e)
                    {
                        Logger.d("error", e.toString());

                        bitmap = null;
                    }
                    catch (Exception e)
                    {
                        Logger.d("error", e.toString());

                        bitmap = null;
                    }

                    // The original is recycled only once the rotated copy exists; on a rotation
                    // failure bitmap is already null and is returned as such.
                    if (rotateBitmap != null)
                    {
                        bitmap.recycle();
                        bitmap = rotateBitmap;
                    }
                }
            }
        }
        
        return bitmap;
    }

    /**
     * Affects only later calls to buildDecodeOptions; bitmaps already cached keep their size.
     */
    public void setTargetSize(int width, int height)
    {
        mW = width;
        mH = height;
    }

    public boolean isInThumbCache(String path, long modified)
    {
        return thumbCache.get(new NameSizeKey(path, modified)) != null;
    }

    public boolean isInBitmapCache(String path, long modified)
    {
        boolean cached = bitmapCache.get(new NameSizeKey(path, modified)) != null;
        if (cached)
            Logger.info("ImageExtractor", "cached image : " + path + modified);
        return cached;
    }
    
    /**
     * Created lazily on the first call; every caller shares the same caches and pending tasks.
     */
    public static ImageLoader getInstance()
    {
        if (instance == null)
        {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader()
    {
        // Each cache gets one sixteenth of the maximum heap, in bytes rounded down to a whole KB.
        // Example: a 256 MB heap is 262144 KB, a sixteenth is 16384 KB, so each cache is given 16
        // MB.
        int max = (int)(Runtime.getRuntime().maxMemory() / 1024);
        int avg = max / 16;

        bitmapCache = new BitmapLruCache(avg * 1024);
        thumbCache = new BitmapLruCache(avg * 1024);
        pendingTasks = new Hashtable();
        mW = -1;
        mH = -1;
    }

    /**
     * Central decoder used by every loading path: decodes with the options or plainly when they
     * are null, returns null on any decode error, rotates per EXIF, then stores the result in the
     * caches the flags select, keyed by path and modified.
     */
    Bitmap decodeAndCache(String path, long modified, BitmapFactory.Options bitmapOptions,
            boolean cacheBitmap, boolean cacheThumb)
    {
        Bitmap bitmap = null;
        try
        {
            if (bitmapOptions == null)
                bitmap = BitmapFactory.decodeFile(path);
            else
            {
                bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
            }
        }
        catch (java.lang.Error e)
        {
            Logger.d("error", e.toString());

            return null;
        }
        catch (Exception e)
        {
            Logger.d("error", e.toString());

            return null;
        }

        // The decoder returns null for unreadable or unsupported files; stopping here skips the
        // EXIF read and caching.
        if (bitmap == null)
            return null;

        int degree = 0;
        try
        {
            ExifInterface exif = new ExifInterface(path);

            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL))
            {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        catch (IOException e)
        {
        }

        // When EXIF cannot be read the degree stays 0 and the bitmap is kept as decoded.
        if (degree > 0)
        {
            Matrix m = new Matrix();
            m.preRotate(degree);
            Bitmap rotateBitmap = null;
            try
            {
                rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
            }
            catch (java.lang.Error e)
            {
                Logger.d("error", e.toString());

                // A failed rotation throws away the decode rather than returning a wrongly
                // oriented image.
                return null;
            }
            catch (Exception e)
            {
                Logger.d("error", e.toString());

                return null;
            }

            if (rotateBitmap != null)
            {
                bitmap.recycle();
                bitmap = rotateBitmap;
            }
        }

        // The limit is 8 * 1024 * 1024 * 1024 / 1024 = 8,388,608 bytes and the test is strict: a
        // 2048x1024 ARGB_8888 bitmap at 4 bytes per pixel is exactly 8,388,608 bytes and is not
        // cached. The thumbnail cache below has no such limit.
        if (cacheBitmap && (bitmap != null)
            && ((bitmap.getByteCount() < 8L * 1024 * 1024 * 1024 / 1024)))
        {
            bitmapCache.put(new NameSizeKey(path, modified), bitmap);
            Logger.info("ImageExtractor", "Cache - " + path + " ( " + bitmapCache.putCount() + ", "
                + bitmapCache.size() + " )");
        }

        if (cacheThumb && (bitmap != null))
        {
            thumbCache.put(new NameSizeKey(path, modified), bitmap);
            Logger.info("AsyncThumnailLoader", "Cache - " + path + " ( " + thumbCache.putCount()
                + ", " + thumbCache.size() + " )");
        }

        return bitmap;
    }

    /**
     * Same as decodeSampled but always stores the result in the thumbnail cache.
     */
    final Bitmap loadThumbnail(String path, long modified, int width, int height)
    {
        return decodeSampled(path, modified, width, height, true);
    }

    /**
     * Reads upright bounds, derives the sample size from them and decodes; zero bounds return null
     * without decoding. Album art passes false for cacheThumb because it caches under a different
     * key.
     */
    Bitmap decodeSampled(String path, long modified, int width, int height,
            boolean cacheThumb)
    {
        Bitmap bitmap = null;
        Point bounds = readImageBounds(path);
        if ((bounds != null) && (bounds.x != 0) && (bounds.y != 0))
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = computeSampleSize(bounds.x, bounds.y, width, height);
            bitmap = decodeAndCache(path, modified, options, false, cacheThumb);
        }
        return bitmap;
    }
    
    /**
     * Removing the entry before cancelling means the task's own identity check no longer matches,
     * so it cannot remove a newer task; an unknown path does nothing.
     */
    public void cancelTask(String path)
    {
        ThumbnailTask task = (ThumbnailTask)pendingTasks.remove(path);
        if (task != null)
        {
            task.cancel(true);
        }
    }
    
    public void cancelAll()
    {
        // Keys are copied first because cancelTask removes from this same Hashtable, and changing
        // it while iterating its key set would throw ConcurrentModificationException.
        Set set = pendingTasks.keySet();
        int size = set.size();
        ArrayList<String> keys = new ArrayList<String>(size);
        for(Object path : set)
        {
            keys.add((String) path);
        }
        
        for(String path : keys)
        {
            cancelTask(path);
        }
    }

    /**
     * Returns null unless a target is set, the bounds are non-zero and the sample size exceeds 1;
     * null makes decodeAndCache decode at full size. Example: target 1080x1920 and bounds
     * 4000x3000 give 3000/1920 = 1 and 4000/1080 = 3, so a sample size of 3.
     */
    final BitmapFactory.Options buildDecodeOptions(String path)
    {
        BitmapFactory.Options options = null;
        if ((mW != -1) && (mH != -1))
        {
            Point bounds = readImageBounds(path);
            if ((bounds != null) && (bounds.x != 0) && (bounds.y != 0))
            {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = computeSampleSize(bounds.x, bounds.y, mW, mH);
                opts.inPurgeable = true;

                if (opts.inSampleSize != 1)
                {
                    options = opts;
                }
            }
        }
        return options;
    }

    /**
     * Synchronous, on the caller's thread; the only path that fills the full-image cache.
     */
    public Bitmap getImage(String path, long modified)
    {
        Bitmap bitmap = (Bitmap) bitmapCache.get(new NameSizeKey(path, modified));
        if (bitmap == null)
        {
            BitmapFactory.Options options = buildDecodeOptions(path);
            bitmap = decodeAndCache(path, modified, options, true, false);
        }
        return bitmap;
    }

    /**
     * On a hit onLoaded is called at once on the caller's thread, without onLoadStart; on a miss a
     * BitmapLoadTask runs, and it is not put in pendingTasks, so cancelTask and cancelAll do not
     * reach it.
     */
    public void requestImage(String path, long modified, LoadCallback callback)
    {
        Bitmap bitmap = (Bitmap) bitmapCache.get(new NameSizeKey(path, modified));
        if (bitmap == null)
        {
            BitmapLoadTask task = new BitmapLoadTask(this, path, modified, callback);
            task.execute();
        }
        else
            callback.onLoaded(bitmap);
    }

    /**
     * Synchronous thumbnail load that caches its result in the thumbnail cache.
     */
    public Bitmap getThumbnail(String path, long modified, int width, int height)
    {
        Bitmap bitmap = (Bitmap) thumbCache.get(new NameSizeKey(path, modified));
        if (bitmap == null)
        {
            bitmap = loadThumbnail(path, modified, width, height);
        }
        return bitmap;
    }

    /**
     * True means the callback already got the bitmap synchronously; false means the caller still
     * has to request it.
     */
    public boolean fetchCachedThumbnail(String path, long modified, LoadCallback callback)
    {
        Bitmap bitmap = (Bitmap) thumbCache.get(new NameSizeKey(path, modified));
        if (bitmap != null)
        {
            callback.onLoaded(bitmap);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * On a miss the new task is registered under the path, replacing any earlier task for it
     * without cancelling it; the earlier one's identity check then leaves the new entry alone.
     */
    public void requestThumbnail(String path, long modified, int width, int height,
            LoadCallback callback)
    {
        Bitmap bitmap = (Bitmap) thumbCache.get(new NameSizeKey(path, modified));
        if (bitmap == null)
        {
            bitmap = (Bitmap) thumbCache.get(new NameSizeKey(path, modified));
            ThumbnailTask task = new ThumbnailTask(this, path, modified, width, height, callback);
            pendingTasks.put(path, task);
            task.execute();
        }
        else
            callback.onLoaded(bitmap);
    }

    /**
     * Always starts a task with no cache check here; the album-art task checks the thumbnail cache
     * itself in the background, and path serves as both the cache key and the pending key.
     */
    public void requestAlbumArt(ContentResolver resolver, long audioId, String path, long modified,
            int width, int height, LoadCallback callback)
    {
        ThumbnailTask task = new AlbumArtTask(this, resolver, audioId, path, modified, width,
            height, callback);
        pendingTasks.put(path, task);
        task.execute();
    }
}
