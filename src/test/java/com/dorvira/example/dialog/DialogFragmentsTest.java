package com.dorvira.example.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvira.example.util.FormatUtil;
import com.pelbetor.unziptoolextrator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

/** The name input and the properties dialogs, shown from an activity. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void show(DialogFragment dialog) {
        dialog.show(activity.getFragmentManager(), "dialog");
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nameInputStripsForbiddenCharacters() {
        EditDialogFragment dialog = EditDialogFragment.newInstance("Rename", "", 0, null, "", SelectMode.SELECT_ALL.getValue(), true);
        show(dialog);
        EditText name = (EditText) dialog.getDialog().findViewById(R.id.dialog_view_filename);
        name.setText("re:port*<1>?.txt");
        assertEquals("report1.txt", name.getText().toString());
    }

    @Test
    public void progressSetBeforeShowingIsKept() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMax(10);
        dialog.setProgress(4);
        dialog.show();
        assertEquals(4, dialog.getProgress());
    }

    @Test
    public void propertiesCountFolderSize() throws Exception {
        File dir = tmp.newFolder("album");
        File sub = new File(dir, "2019");
        sub.mkdir();
        for (File file : new File[] {new File(dir, "a.jpg"), new File(sub, "b.jpg"), new File(sub, "c.jpg")}) {
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            out.setLength(1000);
            out.close();
        }
        FilePropertyDialog dialog = FilePropertyDialog.newInstance(dir.getPath());
        show(dialog);
        TextView size = (TextView) dialog.getDialog().findViewById(R.id.file_size);
        TextView detail = (TextView) dialog.getDialog().findViewById(R.id.file_detail);
        String expected = activity.getString(R.string.dialog_property_size_templete, FormatUtil.formatFileSize(3000), "3,000");
        for (int i = 0; i < 500 && !expected.equals(size.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, size.getText().toString());
        // The folder's own entry is not counted: one subfolder and three files below it.
        assertEquals(activity.getResources().getQuantityString(R.plurals.dialog_property_file_detail_folder, 1, "1") + ", "
                + activity.getResources().getQuantityString(R.plurals.dialog_property_file_detail_file, 3, "3"),
                detail.getText().toString());
    }
}
