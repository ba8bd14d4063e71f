package com.pelbetor.unziptoolextrator.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvira.example.data.FileItem;
import com.dorvira.example.task.TaskRecorder;
import com.pelbetor.unziptoolextrator.core.FileInfo;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchivePresenterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... names) throws IOException {
        File zip = new File(tmp.getRoot(), "tree.zip");
        try (ZipFile file = new ZipFile(zip)) {
            for (String name : names) {
                ZipParameters parameters = new ZipParameters();
                parameters.setFileNameInZip(name);
                file.addStream(new ByteArrayInputStream(name.getBytes()), parameters);
            }
        }
        return zip;
    }

    private static List<String> children(FileItem folder) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folder.getChildCount(); i++) {
            FileItem child = (FileItem) folder.getChild(i);
            if (!child.isUpperFolder()) {
                names.add(child.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void openArchiveAndWalkIntoFolder() throws IOException {
        File zip = zip("top.txt", "docs/inner.txt", "docs/deep/last.txt");
        ArchivePresenter presenter = new ArchivePresenter();
        TaskRecorder open = new TaskRecorder();
        assertTrue(presenter.openArchive(zip.getPath(), open, "", false, "") > 0);
        open.waitDone();
        assertEquals(List.of("docs", "top.txt"), children((FileItem) presenter.getRootItem()));

        TaskRecorder walk = new TaskRecorder();
        presenter.openArchive(zip.getPath() + "/docs", walk, "", false, "");
        walk.waitDone();
        FileItem folder = (FileItem) presenter.getRootItem();
        assertEquals(zip.getPath() + "/docs", folder.getPath());
        assertEquals(List.of("deep", "inner.txt"), children(folder));
    }

    @Test
    public void searchArchiveForEntryName() throws IOException {
        File zip = zip("report.txt", "docs/old Report.doc", "docs/notes.txt");
        ArchivePresenter presenter = new ArchivePresenter();
        TaskRecorder open = new TaskRecorder();
        presenter.openArchive(zip.getPath(), open, "", false, "");
        open.waitDone();

        TaskRecorder search = new TaskRecorder();
        presenter.searchArchive((FileInfo) presenter.getRootItem(), "report", search);
        search.waitDone();
        assertEquals(List.of("old Report.doc", "report.txt"), children((FileItem) presenter.getRootItem()));
    }
}
