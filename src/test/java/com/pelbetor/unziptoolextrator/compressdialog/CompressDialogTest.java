/*
 * Drives the compress dialog under Robolectric through a stub callback that records its five
 * arguments into confirmed. open() shows a fresh dialog and flushes the fragment transaction and
 * main looper so its views exist, and choose() sets the format, then the level, encoding and
 * password. One test checks that an empty name blocks confirmation and that a full name is handed
 * over with the chosen values. The other checks that a second dialog starts on the format and
 * level confirmed in the first.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.ArchiveType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The compress dialog as the explorer opens it: name, password, format, level and encoding. */
@RunWith(RobolectricTestRunner.class)
public class CompressDialogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Stays null until onConfirm runs, then holds fileName, password, type, method and encoding in
     * that order; returning true there lets the dialog close.
     */
    private Object[] confirmed;

    private CompressDialog open() {
        CompressDialog dialog = new CompressDialog();
        dialog.setCallback(new CompressCallback() {
            public boolean onConfirm(DialogFragment d, String fileName, String password, ArchiveType type, int method, String encoding) {
                confirmed = new Object[] { fileName, password, type, method, encoding };
                return true;
            }
            public void onCancel() { }
        });
        dialog.setTargetPath(tmp.getRoot().getPath());
        dialog.setFileName("photos");
        dialog.show(activity.getFragmentManager(), "compress_dialog");
        // Without flushing the transaction and idling the looper, getDialog() could still be null
        // when the tests look up views.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static Spinner spinner(CompressDialog dialog, int id) {
        return (Spinner) dialog.getDialog().findViewById(id);
    }

    private static void choose(CompressDialog dialog, int format, int level, int encoding, String password) {
        spinner(dialog, R.id.spFormat).setSelection(format);
        // Spinner selection callbacks are posted to the looper, so idling here runs the format's
        // callback before the level and encoding are chosen.
        shadowOf(Looper.getMainLooper()).idle();
        spinner(dialog, R.id.spMethod).setSelection(level);
        spinner(dialog, R.id.spEncoding).setSelection(encoding);
        ((EditText) dialog.getDialog().findViewById(R.id.etPassword)).setText(password);
    }

    @Test
    public void refusesEmptyNameAndHandsFullOneToCallback() {
        CompressDialog dialog = open();
        EditText name = (EditText) dialog.getDialog().findViewById(R.id.etFileName);
        Button compress = (Button) dialog.getDialog().findViewById(R.id.btnPositive);
        assertEquals("photos", name.getText().toString());

        name.setText("");
        // An empty name disables the button, and the forced click below still reaches no callback
        // and leaves the dialog fragment registered.
        assertFalse(compress.isEnabled());
        compress.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(confirmed);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("base_dialog"));

        name.setText("photos");
        choose(dialog, 1, 2, 2, "pw1");
        compress.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shiftJis = activity.getResources().getStringArray(R.array.archive_encoding_alz_iconv)[2];
        // Format index 1 gives "photos" the ".alz" extension, the method arrives as the chosen
        // level index 2, and the encoding is entry 2 of the encoding array.
        assertEquals("photos.alz", confirmed[0]);
        assertEquals("pw1", confirmed[1]);
        assertEquals(ArchiveType.ALZ, confirmed[2]);
        assertEquals(2, confirmed[3]);
        assertEquals(shiftJis, confirmed[4]);
        // onConfirm returned true, so the dialog has been dismissed.
        assertNull(dialog.getDialog());
    }

    @Test
    public void opensWithTheLastFormatAndLevel() {
        CompressDialog first = open();
        choose(first, 2, 1, 0, "");
        first.getDialog().findViewById(R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CompressDialog second = open();
        // The second dialog is a new instance, so these positions must be carried over from what
        // the first one confirmed.
        assertEquals(2, spinner(second, R.id.spFormat).getSelectedItemPosition());
        assertEquals(1, spinner(second, R.id.spMethod).getSelectedItemPosition());
    }
}
