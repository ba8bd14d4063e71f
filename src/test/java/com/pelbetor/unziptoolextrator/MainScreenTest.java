/*
 * Starts the app through Start, once as a launcher would and once with an ACTION_VIEW intent for a
 * zip, and reads MainActivity's explorer through Screen. The first test lists the home folder set
 * in the preferences and checks that the bottom bar and search are enabled again after each
 * listing. It then checks that Refresh picks up a file made after the first listing. The second
 * test checks that the explorer opens straight into the archive's entries. Each test builds its
 * own files under the temporary folder.
 */
package com.pelbetor.unziptoolextrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dorvira.example.menubar.MenuWidget;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The start: StartActivity hands over to MainActivity, whose explorer shows the start folder or an opened archive. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startListsTheHomeFolder() throws Exception {
        File home = tmp.newFolder("home");
        new File(home, "docs").mkdir();
        new File(home, "notes.txt").createNewFile();
        // The preference must be written before Start.start, because the listing checked below is
        // the first one MainActivity shows after the hand-over.
        Screen.setHome(home);

        MainActivity main = Start.start(Start.launcherIntent()).get();

        // Start.start registers ALZipService for bindService before launching; Robolectric binds
        // nothing by itself, so this check depends on that registration.
        assertNotNull("ALZipService is bound", ALZipAndroid.getInstance().serviceBinder);
        List<String> texts = Screen.shownTexts(main);
        assertTrue(texts.toString(), texts.contains("docs"));
        assertTrue(texts.toString(), texts.contains("notes.txt"));

        // the bottom bar's items and the search come back enabled after each listing: the home
        // folder, a folder entered and the folder left
        assertBarEnabled(main);
        // Entering docs and leaving it again through ".." gives two more listings, and each must
        // leave the bar enabled as the first one did.
        Screen.tap(main, "docs");
        assertBarEnabled(main);
        Screen.tap(main, "..");
        assertBarEnabled(main);
        // Refresh lists what was made meanwhile
        new File(home, "later.txt").createNewFile();
        // Screen.menu finds the Refresh item in whichever bar is visible and taps it the way a
        // finger would, so a disabled item would not react.
        Screen.menu(main, R.id.menu_refresh);
        // Screen.rows reads the adapter rather than the views on screen, so the new file counts
        // even when its row is scrolled out of sight.
        assertTrue(Screen.rows(main).toString(), Screen.rows(main).contains("later.txt"));
    }

    private static void assertBarEnabled(MainActivity main) {
        MenuWidget bar = Screen.explorer(main).getView().findViewById(R.id.menudefault);
        assertTrue("search", main.getSearchMenu().isEnabled());
        // The default bar is expected to hold exactly four items. findViewWithTag(i) finds each
        // item's view by its position, the same tag Screen.touchItem taps.
        assertEquals(4, bar.getItemCount());
        for (int i = 0; i < bar.getItemCount(); i++) {
            assertTrue(bar.getItem(i).getLabel(), bar.findViewWithTag(i).isEnabled());
        }
    }

    @Test
    public void viewIntentOpensTheArchive() throws Exception {
        File source = tmp.newFolder("source");
        File inner = new File(source, "inner");
        inner.mkdir();
        new File(inner, "x.txt").createNewFile();
        new File(source, "y.txt").createNewFile();
        File zip = new File(tmp.getRoot(), "sample.zip");
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.addFolder(inner);
            zipFile.addFile(new File(source, "y.txt"));
        }

        // This intent goes to StartActivity in place of the launcher one. MainActivity gets it
        // after the hand-over and lists the archive instead of the home folder.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
        MainActivity main = Start.start(view).get();

        List<String> texts = Screen.shownTexts(main);
        assertTrue(texts.toString(), texts.contains("inner"));
        assertTrue(texts.toString(), texts.contains("y.txt"));
    }
}
