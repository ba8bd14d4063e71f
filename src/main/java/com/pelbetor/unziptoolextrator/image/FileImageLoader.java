/*
 * Image downloader for Universal Image Loader that opens file-scheme URIs as streams with a 32 KB
 * buffer. Any failure, including a missing file, is rethrown unchanged through sneakyThrow because
 * this override declares no checked exceptions.
 */
package com.pelbetor.unziptoolextrator.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

@SuppressWarnings("WeakerAccess")
public class FileImageLoader extends BaseImageDownloader {

    public FileImageLoader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromFile(String imageUri, Object extra) {
        try {
            String filePath = Scheme.FILE.crop(imageUri);
            return new BufferedInputStream(new FileInputStream(filePath), 32 * 1024);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Type erasure makes this cast a no-op, so the original Throwable propagates; the
        // RuntimeException return type only lets callers write throw.
        throw (T) t;
    }
}
