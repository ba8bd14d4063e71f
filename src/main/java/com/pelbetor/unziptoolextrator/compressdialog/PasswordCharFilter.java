/*
 * Rejects inserted password text containing any character outside a fixed ASCII whitelist of
 * letters, digits, space and listed punctuation, and shows one reused toast.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PasswordCharFilter implements InputFilter {
	final CompressDialog dialog;

	PasswordCharFilter(CompressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
							   Spanned dest, int dstart, int dend) {
		boolean isValidCharacter = true;

		if (source.length() > 0)
		{
			// The whole inserted source must match, so pasting abc€ is rejected entirely, not
			// trimmed.
			String pattern = "^[a-zA-Z0-9`!@#$%^&*()_\\-+={}\\[\\]|\\;:'\"<>,.?/ ]+$";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(source);

			if (!m.matches())
				isValidCharacter = false;
		}

		// Null keeps the insertion unchanged; the empty string returned below drops it.
		if (isValidCharacter) { return null; }

		String invalidCharMsg = dialog.getActivity().getString(R.string.password_invalid_char);

		// The toast is stored on the dialog and reused, so repeated rejections update one toast.
		if (dialog.toast == null)
			dialog.toast = Toast.makeText(dialog.getActivity(), invalidCharMsg, Toast.LENGTH_SHORT);
		else
		{
			dialog.toast.setText(invalidCharMsg);
		}

		dialog.toast.show();

		return "";

	}

}
