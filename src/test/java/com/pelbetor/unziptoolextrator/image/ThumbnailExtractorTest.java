package com.pelbetor.unziptoolextrator.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.dorvira.example.image.LoadCallback;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailExtractorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void thumbnailOfImageInsideZipHasAskedSize() throws Exception {
        File png = tmp.newFile("photo.png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        File zip = new File(tmp.getRoot(), "pics.zip");
        try (ZipFile file = new ZipFile(zip)) {
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip("album/photo.png");
            file.addFile(png, parameters);
        }
        // The entry as the explorer lists it once the archive is open.
        String encoding = ExplorerArchive.defaultEncoding();
        ExplorerArchive archive = new ExplorerArchive();
        archive.configure(null);
        archive.openWithEncoding(zip.getPath(), encoding);
        FileInfo entry = archive.getFileInfo2(0, encoding);
        archive.close2();

        ThumbnailExtractor extractor = ThumbnailExtractor.getInstance();
        extractor.setCurrentFile(entry);
        Bitmap first = thumbnail(extractor, entry);
        assertNotNull(first);
        assertEquals(100, first.getWidth());
        assertEquals(50, first.getHeight());
        // Asked again, the thumbnail comes from the cache.
        assertNotNull(thumbnail(extractor, entry));
        // The task's end arrives through the main looper: let it, or the lost end blocks later tasks.
        extractor.cancel();
        long end = System.currentTimeMillis() + 5000;
        while (extractor.getTask() != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static Bitmap thumbnail(ThumbnailExtractor extractor, FileInfo entry) throws InterruptedException {
        Bitmap[] loaded = new Bitmap[1];
        boolean[] done = new boolean[1];
        extractor.enqueue(new ResizedExtractRequest(entry.getIndex(), entry.getTag(), 100, 50, new LoadCallback() {
            @Override public void onLoaded(Bitmap bitmap) { loaded[0] = bitmap; done[0] = true; }
            @Override public void onLoadStart() { }
            @Override public void onProgress(long loadedSize) { }
        }));
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return loaded[0];
    }
}
