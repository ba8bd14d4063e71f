package com.pelbetor.unziptoolextrator.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.NotificationManager;
import android.content.Context;

import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.task.BackgroundTask;
import com.dorvira.example.task.TaskRecorder;
import com.dorvira.lib.baseexplorer.b.Section;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The archive jobs of the service (compress, extract, add, delete, rename), run as ALZipService runs them. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTaskTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final String ENCODING = ExplorerArchive.defaultEncoding();

    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static <T extends BackgroundTask> T notified(T task) {
        Context context = RuntimeEnvironment.getApplication();
        task.showNotification((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), context,
                null, context.getPackageName(), "title", "", "job", R.drawable.ic_notify_compress_small, R.drawable.ic_notify_compress);
        return task;
    }

    /** An archive file as the explorer lists it (ArchivePresenter.newFileItem). */
    private static FileInfo archiveItem(File zip) {
        FileInfo info = new FileInfo(zip.getPath(), zip.lastModified(), zip.length(), false, false);
        info.setPath2(zip.getPath());
        info.setArchive(true);
        info.setTag(ENCODING);
        return info;
    }

    /** The entry of the archive with that name, as the engine lists it. */
    private static FileInfo entry(File zip, String name) {
        ExplorerArchive archive = new ExplorerArchive();
        archive.configure(null);
        archive.openWithEncoding(zip.getPath(), ENCODING);
        try {
            for (int i = 0; i < archive.countFiles(); i++) {
                FileInfo info = archive.getFileInfo2(i, ENCODING);
                if (info.getRelativePath().equals(name)) {
                    return info;
                }
            }
            throw new AssertionError(name + " not in " + zip);
        } finally {
            archive.close2();
        }
    }

    private static TreeSet<String> names(File zip) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (FileHeader header : file.getFileHeaders()) {
                names.add(header.getFileName());
            }
        }
        return names;
    }

    private DecompressTask extractTask(TaskRecorder rec, File zip, File out, String password) {
        DecompressTask task = new DecompressTask(2, id -> { }, rec, rec, null, new ArrayList<>(List.of(out.getPath())),
                null, null, ENCODING, password);
        task.setSources(archiveItem(zip));
        return notified(task);
    }

    @Test
    public void compressWithPasswordThenExtractWithRightAndWrongPassword() throws IOException {
        File src = tmp.newFolder("src");
        File[] files = {write(new File(src, "a.txt"), "alpha"), write(new File(src, "b.txt"), "beta"),
                write(new File(src, "c.txt"), "gamma")};
        File zip = new File(tmp.getRoot(), "three.zip");
        TaskRecorder rec = new TaskRecorder();
        CompressAsyncTask compress = new CompressAsyncTask(1, id -> { }, rec, rec, zip.getPath(), "secret", "zip", 1, ENCODING);
        compress.setSources(new FileItem(files[0]), new FileItem(files[1]), new FileItem(files[2]));
        rec.run(notified(compress));
        assertEquals(1L, rec.result);
        try (ZipFile file = new ZipFile(zip)) {
            assertEquals(true, file.isEncrypted());
        }
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "b.txt", "c.txt")), names(zip));

        File right = tmp.newFolder("right");
        TaskRecorder ok = new TaskRecorder();
        ok.run(extractTask(ok, zip, right, "secret"));
        assertEquals(1L, ok.result);
        for (File file : files) {
            assertEquals(new String(Files.readAllBytes(file.toPath())),
                    new String(Files.readAllBytes(new File(right, file.getName()).toPath())));
        }

        File wrong = tmp.newFolder("wrong");
        TaskRecorder bad = new TaskRecorder();
        bad.password = "guess";
        bad.run(extractTask(bad, zip, wrong, "nope"));
        // The failure is reported on the archive's section, which the error list shows.
        assertEquals(0, bad.error);
        Section section = (Section) bad.batches.get(bad.batches.size() - 1);
        assertEquals(0, section.getFlags());
        assertEquals(R.string.error_wrong_password, ErrorCodes.getErrorMessageId(section.getLevel()));
        assertFalse(new File(wrong, "a.txt").exists());
    }

    @Test
    public void addThenDeleteOneEntryAndRenameAnother() throws IOException {
        File zip = new File(tmp.getRoot(), "box.zip");
        try (ZipFile file = new ZipFile(zip)) {
            file.addFile(write(tmp.newFile("a.txt"), "a"));
            file.addFile(write(tmp.newFile("b.txt"), "b"));
        }
        File extra = write(new File(tmp.newFolder("add"), "new.txt"), "new");

        TaskRecorder added = new TaskRecorder();
        AddAsyncTask add = new AddAsyncTask(1, id -> { }, added, added, null, archiveItem(zip), true);
        add.setSources(new FileItem(extra));
        added.run(notified(add));
        assertEquals(1L, added.result);
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "b.txt", "new.txt")), names(zip));

        TaskRecorder deleted = new TaskRecorder();
        DeleteTask delete = new DeleteTask(2, id -> { }, deleted, null);
        delete.setSources(entry(zip, "a.txt"));
        deleted.run(notified(delete));
        assertEquals(1L, deleted.result);

        TaskRecorder renamed = new TaskRecorder();
        CompressItemTask rename = new CompressItemTask(3, id -> { }, renamed, null, "c.txt");
        rename.setSources(entry(zip, "b.txt"));
        renamed.run(notified(rename));
        assertEquals(1L, renamed.result);

        assertEquals(new TreeSet<>(Arrays.asList("c.txt", "new.txt")), names(zip));
        try (ZipFile file = new ZipFile(zip)) {
            assertEquals("b", new String(file.getInputStream(file.getFileHeader("c.txt")).readAllBytes()));
        }
        assertEquals(true, extra.exists());
    }
}
