package com.pelbetor.unziptoolextrator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvira.mystic.Archive;
import com.dorvira.mystic.ArchiveOptions;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The archive engine (the "mystic" stand-in) through ExplorerArchive, as the archive tasks use it. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Options options = new Options();
    private final ExplorerArchive archive = new ExplorerArchive();

    /** Answers the engine's queries the way the tasks do. */
    static class Options implements ArchiveOptions {
        final List<String> paths = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        String password = "";
        String newName = "";
        int progressAnswer = 1;

        public int onNotifyProgress(int index, int type, long processed, long total, boolean intermediate) {
            return progressAnswer;
        }

        public int onNotifyActivityStart(int index, int type, boolean nested) {
            return 1;
        }

        public int onNotifyActivityFinish(int index, int type, int code, boolean nested) {
            return 1;
        }

        public int onQueryPassword(int index, int retryCount, long password) {
            Archive.setString(password, this.password);
            return 1;
        }

        public int onFileNameCollision(String path, long newPath) {
            return 1;
        }

        public int onNameInArchiveCollision(String nameInArchive, long newName) {
            Archive.setString(newName, this.newName);
            return 1;
        }

        public int onQueryFileName(int index, long fileName, long encoding) {
            if (index >= paths.size()) {
                return 0;
            }
            Archive.setString(fileName, paths.get(index));
            return 1;
        }

        public int onQueryNameInArchive(int index, long nameInArchive) {
            if (index >= names.size()) {
                return 0;
            }
            Archive.setString(nameInArchive, names.get(index));
            return 1;
        }

        public int onQueryNextArchiveFileName(int index, String name, long nextName) {
            return 0;
        }
    }

    @After
    public void release() {
        archive.close2();
    }

    /** A zip of name/content pairs; a name ending in "/" is a folder. */
    private String makeZip(String... entries) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file.getPath();
    }

    private String open(String path) {
        archive.configure(options);
        assertEquals(0, archive.openWithEncoding(path, ""));
        return path;
    }

    private List<String> entries(String path) {
        archive.closeArchive();
        open(path);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < archive.countFiles(); i++) {
            names.add(archive.getFileInfo2(i, "").getRelativePath());
        }
        return names;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void listsEntriesWithTheirFolder() throws IOException {
        String zip = open(makeZip("docs/", "", "docs/a.txt", "alpha", "b.txt", "beta"));

        assertEquals(3, archive.countFiles());
        FileInfo folder = archive.getFileInfo2(0, "");
        FileInfo file = archive.getFileInfo2(1, "");
        assertTrue(folder.isFolder());
        assertEquals(zip + "/docs/a.txt", file.getPath());
        assertEquals("docs/a.txt", file.getRelativePath());
        assertEquals(5, file.getSize());
        assertFalse(file.isFolder());
    }

    @Test
    public void extractsAllAndOneEntryWithItsDepth() throws IOException {
        open(makeZip("docs/", "", "docs/a.txt", "alpha", "b.txt", "beta"));
        File all = tmp.newFolder();
        File one = tmp.newFolder();

        assertEquals(0, archive.extractAll(all.getPath(), null));
        assertEquals(0, archive.extractEntries(one.getPath(), Arrays.asList(1), 1, null));

        assertEquals("alpha", read(new File(all, "docs/a.txt")));
        assertEquals("beta", read(new File(all, "b.txt")));
        assertEquals("alpha", read(new File(one, "a.txt")));
        assertFalse(new File(one, "docs").exists());
        // a task that is cancelled answers progress with 3840, which ends the extraction
        options.progressAnswer = 3840;
        assertEquals(3840, archive.extractAll(tmp.newFolder().getPath(), null));
    }

    @Test
    public void createsZipOfTwoFilesAtTwoLevels() throws IOException {
        File top = tmp.newFile("top.txt");
        File inner = tmp.newFile("inner.txt");
        Files.write(top.toPath(), "top".getBytes(StandardCharsets.UTF_8));
        Files.write(inner.toPath(), "inner".getBytes(StandardCharsets.UTF_8));
        options.paths.addAll(Arrays.asList(top.getPath(), inner.getPath()));
        options.names.addAll(Arrays.asList("top.txt", "sub/inner.txt"));
        String zip = new File(tmp.getRoot(), "new.zip").getPath();
        archive.configure(options);

        assertEquals(0, archive.createArchive2(zip, "zip", 2, 0, 0, 2, "UTF-8", null));

        assertEquals(Arrays.asList("top.txt", "sub/inner.txt"), entries(zip));
        File out = tmp.newFolder();
        assertEquals(0, archive.extractAll(out.getPath(), null));
        assertEquals("inner", read(new File(out, "sub/inner.txt")));
    }

    @Test
    public void wrongPasswordGivesThePasswordCode() throws IOException {
        File file = new File(tmp.getRoot(), "locked.zip");
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip("secret.txt");
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zip = new ZipFile(file, "right".toCharArray())) {
            zip.addStream(new ByteArrayInputStream("hidden".getBytes(StandardCharsets.UTF_8)), parameters);
        }
        open(file.getPath());
        assertTrue(archive.getFileInfo2(0, "").hasAttributes());
        File out = tmp.newFolder();

        options.password = "wrong";
        assertEquals(33554688, archive.extractAll(out.getPath(), null));
        assertFalse(new File(out, "secret.txt").exists());
        options.password = "right";
        assertEquals(0, archive.extractAll(out.getPath(), null));
        assertEquals("hidden", read(new File(out, "secret.txt")));
    }

    @Test
    public void addsDeletesAndRenamesEntries() throws IOException {
        String zip = open(makeZip("docs/", "", "docs/a.txt", "alpha", "b.txt", "beta"));
        File extra = tmp.newFile("c.txt");
        File added = new File(tmp.getRoot(), "added.zip");
        File deleted = new File(tmp.getRoot(), "deleted.zip");
        File renamed = new File(tmp.getRoot(), "renamed.zip");
        // the new entry collides with b.txt; the task answers with a unique name
        options.paths.add(extra.getPath());
        options.names.add("b.txt");
        options.newName = "b (2).txt";

        assertEquals(0, archive.add(added.getPath(), 1, null));
        assertEquals(0, archive.deleteEntries(deleted.getPath(), Arrays.asList(2), null));
        options.names.clear();
        options.names.addAll(Arrays.asList("papers", "papers/a.txt"));
        assertEquals(0, archive.removeEntries(renamed.getPath(), Arrays.asList(0, 1), null));

        assertEquals(Arrays.asList("docs", "docs/a.txt", "b.txt", "b (2).txt"), entries(added.getPath()));
        assertEquals(Arrays.asList("docs", "docs/a.txt"), entries(deleted.getPath()));
        assertEquals(Arrays.asList("papers", "papers/a.txt", "b.txt"), entries(renamed.getPath()));
        assertEquals(3, entries(zip).size());
    }

    @Test
    public void alzIsAnUnsupportedFormat() throws IOException {
        File alz = tmp.newFile("old.alz");
        Files.write(alz.toPath(), "ALZ\u0001 not a zip".getBytes(StandardCharsets.ISO_8859_1));
        archive.configure(options);

        assertEquals(33558016, archive.openWithEncoding(alz.getPath(), ""));
        assertEquals(33558016, archive.createArchive2(new File(tmp.getRoot(), "new.alz").getPath(), "alz", 0, 0, 0, 1, "UTF-8", null));
    }
}
