/*
 * Opens SelectItemActivity directly with the extras its callers send, then checks what it lists
 * and the result it finishes with. One test walks into a folder, makes a new folder there and
 * selects it, then cancels a second picker with Back. Another test lets the package manager
 * resolve an ACTION_GET_CONTENT request to the picker and reads the picked file back through the
 * content Uri it returns. A third test picks an archive, which only happens after a question
 * dialog is answered. The @Before step builds the same small tree for every test and grants both
 * storage permissions before any picker starts.
 */
package com.pelbetor.unziptoolextrator;

import static com.pelbetor.unziptoolextrator.Screen.row;
import static com.pelbetor.unziptoolextrator.Screen.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The folder and file picker, opened by the intents the settings screen and other apps send. */
@RunWith(RobolectricTestRunner.class)
public class SelectItemActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void makeFolders() throws Exception {
        // Each test gets docs/inner, a five-byte notes.txt holding "hello", and the folder
        // .hidden. The five bytes are what the content-provider test reads back.
        home = tmp.newFolder("home");
        new File(home, "docs/inner").mkdirs();
        Files.write(new File(home, "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(home, ".hidden").mkdir();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * setup() takes the activity through create, start and resume. Start.settle then runs the main
     * looper until it is quiet, so rows posted by background work are on screen before a test
     * looks for them.
     */
    private static SelectItemActivity open(Intent intent) throws InterruptedException {
        SelectItemActivity picker = Robolectric.buildActivity(SelectItemActivity.class, intent).setup().get();
        Start.settle();
        return picker;
    }

    @Test
    public void picksAFolderMakesOneAndCancelsOnBack() throws Exception {
        // the intent the settings screen sends for the home folder
        Intent intent = new Intent(app, SelectItemActivity.class).putExtra("defaultpath", home.getPath())
                .putExtra("title", "Home folder").putExtra("disable_hidden", true).putExtra("into_add_foler", true);
        SelectItemActivity picker = open(intent);
        assertEquals("Home folder", picker.getActionBar().getTitle());
        // With disable_hidden set, only docs is expected here. The file notes.txt and the hidden
        // folder .hidden must both be absent.
        assertNotNull(row(picker, "docs"));
        assertNull(row(picker, "notes.txt"));
        assertNull(row(picker, ".hidden"));

        // tapRow taps by the adapter position of the row showing the name, so after this the
        // listing is docs and its folder inner shows.
        tapRow(picker, "docs");
        assertNotNull(row(picker, "inner"));
        // The add-folder button sits in the action bar's custom view, not in the activity's
        // layout, so it is looked up there.
        picker.getActionBar().getCustomView().findViewById(R.id.actionAddFolder).performClick();
        Start.settle();
        // The name dialog is taken as the latest dialog shown, not found by a fragment tag the way
        // Screen.dialog does for the main screen.
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.dialog_view_filename)).setText("made");
        name.findViewById(R.id.btnPositive).performClick();
        Start.settle();
        // The new folder lands in docs, the folder the picker shows at that moment, not in home.
        File made = new File(home, "docs/made");
        assertTrue(made.isDirectory());
        // the picker goes into the new folder, as the intent asks (into_add_foler): it is empty,
        // and ".." lists it beside the folder that was there
        assertEquals(View.VISIBLE, picker.findViewById(R.id.emptyContainer).getVisibility());
        // Since the picker went into the new, empty folder, the inner folder of docs is no longer
        // listed.
        assertNull(row(picker, "inner"));
        tapRow(picker, "..");
        assertNotNull(row(picker, "inner"));
        assertNotNull(row(picker, "made"));
        tapRow(picker, "made");
        assertNull(row(picker, "inner"));

        // The select button returns the folder the picker is in, which here is "made". It comes
        // back as selectedpath with RESULT_OK.
        picker.findViewById(R.id.btn_select).performClick();
        Start.settle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(made.getPath(), shadowOf(picker).getResultIntent().getStringExtra("selectedpath"));

        // A fresh picker with the same intent is cancelled by Back. The result is RESULT_CANCELED
        // with an empty expiredpaths array, not a missing extra, so a caller reading that extra
        // gets zero paths.
        picker = open(intent);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertArrayEquals(new String[0], shadowOf(picker).getResultIntent().getStringArrayExtra("expiredpaths"));
    }

    @Test
    public void getContentReturnsTheFileThroughTheProvider() throws Exception {
        // another app asks for a file: the system finds the picker through the manifest
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        // resolveActivity matches the request against the manifest's intent filters as Robolectric
        // loads them. Asserting the class name proves the picker's filter accepts an openable
        // request for any type.
        ResolveInfo picked = app.getPackageManager().resolveActivity(request, 0);
        assertEquals(SelectItemActivity.class.getName(), picked.activityInfo.name);
        // The explicit class stands in for the system's routing. defaultpath is added so the
        // picker starts in the test's home folder.
        request.setClassName(picked.activityInfo.packageName, picked.activityInfo.name).putExtra("defaultpath", home.getPath());
        SelectItemActivity picker = open(request);

        // A single tap on a file finishes the picker with a result, with no select button, unlike
        // the folder case above.
        tapRow(picker, "notes.txt");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        File notes = new File(home, "notes.txt");
        assertEquals(Uri.parse("content://com.pelbetor.unziptoolextrator.files" + notes.getPath()), result.getData());
        assertEquals("text/plain", result.getType());
        // The stream is opened through the app's own provider. Exactly five bytes are read and
        // compared with the "hello" written in makeFolders.
        try (InputStream in = app.getContentResolver().openInputStream(result.getData())) {
            byte[] text = new byte[5];
            assertEquals(5, in.read(text));
            assertEquals("hello", new String(text, StandardCharsets.UTF_8));
        }
    }
    @Test
    public void favouriteEditPicksAnArchiveAfterAsking() throws Exception {
        // photos.zip holds a copy of notes.txt. Only the archive's own name matters for this test,
        // since it is selected as a file and not opened.
        File zip = new File(home, "photos.zip");
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.addFile(new File(home, "notes.txt"));
        }
        // the intent the favourite's edit dialog sends
        Intent intent = new Intent(app, SelectItemActivity.class).putExtra("defaultpath", home.getPath())
                .putExtra("into_add_foler", true).putExtra("include_achive", true)
                .putExtra("on_selected_dialog_archive_title", app.getString(R.string.favoraite_change_path_title))
                .putExtra("on_selected_dialog_archive_message", app.getString(R.string.favoraite_change_path_selected_archive_message_templete))
                .putExtra("disable_hidden", true);
        SelectItemActivity picker = open(intent);
        // With include_achive set, the archive is listed while the plain file notes.txt is not.
        assertNull(row(picker, "notes.txt"));

        tapRow(picker, "photos.zip");
        // The question's message is the template formatted with the archive's file name, as the
        // extra the intent carried would produce.
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.favoraite_change_path_selected_archive_message_templete, "photos.zip"),
                ((TextView) question.findViewById(R.id.message)).getText().toString());
        // Only the positive answer finishes the picker, with the archive's path as selectedpath.
        question.findViewById(R.id.btnPositive).performClick();
        Start.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(zip.getPath(), shadowOf(picker).getResultIntent().getStringExtra("selectedpath"));
    }
}
