/*
 * Input filter for a file-name field in EditFavoriteDialog. It removes the characters / \ : * ? "
 * < > | and shows a toast when it does, then hands the text to the parent ByteLengthInputFilter,
 * which is built with 255 and "UTF-8".
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.text.Spanned;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.util.ByteLengthInputFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件名输入格式过滤器
 */
class FileNameFilter extends ByteLengthInputFilter {

    final EditFavoriteDialog dialog;

    public FileNameFilter(EditFavoriteDialog dialog) {
        super(255, "UTF-8");
        this.dialog = dialog;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        CharSequence superInvoke;

        // The pattern matches the whole source when at least one forbidden character appears
        // anywhere in it.
        Pattern pattern = Pattern.compile(".*[/\\\\:*?\"<>|]+.*");
        Matcher matcher = pattern.matcher(source);
        // Input holding any of them triggers a toast and comes back with them stripped. What is
        // left, like any other input, goes through the parent filter's 255 UTF-8 check.
        if (source.length() > 0 && matcher.matches()) {
            final String msg = dialog.getActivity().getString(
                    R.string.filename_invalid_char);
            Toast.makeText(dialog.getActivity(), msg, Toast.LENGTH_SHORT)
                    .show();
            // Example: pasting "a:b*c" gives "abc". The whole source is used here, not only the
            // start..end range.
            superInvoke = source.toString()
                    .replaceAll("[/\\\\:*?\"<>|]", "");
            CharSequence limited = super.filter(superInvoke, 0, superInvoke.length(), dest, dstart,
                    dend);
            // A null from the parent means the text it was given is accepted as it is, so the
            // stripped string is kept.
            if (limited != null)
                superInvoke = limited;
        } else
            superInvoke = super.filter(source, start, end, dest, dstart,
                    dend);
        return superInvoke;
    }
}
