/*
 * Checks that progress given to ProgressDialog before show() is still reported after it.
 */
package com.dorvira.example.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The progress dialog, shown from an activity. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void progressSetBeforeShowingIsKept() {
        ProgressDialog dialog = new ProgressDialog(activity);
        // The max of 10 is set first so that 4 lies inside the range.
        dialog.setMax(10);
        dialog.setProgress(4);
        dialog.show();
        assertEquals(4, dialog.getProgress());
    }
}
