package com.dorvira.example.search;

import static org.junit.Assert.assertEquals;

import com.dorvira.example.data.FileItem;
import com.dorvira.example.task.TaskRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePresenterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void searchFolderTreeForName() throws IOException {
        File root = tmp.newFolder("root");
        new File(root, "sub/deeper").mkdirs();
        new File(root, "Report.txt").createNewFile();
        new File(root, "sub/deeper/old report.doc").createNewFile();
        new File(root, "sub/notes.txt").createNewFile();
        FilePresenter presenter = new FilePresenter();
        TaskRecorder rec = new TaskRecorder();

        presenter.searchFiles(root.getPath(), "REPORT", rec);
        rec.waitDone();

        assertEquals(1L, rec.result);
        List<String> found = new ArrayList<>();
        FileItem results = (FileItem) presenter.getRootItem();
        for (int i = 0; i < results.getChildCount(); i++) {
            found.add(results.getChild(i).getName());
        }
        Collections.sort(found);
        assertEquals(List.of("Report.txt", "old report.doc"), found);
    }
}
