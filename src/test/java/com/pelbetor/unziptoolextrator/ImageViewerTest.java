/*
 * Robolectric tests that drive the explorer (MainActivity) into the image viewer for images in a
 * plain folder, in a zip and in an encrypted zip, checking what the viewer shows, its gestures,
 * its save, export and delete buttons, and the explorer's thumbnail icons. Images are one-colour
 * PNGs written into a TemporaryFolder. openViewer taps a row, takes the activity the explorer
 * started for a result and builds it with Robolectric. leave hands the viewer's result back, and
 * only then does the explorer apply deletions. Gestures are synthesized MotionEvents timed from
 * the static touchTime, and animations advance through frames, which moves the Robolectric clock
 * 16 ms per step.
 */
package com.pelbetor.unziptoolextrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvira.example.data.AppPaths;
import com.dorvira.example.view.ThumnailSlider;
import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The image viewer opened from the explorer on images in a folder or in a zip, and the explorer's thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /**
     * A fresh folder for each test, removed after it; every home folder, zip and source image
     * lives under it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Ends the shared extractor's task while this test's main looper still runs: its end arrives
     * through the looper, and a task whose end is lost with the looper blocks every later one.
     */
    @After
    public void endExtraction() throws Exception {
        ThumbnailExtractor extractor = ThumbnailExtractor.getInstance();
        extractor.cancel();
        // Polls for up to 5 s, running the looper until getTask returns null, so a task that never
        // ends cannot hang the run.
        long end = System.currentTimeMillis() + 5000;
        while (extractor.getTask() != null && System.currentTimeMillis() < end) {
            Start.runLooper();
        }
    }

    /** A PNG of one colour (black unless given). */
    private static File png(File dir, String name, int w, int h, int... rgb) throws Exception {
        // TYPE_INT_RGB has no alpha, so the decoded PNG is opaque: 0xFF0000 reads back as
        // 0xFFFF0000, which equals Color.RED in explorerShowsThumbnails.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Only rgb[0] is used; with no colour given every pixel is 0, black.
                image.setRGB(x, y, rgb.length > 0 ? rgb[0] : 0);
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static MainActivity openArchive(File zip) throws Exception {
        // A VIEW intent with the zip's file Uri and type application/zip, so the explorer starts
        // on the archive's entries instead of the launcher's home folder.
        return Start.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip")).get();
    }

    /** Taps the image's row and opens the viewer the explorer starts for a result, as Android would. */
    private static AlzipImageViewerActivity openViewer(MainActivity main, String name) throws Exception {
        Screen.tap(main, name);
        // Robolectric records activities started for a result, and this call consumes the next
        // one, so each openViewer sees its own request.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AlzipImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the explorer's own intent gives the viewer its extras; visible() attaches
        // the window so views are laid out and sized, which touches and the image matrix need.
        AlzipImageViewerActivity viewer = Robolectric.buildActivity(AlzipImageViewerActivity.class, intent).setup().visible().get();
        Start.settle();
        return viewer;
    }

    /** Leaves the viewer by its home button and hands its result to the explorer. */
    private static void leave(MainActivity main, AlzipImageViewerActivity viewer) throws Exception {
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
        // viewer.getIntent() is the request intent Robolectric matches to find the explorer's
        // request code, so onActivityResult sees the right request.
        shadowOf(main).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        Start.settle();
    }

    private static ImageView shownImage(AlzipImageViewerActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.imagePager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager lays pages side by side, so the shown page is the one whose left edge
            // equals the scroll: with page 1 shown, scrollX and that page's left both equal the
            // pager width. Returns null mid-scroll when no page lines up.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.image);
            }
        }
        return null;
    }

    /** The bitmap of the page shown, once loaded (waits at most 10 s). */
    private static Bitmap shownBitmap(AlzipImageViewerActivity viewer) throws Exception {
        // Decoding is asynchronous, so this polls and runs the looper between checks; after 10 s
        // it returns null and the caller's getWidth throws, failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Drawable drawable = shownImage(viewer) == null ? null : shownImage(viewer).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Start.runLooper();
        }
        return null;
    }

    private static float scale(AlzipImageViewerActivity viewer) {
        float[] values = new float[9];
        // getValues fills the 3x3 matrix row by row; MSCALE_X is the horizontal scale, which the
        // zoom checks compare with the fitted scale.
        shownImage(viewer).getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Runs the main looper frame by frame, 16 ms of clock a frame, as a screen does while an
     * animation re-posts itself (Start.settle would spin on it, its clock standing still).
     */
    private static void frames(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 16) {
            // At most 20 tasks a frame, so an animation that re-posts itself cannot spin forever
            // inside one frame; advancing the clock then releases delayed posts that have come
            // due. frames(400) runs 25 frames (t = 0, 16, … 384).
            for (int n = 0; n < 20 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /**
     * Shared by touch and the gesture helpers: each gesture resets it to uptimeMillis and adds to
     * it, so a gesture's events carry rising times. Every event gets touchTime as both down time
     * and event time.
     */
    private static long touchTime;

    /** A touch event at touchTime; with two x values, a two-finger event. */
    private static void touch(View view, int action, float y, float... xs) {
        // One pointer per x value, with ids 0, 1, …; all pointers share the same y.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coords come metaState 0, buttonState 0, x/y precision 1, deviceId 0, edgeFlags
        // 0, a touchscreen source and flags 0.
        MotionEvent event = MotionEvent.obtain(touchTime, touchTime, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // Recycling after dispatch returns the event to MotionEvent's pool; handlers see it only
        // during dispatchTouchEvent.
        event.recycle();
    }

    private static void tapAt(View view, float x, float y) {
        touchTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, y, x);
        // 50 ms between down and up stays far below the long-press timeout, so the pair reads as a
        // tap.
        touchTime += 50;
        touch(view, MotionEvent.ACTION_UP, y, x);
    }

    /** A finger from x0 to x1 in the given number of 20 ms steps. */
    private static void drag(View view, float x0, float x1, float y, int steps) {
        touchTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, y, x0);
        for (int i = 1; i <= steps; i++) {
            touchTime += 20;
            // Linear steps: drag(300, 20, y, 14) moves 20 px every 20 ms over 280 ms, while 2
            // steps move 140 px per 20 ms, which is fast enough to fling.
            touch(view, MotionEvent.ACTION_MOVE, y, x0 + (x1 - x0) * i / steps);
        }
        touchTime += 20;
        touch(view, MotionEvent.ACTION_UP, y, x1);
        // 400 ms of frames lets any scroll or page settle finish before the caller checks the
        // page.
        frames(400);
    }

    @Test
    public void folderImagesShowZoomAndPage() throws Exception {
        File home = tmp.newFolder("home");
        // Sorted by name the images are a, b, c, so b.png opens on index 1; its width of 600
        // proves which bitmap is shown.
        png(home, "a.png", 640, 400);
        png(home, "b.png", 600, 200);
        png(home, "c.png", 300, 300);
        Screen.setHome(home);
        MainActivity main = Start.start(Start.launcherIntent()).get();

        AlzipImageViewerActivity viewer = openViewer(main, "b.png");
        ViewPager pager = viewer.findViewById(R.id.imagePager);
        ThumnailSlider slider = viewer.findViewById(R.id.thumnailSlider);
        assertEquals("b.png", viewer.getActionBar().getTitle());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(600, shownBitmap(viewer).getWidth());
        for (int i = 0; i < 3; i++) {
            assertTrue(slider.getThumbnailView(i).getDrawable() instanceof BitmapDrawable);
        }

        // Single taps: the thumbnail strip shows, then the bars hide, then they show again.
        tapAt(pager, 160, 200);
        // The first tap has already made the strip visible; frames then lets each bar animation
        // finish before the next tap.
        assertEquals(View.VISIBLE, slider.getVisibility());
        frames(400);
        tapAt(pager, 160, 200);
        frames(400);
        assertFalse(viewer.getActionBar().isShowing());
        assertEquals(View.GONE, slider.getVisibility());
        tapAt(pager, 160, 200);
        frames(400);
        assertTrue(viewer.getActionBar().isShowing());
        assertEquals(View.VISIBLE, slider.getVisibility());

        // Spreading two fingers zooms in; a double tap goes back to the fit, another zooms in.
        float fit = scale(viewer);
        touchTime = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, 200, 60);
        // The pointer index 1 shifted into the action makes this the second finger going down at x
        // 260 while the first stays at 60; the moves spread the fingers from 200 px apart to 300.
        touch(pager, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 60, 260);
        for (int d = 10; d <= 50; d += 10) {
            touchTime += 20;
            touch(pager, MotionEvent.ACTION_MOVE, 200, 60 - d, 260 + d);
        }
        touchTime += 20;
        // The second finger lifts first at the spread positions, then the first finger, closing
        // the pinch.
        touch(pager, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 10, 310);
        touch(pager, MotionEvent.ACTION_UP, 200, 10);
        frames(400);
        assertTrue(scale(viewer) > fit);
        for (int i = 0; i < 2; i++) {
            tapAt(pager, 160, 200);
            // A second tap 100 ms after the first, well inside the double-tap timeout; round 0
            // must land back on the fit and round 1 must leave it, zoomed in.
            touchTime += 100;
            touch(pager, MotionEvent.ACTION_DOWN, 200, 160);
            touchTime += 50;
            touch(pager, MotionEvent.ACTION_UP, 200, 160);
            frames(400);
            assertEquals(i == 0, Math.abs(scale(viewer) - fit) < 0.01f);
        }

        // Panning the zoomed image to its right edge, then a fast fling goes to the next page.
        drag(pager, 300, 20, 200, 14);
        // Two slow 280 px pans only scroll inside the zoomed b.png, so the pager stays on index 1;
        // the two-step fling that follows moves it to c.png.
        drag(pager, 300, 20, 200, 14);
        assertEquals(1, pager.getCurrentItem());
        drag(pager, 300, 20, 200, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("c.png", viewer.getActionBar().getTitle());

        // A thumbnail goes to its page.
        slider.getThumbnailView(0).performClick();
        Start.settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("a.png", viewer.getActionBar().getTitle());
    }

    @Test
    public void folderViewerExportsAndDeletes() throws Exception {
        File home = tmp.newFolder("home");
        File a = png(home, "a.png", 40, 30);
        png(home, "b.png", 60, 20);
        Screen.setHome(home);
        MainActivity main = Start.start(Start.launcherIntent()).get();
        AlzipImageViewerActivity viewer = openViewer(main, "a.png");
        View bar = viewer.getActionBar().getCustomView();
        // For a folder image the save button is gone; the archive test uses it.
        assertEquals(View.GONE, bar.findViewById(R.id.imageviwer_save).getVisibility());

        bar.findViewById(R.id.imageviwer_export).performClick();
        // The started activity carries the send intent in EXTRA_INTENT; its stream is the folder
        // file's own Uri.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));

        bar.findViewById(R.id.imageviwer_delete).performClick();
        // The negative button cancels, leaving both images.
        Screen.press(viewer, "base_dialog", R.id.btnNegative);
        assertEquals(2, viewer.getItemCount());
        bar.findViewById(R.id.imageviwer_delete).performClick();
        Screen.press(viewer, "base_dialog", R.id.btnPositive);
        assertEquals(1, viewer.getItemCount());
        assertEquals("b.png", viewer.getActionBar().getTitle());
        // Confirming removes the image from the viewer only; the file is deleted once leave hands
        // the result to the explorer.
        assertTrue(a.exists());

        leave(main, viewer);
        assertFalse(a.exists());
        assertTrue(new File(home, "b.png").exists());
    }

    @Test
    public void archiveViewerSavesExportsAndDeletes() throws Exception {
        File src = tmp.newFolder("src");
        File zip = Screen.zip(new File(tmp.getRoot(), "pics.zip"), png(src, "a.png", 40, 30).getPath(), png(src, "b.png", 60, 20).getPath());
        MainActivity main = openArchive(zip);
        AlzipImageViewerActivity viewer = openViewer(main, "b.png");
        assertEquals("b.png", viewer.getActionBar().getTitle());
        assertEquals(2, viewer.getItemCount());
        // A width of 60 shows the viewer opened on b.png, not on the first entry.
        assertEquals(60, shownBitmap(viewer).getWidth());
        View bar = viewer.getActionBar().getCustomView();

        // Save extracts next to the archive; saving again asks, and overwrite replaces the file.
        bar.findViewById(R.id.imageviwer_save).performClick();
        Start.settle();
        // Save writes into a folder named after the archive without its extension, beside the zip.
        File saved = new File(new File(tmp.getRoot(), "pics"), "b.png");
        assertTrue(saved.exists());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(saved.getPath()));
        saved.delete();
        // An empty file under the same name makes the second save meet a conflict; a length above
        // zero after the positive button proves it was overwritten.
        saved.createNewFile();
        bar.findViewById(R.id.imageviwer_save).performClick();
        Start.settle();
        Screen.press(viewer, "check_dialog", R.id.btnPositive);
        assertTrue(saved.length() > 0);

        // Export extracts to the temp folder and shares that file.
        bar.findViewById(R.id.imageviwer_export).performClick();
        Start.settle();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File exported = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Unlike a folder image, an archive entry is extracted under AppPaths.getTempDir and that
        // copy is shared.
        assertTrue(exported.getPath(), exported.exists() && exported.getPath().startsWith(AppPaths.getTempDir()));

        // Delete removes the entry from the zip once the viewer returns.
        bar.findViewById(R.id.imageviwer_delete).performClick();
        Screen.press(viewer, "base_dialog", R.id.btnPositive);
        assertEquals("a.png", viewer.getActionBar().getTitle());
        leave(main, viewer);
        // try-with-resources closes the ZipFile; exactly one header, a.png, must remain.
        try (ZipFile file = new ZipFile(zip)) {
            assertEquals(1, file.getFileHeaders().size());
            assertEquals("a.png", file.getFileHeaders().get(0).getFileName());
        }
    }

    @Test
    public void encryptedArchiveAsksForThePassword() throws Exception {
        File src = tmp.newFolder("src");
        File zip = Screen.zip(new File(tmp.getRoot(), "secret.zip"), "!" + png(src, "a.png", 40, 30), "!" + png(src, "b.png", 60, 20));
        MainActivity main = openArchive(zip);
        // The explorer marks these entries with a trailing "*" after the name.
        assertTrue(Screen.shownTexts(main).toString(), Screen.shownTexts(main).contains("a.png*"));

        AlzipImageViewerActivity viewer = openViewer(main, "a.png");
        // Cancelling the password dialog closes the viewer.
        Screen.press(viewer, "password_dialog", R.id.btnNegative);
        assertTrue(viewer.isFinishing());

        viewer = openViewer(main, "a.png");
        DialogFragment dialog = (DialogFragment) viewer.getFragmentManager().findFragmentByTag("password_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.etEnterPassword)).setText("pw");
        Screen.press(viewer, "password_dialog", R.id.btnPositive);
        // A decoded width of 40 proves the password opened a.png.
        assertEquals(40, shownBitmap(viewer).getWidth());
    }

    /** The centre colour of the icon in the explorer's row that shows the name. */
    private static int iconColour(MainActivity main, String name) {
        // Searches only the rows the list has laid out as children; a name without a row fails
        // with an AssertionError.
        AbsListView list = Screen.list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvListFileName)).getText().toString())) {
                Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivListIcon)).getDrawable()).getBitmap();
                // The centre pixel avoids any border or scaling at the icon's edges.
                return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void explorerShowsThumbnails() throws Exception {
        File home = tmp.newFolder("home");
        png(home, "a.png", 64, 48, 0xFF0000);
        Screen.zip(new File(home, "pics.zip"), png(tmp.newFolder("src"), "b.png", 64, 48, 0x0000FF).getPath());
        Screen.setHome(home);
        MainActivity main = Start.start(Start.launcherIntent()).get();
        // A red image must give a red thumbnail, not a generic file icon.
        assertEquals(Color.RED, iconColour(main, "a.png"));

        Screen.tap(main, "pics.zip");
        // After tapping into the zip, the blue thumbnail comes from the entry inside the archive.
        assertEquals(Color.BLUE, iconColour(main, "b.png"));
    }
}
