package com.pelbetor.unziptoolextrator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start: StartActivity hands over to MainActivity, whose explorer shows the start folder or an opened archive. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The texts the explorer (the main screen's "explorer" fragment) shows. */
    private static List<String> shownTexts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getFragmentManager().findFragmentByTag("explorer").getView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void startListsTheHomeFolder() throws Exception {
        File home = tmp.newFolder("home");
        new File(home, "docs").mkdir();
        new File(home, "notes.txt").createNewFile();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.shared_preference_name), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.key_home_path), home.getAbsolutePath()).commit();

        MainActivity main = Start.start(Start.launcherIntent()).get();

        assertNotNull("ALZipService is bound", ALZipAndroid.getInstance().serviceBinder);
        List<String> texts = shownTexts(main);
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

        List<String> texts = shownTexts(main);
        assertTrue(texts.toString(), texts.contains("inner"));
        assertTrue(texts.toString(), texts.contains("y.txt"));
    }
}
