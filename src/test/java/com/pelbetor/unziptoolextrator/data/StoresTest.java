package com.pelbetor.unziptoolextrator.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dorvira.example.data.PathInfo;
import com.pelbetor.unziptoolextrator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The favourites and history stores behind the side menus. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAreSeededThenEdited() {
        for (String dir : new String[]{Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC}) {
            Environment.getExternalStoragePublicDirectory(dir).mkdirs();
        }
        FavoraiteDao dao = new FavoraiteDao(context).open();

        // Seeded on first open, Download first.
        List<FavoraiteInfo> all = dao.getAll();
        assertEquals(3, all.size());
        assertEquals(context.getString(R.string.favoraite_download), all.get(0).getDisplayName());
        assertEquals(2, all.get(0).getType());
        assertEquals(context.getString(R.string.favoraite_dcim), all.get(1).getDisplayName());
        assertEquals(context.getString(R.string.favoraite_music), all.get(2).getDisplayName());

        // A new favourite goes to the end; moving it from slot 0 to slot 3 puts it first.
        long id = dao.insert("/data/a.zip", 1, "Archive");
        assertEquals("Archive", dao.getAll().get(3).getDisplayName());
        assertEquals(4, dao.moveOrder(0, 3));
        all = dao.getAll();
        assertEquals(id, all.get(0).getRowId());
        assertEquals(context.getString(R.string.favoraite_download), all.get(1).getDisplayName());
        assertEquals(context.getString(R.string.favoraite_music), all.get(3).getDisplayName());

        assertTrue(dao.updateDisplayName(id, "Renamed"));
        assertEquals("Renamed", dao.getAll().get(0).getDisplayName());

        assertTrue(dao.containsPath("/DATA/A.ZIP"));
        assertTrue(dao.deleteByPath("/DATA/A.ZIP"));
        assertFalse(dao.containsPath("/data/a.zip"));
        assertTrue(dao.deleteById(dao.getAll().get(0).getRowId()));
        assertEquals(2, dao.getAll().size());
    }

    @Test
    public void historyIsSavedAndReadBack() {
        HistoryDao dao = new HistoryDao(context).open();
        dao.saveAll(Arrays.asList(new PathInfo("/sdcard/Music", true, 100L), new PathInfo("/sdcard/a.zip", false, 200L)));

        List<PathInfo> read = new HistoryDao(context).open().getAll();
        assertEquals(2, read.size());
        PathInfo dir = read.get(0).getPath().equals("/sdcard/Music") ? read.get(0) : read.get(1);
        PathInfo file = read.get(0) == dir ? read.get(1) : read.get(0);
        assertTrue(dir.isDirectory());
        assertEquals(100L, dir.getTimestamp());
        assertEquals("/sdcard/a.zip", file.getPath());
        assertFalse(file.isDirectory());
        assertEquals(200L, file.getTimestamp());

        // Saving replaces the whole history.
        dao.saveAll(Arrays.<PathInfo>asList());
        assertNull(dao.getAll());
    }
}
