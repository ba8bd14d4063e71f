/*
 * Runs ExtractTask in copy mode and move mode over a folder whose name already exists at the
 * destination. Each conflict gets an answer from a rule based on the file name. The test then
 * checks the files left on both sides, the reported events and the paths reported as written.
 */
package com.dorvira.example.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.dorvira.example.data.FileItem;
import com.dorvira.lib.baseexplorer.b.Section;
import com.pelbetor.unziptoolextrator.R;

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

/** The copy job of the service, run on a worker thread as ALZipService runs it: a folder copied onto one of its name. */
@RunWith(RobolectricTestRunner.class)
public class FileTaskTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gets the task's callbacks and answers its conflict queries; JUnit creates a new test
     * instance for each test, so each test gets its own recorder.
     */
    private final TaskRecorder rec = new TaskRecorder();
    /**
     * Paths that the task reports through its listener as written.
     */
    private final List<String> written = new ArrayList<>();

    /**
     * Creates the missing parent folders first, so nested paths such as tree/sub/z.txt can be
     * written in one call.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Gives the task a notification through the platform NotificationManager; copyTask does this
     * for every task before it is run.
     */
    private void notify(BackgroundTask task) {
        Context context = RuntimeEnvironment.getApplication();
        task.showNotification((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), context,
                null, context.getPackageName(), "title", "", "job", R.drawable.ic_notify_copy_small, R.drawable.ic_notify_copy);
    }

    private ExtractTask copyTask(File dest, File source, boolean move) {
        // rec is passed twice: once as the handler of start, done and error reports, and once as
        // the listener asked about conflicts. The move flag selects a move instead of a copy.
        ExtractTask task = new ExtractTask(1, id -> { }, rec, rec, dest.getPath(), move);
        // Ignores the listener's second argument and keeps only the written paths.
        task.setListener((paths, unused) -> written.addAll(Arrays.asList(paths)));
        task.setSources(new FileItem(source));
        notify(task);
        return task;
    }

    @Test
    public void copyFolderAnswersRenameAndSkip() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "tree/x.txt"), "new x");
        write(new File(src, "tree/y.txt"), "new y");
        write(new File(src, "tree/sub/z.txt"), "z");
        File dest = tmp.newFolder("dest");
        write(new File(dest, "tree/x.txt"), "old x");
        write(new File(dest, "tree/y.txt"), "old y");
        // The folder is merged (2), x is renamed (3), y is skipped (4).
        ExtractTask task = copyTask(dest, new File(src, "tree"), false);
        // The entry asked about is cast to Section and matched by the name of its source file, so
        // the tree folder itself gets the default answer.
        rec.option = entry -> {
            String name = ((Section) entry).getSource().getName();
            return name.equals("x.txt") ? 3 : name.equals("y.txt") ? 4 : 2;
        };
        rec.run(task);

        assertEquals(1L, rec.result);
        // There are three conflicts: the tree folder, x.txt and y.txt; sub/z.txt has no
        // counterpart in dest, so it is copied without a query.
        assertEquals(Arrays.asList("start", "conflict", "conflict", "conflict", "done"), rec.events);
        File tree = new File(dest, "tree");
        assertEquals("old x", read(new File(tree, "x.txt")));
        // The renamed copy takes the first free name, x (2).txt, and the old x keeps its text.
        assertEquals("new x", read(new File(tree, "x (2).txt")));
        assertEquals("old y", read(new File(tree, "y.txt")));
        assertEquals("z", read(new File(tree, "sub/z.txt")));
        // A copy leaves the source in place.
        assertTrue(new File(src, "tree/x.txt").exists());
        // The reported paths include the renamed target, and the failure message lists them all.
        assertTrue(written.toString(), written.stream().anyMatch(p -> p.endsWith("tree/x (2).txt")));
    }

    @Test
    public void moveKeepsTheSkippedSource() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "tree/x.txt"), "new x");
        write(new File(src, "tree/y.txt"), "new y");
        File dest = tmp.newFolder("dest");
        write(new File(dest, "tree/y.txt"), "old y");
        ExtractTask task = copyTask(dest, new File(src, "tree"), true);
        // Only y.txt and the folder conflict here, because x.txt has no counterpart in dest.
        rec.option = entry -> ((Section) entry).getSource().getName().equals("y.txt") ? 4 : 2;
        rec.run(task);

        assertEquals("new x", read(new File(dest, "tree/x.txt")));
        // A moved file is gone from the source.
        assertFalse(new File(src, "tree/x.txt").exists());
        // A skipped file is neither moved nor deleted, so the source and the existing destination
        // copy both keep their text.
        assertEquals("new y", read(new File(src, "tree/y.txt")));
        assertEquals("old y", read(new File(dest, "tree/y.txt")));
    }
}
