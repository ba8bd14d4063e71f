/*
 * Turns the name chosen in the fragment into the activity's result. In file mode it takes a MIME
 * type from the lower-cased extension and builds a content URI under the app's files authority.
 * Otherwise it returns the fragment's items as expiredpaths and the name as selectedpath. Either
 * way the result is RESULT_OK and the activity finishes.
 */
package com.pelbetor.unziptoolextrator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dorvira.example.explorer.NameCallback;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.util.Locale;

class SelectItemListener implements NameCallback {
    final SelectItemActivity activity;

    SelectItemListener(SelectItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameChosen(String name) {
        Intent intent = new Intent();

        if (activity.fileSelectMode) {
            String extension = FormatUtil.getExtension(FormatUtil.getFileName(name, File.separatorChar, true));
            // getMimeTypeFromExtension returns null for an unknown extension, which leaves the
            // type unset.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
            Uri data = Uri.withAppendedPath(Uri.parse("content://com.pelbetor.unziptoolextrator.files"), name.substring(1));
            intent.setDataAndType(data, type);
        } else {
            String[] array = (String[]) activity.fragment.getItems().toArray(new String[]{});
            intent.putExtra("expiredpaths", array);
            intent.putExtra("selectedpath", name);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onDone() {
        // Finishing without a choice reuses the activity's cancel path.
        activity.returnResult();
    }
}
