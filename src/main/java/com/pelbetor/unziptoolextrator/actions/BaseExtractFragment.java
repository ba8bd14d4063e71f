/*
 * Base fragment whose showDialog hook does nothing unless overridden.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.Fragment;

public class BaseExtractFragment extends Fragment {
    protected void showDialog(String title, String message, String detail) {
    }
}
