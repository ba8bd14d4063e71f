package com.pelbetor.unziptoolextrator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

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
        Screen.setHome(home);

        MainActivity main = Start.start(Start.launcherIntent()).get();

        assertNotNull("ALZipService is bound", ALZipAndroid.getInstance().serviceBinder);
        List<String> texts = Screen.shownTexts(main);
        assertTrue(texts.toString(), texts.contains("docs"));
        assertTrue(texts.toString(), texts.contains("notes.txt"));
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

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
        MainActivity main = Start.start(view).get();

        List<String> texts = Screen.shownTexts(main);
        assertTrue(texts.toString(), texts.contains("inner"));
        assertTrue(texts.toString(), texts.contains("y.txt"));
    }
}
