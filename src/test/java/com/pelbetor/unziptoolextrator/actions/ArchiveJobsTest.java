/*
 * Drives the main screen end to end. Each test builds archives or files under a temporary home
 * folder and starts the app as a launcher would through Start. It then works the explorer with
 * Screen's taps, long presses, menu items and dialog buttons, and checks the files on disk and the
 * rows shown. A long press starts a selection that the next menu item acts on, and each job's
 * dialogs are found by their fragment tags and answered in the order the job asks. Other screens a
 * job starts, such as pickers and choosers, are built from the started intent and their result is
 * handed back through receiveResult. The helpers at the bottom write tar archives through Commons
 * Compress and a RAR archive from its header layout.
 */
package com.pelbetor.unziptoolextrator.actions;

import static com.pelbetor.unziptoolextrator.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.view.EncodingRadioGroup;
import com.pelbetor.unziptoolextrator.AlzipImageViewerActivity;
import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.MediaChooserActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.SelectItemActivity;
import com.pelbetor.unziptoolextrator.Start;
import com.pelbetor.unziptoolextrator.core.ArchiveType;
import com.pelbetor.unziptoolextrator.file.FileUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

/** The archive jobs of the main screen, driven as a user would from the start, on zips the tests make. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File home;

    @Before
    public void makeHome() throws Exception {
        // Every test gets a fresh home folder. setHome must run before start(), whose first
        // listing is that folder, and both storage permissions are granted before the app starts.
        home = tmp.newFolder("home");
        setHome(home);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Parent folders are made first, so names like docs/a.txt or box/top.txt work. An existing
     * file is overwritten, which is how box/top.txt becomes "local" before the second extract.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(home, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * The names are sorted, so comparisons do not depend on the order in which entries were
     * written or added by the app.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (FileHeader header : file.getFileHeaders()) {
                names.add(header.getFileName());
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Unlike shown, this fails with a NullPointerException instead of a message when no dialog is
     * under the tag.
     */
    private static String message(MainActivity main, String tag) {
        return ((TextView) dialog(main, tag).getDialog().findViewById(R.id.message)).getText().toString();
    }

    /**
     * This asserts that the fragment exists with a readable failure before its Dialog is returned.
     */
    private static Dialog shown(MainActivity main, String tag) {
        assertNotNull("no dialog " + tag, dialog(main, tag));
        return dialog(main, tag).getDialog();
    }

    /**
     * shown asserts at once, so the password dialog must already be up when this runs. press then
     * clicks OK on that same dialog and settles.
     */
    private static void enterPassword(MainActivity main, String password) throws Exception {
        ((EditText) shown(main, "password_dialog").findViewById(R.id.etEnterPassword)).setText(password);
        press(main, "password_dialog", R.id.btnPositive);
    }

    private static MainActivity start() throws Exception {
        return Start.start(Start.launcherIntent()).get();
    }

    @Test
    public void compressSelectedFiles() throws Exception {
        // a.zip already exists, so the name the compress dialog proposes for a.txt must be
        // something other than "a".
        write("a.txt", "alpha");
        write("a.zip", "taken");
        MainActivity main = start();
        // The long press selects a.txt and brings up the selection bar, where Screen.menu finds
        // the compress item.
        longPress(main, "a.txt");
        menu(main, R.id.menu_compress);

        Dialog dialog = shown(main, "compress");
        // The name proposed is free: a.zip exists already.
        String name = ((EditText) dialog.findViewById(R.id.etFileName)).getText().toString();
        // Only the clash is checked; the exact free name the app makes up is not pinned down.
        assertFalse(name, name.equals("a") || name.isEmpty());
        EditText password = dialog.findViewById(R.id.etPassword);
        // Ticking the box is expected to unmask the password. The check masks the input type to
        // its variation bits, so the class bits do not matter.
        dialog.findViewById(R.id.cbEditPassword).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        password.setText("pw");
        press(main, "compress", R.id.btnPositive);

        // The archive is written into home, beside a.txt, under the proposed name plus ".zip".
        File archive = new File(home, name + ".zip");
        assertTrue(rows(main).toString(), rows(main).contains(archive.getName()));
        // The archive is opened with "pw". Its first header name shows a.txt stored without any
        // folder prefix.
        try (ZipFile file = new ZipFile(archive, "pw".toCharArray())) {
            assertTrue(file.isEncrypted());
            assertEquals("a.txt", file.getFileHeaders().get(0).getFileName());
        }
        // progressShown looks at every dialog shown during the test, so it passes even though the
        // progress dialog has closed by now.
        assertTrue("progress dialog", progressShown());
    }

    @Test
    public void openAnArchiveAndWalkIt() throws Exception {
        // The "!" prefix makes secret.txt the only encrypted entry. docs/inner.txt gives the
        // archive a folder to walk into.
        zip(new File(home, "box.zip"), "docs/inner.txt", "top.txt", "!secret.txt");
        File source = tmp.newFolder("parts");
        // The 200000 bytes come from a fixed seed, so every run writes the same data. STORE keeps
        // them uncompressed, so the parts really reach the split size.
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        Files.write(new File(source, "big.bin").toPath(), data);
        ZipParameters stored = new ZipParameters();
        stored.setCompressionMethod(CompressionMethod.STORE);
        try (ZipFile split = new ZipFile(new File(home, "split.zip"))) {
            // With 65536-byte parts, 200000 stored bytes need three full parts (196608 bytes) plus
            // a remainder. That gives split.z01, split.z02, split.z03 and split.zip.
            split.createSplitZipFile(Collections.singletonList(new File(source, "big.bin")), stored, true, 65536);
        }
        // Removing a middle part leaves the set incomplete, and the later tap must name exactly
        // that part.
        assertTrue(new File(home, "split.z02").delete());
        MainActivity main = start();

        tap(main, "box.zip");
        // The row name of the encrypted entry stays plain, while its shown label carries a
        // trailing "*", as the next check expects.
        assertEquals(Arrays.asList("..", "docs", "secret.txt", "top.txt"), rows(main));
        assertTrue(shownTexts(main).toString(), shownTexts(main).contains("secret.txt*"));
        assertTrue(shownTexts(main).contains("top.txt"));
        tap(main, "docs");
        assertEquals(Arrays.asList("..", "inner.txt"), rows(main));
        // Back inside the archive first goes up from docs to the archive root. A second Back
        // leaves the archive for home.
        main.onBackPressed();
        Start.settle();
        assertEquals(Arrays.asList("..", "docs", "secret.txt", "top.txt"), rows(main));
        main.onBackPressed();
        Start.settle();
        assertTrue(rows(main).toString(), rows(main).contains("split.zip"));

        // Opening the broken split set shows base_dialog, whose message must name the missing
        // split.z02.
        tap(main, "split.zip");
        assertTrue(message(main, "base_dialog"), message(main, "base_dialog").contains("split.z02"));
    }

    @Test
    public void encodingPopupReopensTheArchive() throws Exception {
        try (ZipFile file = new ZipFile(new File(home, "box.zip"))) {
            // The entry name is written in EUC-KR. Opened with the app's default charset, it does
            // not come out as this name, so the row is absent.
            file.setCharset(Charset.forName("EUC-KR"));
            ZipParameters params = new ZipParameters();
            params.setFileNameInZip("\uD55C\uAE00.txt");
            file.addStream(new ByteArrayInputStream("x".getBytes(StandardCharsets.UTF_8)), params);
        }
        MainActivity main = start();
        tap(main, "box.zip");
        assertFalse(rows(main).contains("\uD55C\uAE00.txt"));

        main.getEncodingMenu().performClick();
        EncodingRadioGroup radios = latestPopup().getContentView().findViewById(R.id.encoding_type);
        // The radio buttons are taken to follow the order of the encoding array, so the index of
        // "EUC-KR" in the array picks its button.
        int korean = Arrays.asList(main.getResources().getStringArray(R.array.archive_encoding_zip_iconv)).indexOf("EUC-KR");
        ((RadioButton) radios.getChildAt(korean)).performClick();
        Start.settle();
        // Choosing an encoding asks first in base_dialog. Only the positive answer reopens the
        // archive with it, after which the name decodes.
        press(main, "base_dialog", R.id.btnPositive);
        assertEquals(Arrays.asList("..", "\uD55C\uAE00.txt"), rows(main));

        // On the next opening, the popup's recent-encoding line is visible and names the encoding
        // just used.
        main.getEncodingMenu().performClick();
        TextView recent = latestPopup().getContentView().findViewById(R.id.recent_encoding);
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertTrue(recent.getText().toString(), recent.getText().toString().contains("EUC-KR"));
    }

    @Test
    public void extractAnArchiveThenAgainOverIt() throws Exception {
        zip(new File(home, "box.zip"), "docs/inner.txt", "top.txt");
        MainActivity main = start();
        longPress(main, "box.zip");
        menu(main, R.id.menu_decompress);
        // With the decompress dialog's defaults, the entries go into a folder named after the
        // archive, beside it in home.
        press(main, "decompress_dialog", R.id.btnPositive);

        assertEquals("text of docs/inner.txt", read(new File(home, "box/docs/inner.txt")));
        // The result is opened.
        assertEquals(new File(home, "box").getPath(), explorer(main).getCurrentPath());
        assertEquals(Arrays.asList("..", "docs", "top.txt"), rows(main));

        // Changing top.txt locally means both entries clash on the second extract, so the question
        // comes twice.
        write("box/top.txt", "local");
        tap(main, "..");
        longPress(main, "box.zip");
        menu(main, R.id.menu_decompress);
        press(main, "decompress_dialog", R.id.btnPositive);
        // check_dialog asks once per clashing file, in entry order: inner.txt first, then top.txt.
        // Answering yes to both overwrites, and top.txt gets the archive's text back.
        assertTrue(message(main, "check_dialog"), message(main, "check_dialog").contains("inner.txt"));
        press(main, "check_dialog", R.id.btnPositive);
        assertTrue(message(main, "check_dialog"), message(main, "check_dialog").contains("top.txt"));
        press(main, "check_dialog", R.id.btnPositive);
        assertEquals("text of top.txt", read(new File(home, "box/top.txt")));
    }

    @Test
    public void extractChosenEntriesToAPickedFolder() throws Exception {
        // other.txt is left unselected to show that only the chosen entries are extracted.
        zip(new File(home, "box.zip"), "docs/inner.txt", "top.txt", "other.txt");
        File out = new File(home, "out");
        out.mkdir();
        MainActivity main = start();
        tap(main, "box.zip");
        // The long press starts the selection with docs. The plain tap that follows adds top.txt
        // to it instead of opening it.
        longPress(main, "docs");
        tap(main, "top.txt");
        menu(main, R.id.menu_decompress);

        // The folder choice starts the picker activity. Robolectric does not launch it, so the
        // test builds it from the started intent.
        shown(main, "decompress_dialog").findViewById(R.id.rgDirSelect).performClick();
        Start.settle();
        Intent pick = shadowOf(main).getNextStartedActivity();
        SelectItemActivity picker = Robolectric.buildActivity(SelectItemActivity.class, pick).setup().get();
        Start.settle();
        tapRow(picker, "out");
        picker.findViewById(R.id.btn_select).performClick();
        // receiveResult hands the picker's result back to MainActivity as the system would, so the
        // dialog's target becomes out.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Start.settle();
        press(main, "decompress_dialog", R.id.btnPositive);

        // The folder named after the archive is made inside out. The selected folder docs brings
        // its inner file along.
        assertEquals("text of docs/inner.txt", read(new File(out, "box/docs/inner.txt")));
        assertEquals("text of top.txt", read(new File(out, "box/top.txt")));
        assertFalse(new File(out, "box/other.txt").exists());
    }

    @Test
    public void extractAsksForThePasswordAgainAndStopsOnCancel() throws Exception {
        zip(new File(home, "lock.zip"), "!secret.txt");
        MainActivity main = start();
        longPress(main, "lock.zip");
        menu(main, R.id.menu_decompress);
        press(main, "decompress_dialog", R.id.btnPositive);
        // The prompt after a wrong password must differ from the first, so the test can tell the
        // retry apart from the first request.
        String first = message(main, "password_dialog");
        enterPassword(main, "wrong");
        String again = message(main, "password_dialog");
        assertFalse(first.equals(again));
        enterPassword(main, "pw");
        assertEquals("text of secret.txt", read(new File(home, "lock/secret.txt")));

        // The file is removed so that its absence after the cancelled run shows that nothing was
        // written. The lock folder stays.
        assertTrue(new File(home, "lock/secret.txt").delete());
        // After the first extract the explorer is inside lock, so ".." returns to home, where
        // lock.zip is listed.
        tap(main, "..");
        longPress(main, "lock.zip");
        menu(main, R.id.menu_decompress);
        press(main, "decompress_dialog", R.id.btnPositive);
        // Cancel at the password prompt must close the dialog fragment and leave no file behind.
        press(main, "password_dialog", R.id.btnNegative);
        assertNull(dialog(main, "password_dialog"));
        assertFalse(new File(home, "lock/secret.txt").exists());

        // The engine asks three times; after the third wrong password the extract ends as failed.
        longPress(main, "lock.zip");
        menu(main, R.id.menu_decompress);
        press(main, "decompress_dialog", R.id.btnPositive);
        for (int i = 0; i < 3; i++) {
            // Each wrong password differs, so the count of prompts is what ends the job, not a
            // repeated answer.
            enterPassword(main, "wrong" + i);
        }
        assertNull(dialog(main, "password_dialog"));
        // The failure is reported in base_dialog under the decompress-fail title, with no file
        // extracted.
        assertEquals(main.getString(R.string.dialog_title_decompress_fail),
                ((TextView) shown(main, "base_dialog").findViewById(R.id.title)).getText().toString());
        assertFalse(new File(home, "lock/secret.txt").exists());
    }

    @Test
    public void openAnEntry() throws Exception {
        // pic.png holds text, not image data. For it, only the activity that gets started is
        // checked, not what it shows.
        zip(new File(home, "box.zip"), "top.txt", "pic.png");
        MainActivity main = start();
        tap(main, "box.zip");
        tap(main, "top.txt");
        // A text entry is opened through a chooser that wraps an ACTION_VIEW intent. Its Uri path
        // points at a file the app has already written out, which the test reads back.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File opened = new File(view.getData().getPath());
        assertEquals("top.txt", opened.getName());
        assertEquals("text of top.txt", read(opened));

        tap(main, "pic.png");
        assertEquals(AlzipImageViewerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tarGzipBzip2SevenZipAndRarOpenBrowseExtractAndOpenAnEntry() throws Exception {
        String[] entries = {"docs/inner.txt", "top.txt"};
        // tar closes the TarArchiveOutputStream, which also closes the gzip or bzip2 stream under
        // it, so each file is complete before the app starts.
        tar(new GzipCompressorOutputStream(new FileOutputStream(new File(home, "t.tar.gz"))), entries);
        tar(new BZip2CompressorOutputStream(new FileOutputStream(new File(home, "b.tar.bz2"))), entries);
        try (SevenZOutputFile sevenZ = new SevenZOutputFile(new File(home, "s.7z"))) {
            for (String entry : entries) {
                SevenZArchiveEntry header = new SevenZArchiveEntry();
                header.setName(entry);
                sevenZ.putArchiveEntry(header);
                sevenZ.write(("text of " + entry).getBytes(StandardCharsets.UTF_8));
                sevenZ.closeArchiveEntry();
            }
        }
        rar(new File(home, "r.rar"), entries);
        // This is a plain gzip with no tar inside, checked at the end of the test.
        try (OutputStream out = new GzipCompressorOutputStream(new FileOutputStream(new File(home, "notes.txt.gz")))) {
            out.write("text of notes.txt".getBytes(StandardCharsets.UTF_8));
        }
        MainActivity main = start();

        for (String archive : new String[] {"t.tar.gz", "b.tar.bz2", "s.7z", "r.rar"}) {
            // For each archive the test opens it, walks into docs, opens inner.txt, backs out to
            // home, extracts it, and returns to home again.
            tap(main, archive);
            assertEquals(archive, Arrays.asList("..", "docs", "top.txt"), rows(main));
            tap(main, "docs");
            assertEquals(Arrays.asList("..", "inner.txt"), rows(main));
            tap(main, "inner.txt");
            Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text of docs/inner.txt", read(new File(view.getData().getPath())));
            // Two ".." taps lead from docs to the archive root and from there to home.
            tap(main, "..");
            tap(main, "..");

            longPress(main, archive);
            menu(main, R.id.menu_decompress);
            press(main, "decompress_dialog", R.id.btnPositive);
            // Only the parent of the result folder is checked, because the folder's name comes
            // from stripping each archive type's extension.
            File extracted = new File(explorer(main).getCurrentPath());
            assertEquals(home, extracted.getParentFile());
            assertEquals("text of docs/inner.txt", read(new File(extracted, "docs/inner.txt")));
            assertEquals("text of top.txt", read(new File(extracted, "top.txt")));
            tap(main, "..");
        }
        // a lone gzip holds the file without its extension
        tap(main, "notes.txt.gz");
        assertEquals(Arrays.asList("..", "notes.txt"), rows(main));
    }

    /** Writes a tar of "text of NAME" per entry NAME through the compressor. */
    private static void tar(OutputStream compressor, String... entries) throws Exception {
        // The size must be set before putArchiveEntry, because the tar header that records it is
        // written at that point.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(compressor)) {
            for (String entry : entries) {
                byte[] data = ("text of " + entry).getBytes(StandardCharsets.UTF_8);
                TarArchiveEntry header = new TarArchiveEntry(entry);
                header.setSize(data.length);
                tar.putArchiveEntry(header);
                tar.write(data);
                tar.closeArchiveEntry();
            }
        }
    }

    /**
     * A RAR 4 archive that stores "text of NAME" per entry NAME, written from the format's
     * documented layout: the marker, an archive header, a file header and the data per entry, and
     * the end block.
     */
    private static void rar(File rar, String... entries) throws Exception {
        // The whole archive is built in memory and written to disk once at the end.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        // The archive header block has type 0x73, no flags and six zero field bytes, so 13 bytes
        // in all.
        block(out, 0x73, 0, new byte[6]);
        for (String entry : entries) {
            byte[] data = ("text of " + entry).getBytes(StandardCharsets.UTF_8);
            // Names are stored with backslashes, so "docs/inner.txt" goes in as docs\inner.txt,
            // and the app must still show a docs folder.
            byte[] name = entry.replace('/', '\\').getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data);
            // packed and unpacked size, host OS (Win32), data CRC, DOS time, version 2.0, stored,
            // name size, attributes, name
            ByteBuffer fields = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            // The cast keeps the low 32 bits of the long CRC value. Packed and unpacked sizes are
            // equal because the data is stored.
            fields.putInt(data.length).putInt(data.length).put((byte) 2).putInt((int) crc.getValue())
                    .putInt((40 << 25) | (3 << 21) | (25 << 16) | (12 << 11)).put((byte) 20).put((byte) 0x30)
                    .putShort((short) name.length).putInt(0x20).put(name);
            // The data follows its header block directly, and its length is given only by the size
            // fields. For "top.txt", the 15 data bytes follow a 7+25+7 = 39-byte block.
            block(out, 0x74, 0x8000, fields.array());
            out.write(data);
        }
        // The end block carries no fields, so it is just the 7 fixed bytes.
        block(out, 0x7b, 0x4000, new byte[0]);
        Files.write(rar.toPath(), out.toByteArray());
    }

    /** A header block: the low 16 bits of the CRC32 of the rest, type, flags, size and fields. */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] fields) {
        // The 7 fixed bytes are CRC (2), type (1), flags (2) and size (2).
        ByteBuffer head = ByteBuffer.allocate(7 + fields.length).order(ByteOrder.LITTLE_ENDIAN);
        // A zero takes the CRC's place for now, so that type, flags, size and fields land at their
        // offsets. The size counts the whole block, fixed bytes included.
        head.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) head.capacity()).put(fields);
        CRC32 crc = new CRC32();
        // The CRC covers everything after its own two bytes.
        crc.update(head.array(), 2, head.capacity() - 2);
        // The absolute putShort writes at offset 0 without moving the position. The cast keeps the
        // low 16 bits of the CRC.
        head.putShort(0, (short) crc.getValue());
        out.write(head.array(), 0, head.capacity());
    }

    @Test
    public void addFilesThroughThePicker() throws Exception {
        zip(new File(home, "box.zip"), "top.txt");
        write("more.txt", "more");
        MainActivity main = start();
        tap(main, "box.zip");
        menu(main, R.id.menu_addfile);
        // The add-file dialog is expected to offer exactly five kinds.
        ListView kinds = shown(main, "add_file").findViewById(R.id.lvAddFile);
        assertEquals(5, kinds.getAdapter().getCount());
        // The click is given by position with no view, which is all this test needs to reach the
        // all-files entry at position 4.
        kinds.performItemClick(null, 4, 4);
        Start.settle();

        // All files: the explorer in its picker mode (mode_file_add) with its confirm bar.
        Intent pick = shadowOf(main).getNextStartedActivity();
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, pick).setup().get();
        Start.settle();
        AlzipExplorerFragment picker = (AlzipExplorerFragment) chooser.getFragmentManager().findFragmentByTag("explorer");
        // The confirm button starts disabled and only turns on once something is ticked.
        assertFalse(picker.getPasteButton().isEnabled());
        tapRow(chooser, "more.txt");
        picker.getPasteButton().performClick();
        // Confirming finishes the chooser with RESULT_OK and the ticked paths in
        // result_items_path.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(new File(home, "more.txt").getPath(), shadowOf(chooser).getResultIntent().getStringArrayExtra("result_items_path")[0]);

        // Handing the result back makes the app add more.txt to box.zip and list the archive
        // again.
        shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Start.settle();
        assertEquals(Arrays.asList("..", "more.txt", "top.txt"), rows(main));
        assertEquals(Arrays.asList("more.txt", "top.txt"), entries(new File(home, "box.zip")));
    }

    @Test
    public void editInsideAnArchive() throws Exception {
        File box = zip(new File(home, "box.zip"), "docs/inner.txt", "top.txt", "other.txt");
        write("more.txt", "more");
        write("moved.txt", "moved");
        MainActivity main = start();
        tap(main, "box.zip");
        longPress(main, "other.txt");
        menu(main, R.id.menu_delete);
        // Deleting inside the archive asks in base_dialog. Only the positive answer rewrites the
        // archive without other.txt.
        press(main, "base_dialog", R.id.btnPositive);
        assertEquals(Arrays.asList("docs/inner.txt", "top.txt"), entries(box));

        longPress(main, "top.txt");
        menu(main, R.id.menu_rename);
        // type fills the rename field with a bare name, so the entry stays at the archive's root.
        type(main, "rename_dialog", "renamed.txt");
        press(main, "rename_dialog", R.id.btnPositive);
        assertEquals(Arrays.asList("docs/inner.txt", "renamed.txt"), entries(box));

        // entries pasted out of the archive are extracted
        longPress(main, "docs");
        // The copied folder is pasted outside the archive, which extracts it into home as
        // docs/inner.txt.
        menu(main, R.id.menu_copy);
        tap(main, "..");
        menu(main, R.id.menu_paste);
        assertEquals("text of docs/inner.txt", read(new File(home, "docs/inner.txt")));

        // files pasted into it are added, copied or moved
        longPress(main, "more.txt");
        menu(main, R.id.menu_copy);
        tap(main, "box.zip");
        // A copy pasted in leaves its source on disk. The cut moved.txt below is removed from disk
        // once it has been added.
        menu(main, R.id.menu_paste);
        tap(main, "..");
        longPress(main, "moved.txt");
        menu(main, R.id.menu_cut);
        tap(main, "box.zip");
        menu(main, R.id.menu_paste);
        assertEquals(Arrays.asList("docs/inner.txt", "more.txt", "moved.txt", "renamed.txt"), entries(box));
        assertTrue(new File(home, "more.txt").exists());
        assertFalse(new File(home, "moved.txt").exists());
        // a moved folder keeps the file that was skipped on a name clash
        write("docs/new.txt", "new");
        tap(main, "..");
        // The only clash is docs/inner.txt, which the earlier paste put on disk. Answering no
        // skips it, so it stays on disk with the archive's text while new.txt moves in.
        longPress(main, "docs");
        menu(main, R.id.menu_cut);
        tap(main, "box.zip");
        menu(main, R.id.menu_paste);
        press(main, "check_dialog", R.id.btnNegative);
        assertTrue(entries(box).contains("docs/new.txt"));
        assertFalse(new File(home, "docs/new.txt").exists());
        assertEquals("text of docs/inner.txt", read(new File(home, "docs/inner.txt")));

        // deleting every entry offers to delete the archive file
        menu(main, R.id.menu_select);
        menu(main, R.id.menu_select_all);
        menu(main, R.id.menu_delete);
        assertEquals(main.getString(R.string.dialog_delete_compressfile_confirm_message), message(main, "base_dialog"));
        press(main, "base_dialog", R.id.btnPositive);
        assertFalse(box.exists());
        // Once the archive file is deleted, the explorer shows the folder it lay in.
        assertEquals(home.getPath(), explorer(main).getCurrentPath());
    }

    @Test
    public void shareFoldersAsAZip() throws Exception {
        write("docs/a.txt", "alpha");
        write("b.txt", "beta");
        MainActivity main = start();
        // docs and b.txt are selected together. Export asks first, and the positive answer zips
        // them and starts a send chooser.
        longPress(main, "docs");
        tap(main, "b.txt");
        menu(main, R.id.menu_export);
        press(main, "base_dialog", R.id.btnPositive);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File zip = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The zip is named after the folder being shown, home. The folder's entries keep their
        // docs/ prefix, while b.txt sits at the root.
        assertEquals("home.zip", zip.getName());
        assertEquals(Arrays.asList("b.txt", "docs/a.txt"), entries(zip));
    }

    @Test
    public void searchInAnArchive() throws Exception {
        zip(new File(home, "box.zip"), "docs/report.txt", "top.txt", "docs/other.txt");
        MainActivity main = start();
        tap(main, "box.zip");
        // Passing true submits the query. The results list matching entries from any folder by
        // name, with no ".." row.
        main.getSearchMenu().setQueryText("report", true);
        Start.settle();
        assertEquals(Arrays.asList("report.txt"), rows(main));
        // The status bar uses the plural string with the count 1, matching the single hit.
        assertEquals(main.getResources().getQuantityString(R.plurals.search_result_desc, 1, "1"), status(main));
    }

    @Test
    public void openFromAnotherApp() throws Exception {
        File box = zip(new File(home, "box.zip"), "docs/inner.txt", "top.txt");
        File sent = new File(tmp.newFolder("elsewhere"), "sent.zip");
        // The archive is moved out of home, so the only way it reaches the app is the registered
        // content stream.
        assertTrue(box.renameTo(sent));
        File data = write("data.bin", "whatever");
        // With this preference on, the archive that arrives is expected to be extracted rather
        // than just browsed.
        prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_associate_archive_auto), true).commit();
        Uri uri = Uri.parse("content://some.app/files/42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(sent));
        ActivityController<MainActivity> controller = Start.start(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/zip"));
        MainActivity main = controller.get();

        // The stream is copied to the download folder, under a made-up name, and extracted there.
        File[] copies = new File(FileUtils.getDownloadDirectory()).listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, copies.length);
        // The anchored pattern strips only a final ".zip", not one inside the name.
        File extracted = new File(copies[0].getPath().replaceAll("\\.zip$", ""));
        assertEquals("text of top.txt", read(new File(extracted, "top.txt")));
        assertEquals(extracted.getPath(), explorer(main).getCurrentPath());
        assertEquals(Arrays.asList("..", "docs", "top.txt"), rows(main));

        // A file sent as octet-stream whose name is no archive's gets a warning first.
        // (the system pauses the screen, hands it the intent and resumes it)
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(data), "application/octet-stream")).resume();
        Start.settle();
        assertTrue(message(main, "base_dialog"), message(main, "base_dialog").contains("data.bin"));
        // The positive answer opens the file anyway, through a chooser whose view intent points at
        // data.bin itself.
        press(main, "base_dialog", R.id.btnPositive);
        Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(data.getPath(), view.getData().getPath());
    }

    /** The media store as far as the picker reads it: one document. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The path is static because Robolectric builds the provider instance itself. The test
         * sets it before registering the provider.
         */
        static String document;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs exactly as many values as the projection has columns. The five values
            // here are placed by position, so they must line up with the columns the picker asks
            // for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { 1L, 0L, new File(document).getName(), document, new File(document).length() });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void mediaPickerListsDocumentsAndReturnsTheTickedOnes() throws Exception {
        MediaStoreStandIn.document = write("notes.txt", "notes").getPath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MediaChooserActivity.class).putExtra("request", 3)
                .putExtra("current_archive_parent_path", home.getPath());
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, pick).setup().get();
        Start.settle();
        GridView items = chooser.findViewById(R.id.itemGridView);
        assertEquals(1, items.getAdapter().getCount());
        // The item is ticked by position. The select button then returns its path as the first
        // result entry.
        items.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.btn_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(MediaStoreStandIn.document, shadowOf(chooser).getResultIntent().getStringArrayExtra("result_items_path")[0]);
    }

    // ---- the rules these jobs rest on ----

    /** 2 GiB and more is not compressed; 4 GiB and more is not extracted, 2 to 4 GiB only from zip or egg. */
    @Test
    public void sizeLimits() throws Exception {
        // 4L << 30 is 4294967296 bytes (4 GiB), 3L << 30 is 3221225472 and 2L << 30 is 2147483648.
        // makeFile only sets the length, so no disk space is used.
        makeFile(new File(home, "huge.zip"), 4L << 30);
        makeFile(new File(home, "mid.alz"), 3L << 30);
        makeFile(new File(home, "mid.zip"), 3L << 30);
        makeFile(new File(home, "big.bin"), 2L << 30);
        MainActivity main = start();
        String limit64 = main.getString(R.string.error_achive_file_limit64);
        String limit = main.getString(R.string.error_achive_file_limit);

        // huge.zip is a zip, but at 4 GiB it still gets the limit64 message.
        longPress(main, "huge.zip");
        menu(main, R.id.menu_decompress);
        assertEquals(limit64, message(main, "base_dialog"));
        press(main, "base_dialog", R.id.btnPositive);
        // Deselecting clears the selection, so the next long press selects one file again.
        menu(main, R.id.menu_deselect);

        // mid.alz is 3 GiB and neither zip nor egg, so it gets the other limit message.
        longPress(main, "mid.alz");
        menu(main, R.id.menu_decompress);
        assertEquals(limit, message(main, "base_dialog"));
        press(main, "base_dialog", R.id.btnPositive);
        menu(main, R.id.menu_deselect);

        // mid.zip is also 3 GiB, but as a zip it gets past the check to the decompress dialog,
        // which is then cancelled.
        longPress(main, "mid.zip");
        menu(main, R.id.menu_decompress);
        assertNotNull(dialog(main, "decompress_dialog"));
        press(main, "decompress_dialog", R.id.btnNegative);
        menu(main, R.id.menu_deselect);

        longPress(main, "big.bin");
        menu(main, R.id.menu_compress);
        // big.bin is exactly 2 GiB and is refused, so the compress limit includes 2 GiB itself,
        // and no compress dialog opens.
        assertEquals(main.getString(R.string.error_compress_file_limit), message(main, "base_dialog"));
        assertNull(dialog(main, "compress"));
    }

    /**
     * Each archive gets a folder named after it without its extension (unticked, the entries go
     * beside it); an archive that fails is listed with its error.
     */
    @Test
    public void extractedFolderNameAndFailureList() throws Exception {
        // The folder for v1.2.zip is "v1.2", so only the last extension is removed.
        zip(new File(home, "v1.2.zip"), "a.txt");
        // bad.zip is plain text under a zip name, so its extract fails.
        write("bad.zip", "this is no zip at all");
        zip(new File(home, "flat.zip"), "b.txt");
        MainActivity main = start();
        longPress(main, "v1.2.zip");
        tap(main, "bad.zip");
        menu(main, R.id.menu_decompress);
        press(main, "decompress_dialog", R.id.btnPositive);
        // The good archive is extracted despite the bad one, and the error list holds one row, for
        // bad.zip.
        assertTrue(new File(home, "v1.2/a.txt").exists());
        ListView errors = shown(main, "error_list").findViewById(R.id.error_list);
        assertEquals(1, errors.getAdapter().getCount());
        press(main, "error_list", R.id.btnPositive);

        longPress(main, "flat.zip");
        menu(main, R.id.menu_decompress);
        // The click unticks the option to make a folder for the archive, so b.txt goes beside
        // flat.zip.
        shown(main, "decompress_dialog").findViewById(R.id.cbNewArchiveName).performClick();
        press(main, "decompress_dialog", R.id.btnPositive);
        assertTrue(new File(home, "b.txt").exists());
        assertFalse(new File(home, "flat").exists());
    }

    /**
     * An existing name asks to overwrite; the password field's Done submits the dialog, and the
     * password mask choice is remembered. Saving to
     * another folder (what a write-protected folder offers) ends with the question to open that
     * folder. Only devices before Lollipop have write-protected folders, so the question that
     * onConfirm asks there is shown here with the answer it hands on.
     */
    @Test
    public void compressOverAnArchiveAndIntoAnotherFolder() throws Exception {
        write("a.txt", "alpha");
        // b.zip holds plain text, not a zip. Overwriting replaces it entirely, so afterwards it
        // holds only a.txt.
        write("b.zip", "old");
        File other = tmp.newFolder("other");
        MainActivity main = start();
        longPress(main, "a.txt");
        menu(main, R.id.menu_compress);
        Dialog dialog = shown(main, "compress");
        ((EditText) dialog.findViewById(R.id.etFileName)).setText("b");
        dialog.findViewById(R.id.cbEditPassword).performClick();
        ((EditText) dialog.findViewById(R.id.etPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Start.settle();
        assertTrue(message(main, "base_dialog"), message(main, "base_dialog").contains("b.zip"));
        press(main, "base_dialog", R.id.btnPositive);
        assertEquals(Arrays.asList("a.txt"), entries(new File(home, "b.zip")));

        longPress(main, "a.txt");
        menu(main, R.id.menu_compress);
        // the unmasked password is remembered
        assertFalse(((CheckBox) shown(main, "compress").findViewById(R.id.cbEditPassword)).isChecked());
        AlzipExplorerFragment explorer = explorer(main);
        // onConfirm closes the dialog and asks the question in its place
        dialog(main, "compress").dismiss();
        String target = new File(other, "a.zip").getPath();
        // The callback is built with a target in the other folder, ZIP and UTF-8. The empty
        // strings and zeros are passed as they stand.
        explorer.showBaseDialog("", "", 0, new ArchiveEntryDialogCallback(explorer, target, "", ArchiveType.ZIP, 0, "UTF-8"),
                ButtonType.YES_NO.getValue());
        // The first yes lets the compress into the other folder run. The next question must name
        // the target path.
        press(main, "base_dialog", R.id.btnPositive);
        assertTrue(message(main, "base_dialog"), message(main, "base_dialog").contains(target));
        // The second yes opens the other folder, and the archive there holds a.txt.
        press(main, "base_dialog", R.id.btnPositive);
        assertEquals(other.getPath(), explorer.getCurrentPath());
        assertEquals(Arrays.asList("a.txt"), entries(new File(target)));
    }
}
