/*
 * Builds a small folder on disk, lists it through FilePresenter, sorts it, and checks the rows of
 * FileListAdapter. The ".." row has no checkbox, a folder row shows its child count and a file row
 * shows its formatted size. Checks must survive select-all, a checkbox tap and a rebind of the
 * view.
 */
package com.dorvira.example.adapter;

import static com.pelbetor.unziptoolextrator.Screen.makeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvira.example.data.SortType;
import com.dorvira.example.search.FilePresenter;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.pelbetor.unziptoolextrator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The file list over a folder listed by the presenter, as the explorer shows it. */
@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Looks a row up by its shown name, so the test does not depend on row numbers; the test fails
     * if no row has that name.
     */
    private static int rowOf(FileListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemName(i).equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void showsFolderAndKeepsCheckedRows() throws Exception {
        File dir = tmp.newFolder("docs");
        File photos = new File(dir, "photos");
        photos.mkdir();
        makeFile(new File(photos, "1.jpg"), 10);
        makeFile(new File(photos, "2.jpg"), 10);
        makeFile(new File(dir, "note.txt"), 2048);

        FilePresenter presenter = new FilePresenter();
        final boolean[] loaded = new boolean[1];
        // The test takes onRename as the end of loading; it is the only callback that raises the
        // flag.
        presenter.getList(dir.getPath(), new ActionHandler() {
            public void onStart() { }
            public void onSelect(int error) { }
            public void onOpen(Object item) { }
            public void onDelete(Object item) { }
            public void onRename(Object item) { loaded[0] = true; }
        });
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each round
        // so results posted to it are delivered.
        for (int i = 0; i < 500 && !loaded[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);
        // The explorer sorts every listing, which puts ".." first.
        presenter.sortBy(SortType.NAME, true);

        Context context = RuntimeEnvironment.getApplication();
        FileListAdapter adapter = new FileListAdapter(context, presenter);
        adapter.setSelectable(true);
        // There are three rows: "..", photos and note.txt; the two jpg files sit inside photos and
        // are not listed.
        assertEquals(3, adapter.getCount());

        View up = adapter.getView(rowOf(adapter, ".."), null, null);
        assertEquals(View.GONE, up.findViewById(R.id.cbListSelect).getVisibility());

        View folder = adapter.getView(rowOf(adapter, "photos"), null, null);
        assertEquals("photos", ((TextView) folder.findViewById(R.id.tvListFileName)).getText().toString());
        // photos holds two files, so the plural for quantity 2 is expected, with the count passed
        // as the text "2".
        assertEquals(context.getResources().getQuantityString(R.plurals.folder_desc, 2, "2"),
                ((TextView) folder.findViewById(R.id.tvListSize)).getText().toString());

        int notePos = rowOf(adapter, "note.txt");
        View note = adapter.getView(notePos, null, null);
        assertEquals(FormatUtil.formatFileSize(2048), ((TextView) note.findViewById(R.id.tvListSize)).getText().toString());

        // Check all leaves ".." out; a tap on a box unchecks its row, and a rebind keeps the state.
        adapter.checkAll();
        // After the sort, row 0 is the ".." row, so it stays unchecked.
        assertEquals(2, adapter.getSelectedCount());
        assertFalse(adapter.isChecked(0));
        // Binds the note row again with its own view as convertView, the path a ListView takes
        // when it recycles a row.
        note = adapter.getView(notePos, note, null);
        ((CheckBox) note.findViewById(R.id.cbListSelect)).performClick();
        assertEquals(Arrays.asList(rowOf(adapter, "photos")), adapter.getCheckedPositions());
        View again = adapter.getView(notePos, note, null);
        assertFalse(((CheckBox) again.findViewById(R.id.cbListSelect)).isChecked());
        // The one row still checked, photos, is a folder.
        assertEquals(1, adapter.getSelectedFolderCount());
    }
}
