/*
 * Limits archive names typed into the compress dialog. Inserted text containing a path or reserved
 * filename character has those characters stripped, and a toast tells the user. The UTF-8 byte
 * limit inherited from ByteLengthInputFilter then applies to what remains.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.text.Spanned;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.util.ByteLengthInputFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ArchiveNameFilter extends ByteLengthInputFilter
{
	final CompressDialog dialog;

	public ArchiveNameFilter(CompressDialog dialog, int dstMaxLen)
	{
		super(dstMaxLen, "UTF-8");
		this.dialog = dialog;
	}

	/*
     * WARNING: the source CharSequence can be a SpannableStringBuilder,
     * which can implement Spanned; be aware of potential bugs if you use
     * the source's span feature
     */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		boolean isValid = true;

		if (source.length() > 0)
		{
			// Matches when the inserted text holds any of / \ : * ? " < > | anywhere in it.
			String pattern = ".*[/\\\\:*?\"<>|]+.*";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(source);

			if (m.matches())
				isValid = false;
		}

		if (isValid)
			return super.filter(source, start, end, dest, dstart, dend);

		final String invalidCharMsg = dialog.getActivity().getString(R.string.filename_invalid_char);
		Toast.makeText(dialog.getActivity(), invalidCharMsg, Toast.LENGTH_SHORT).show();
		// Typing a:b inserts ab. A null result from the parent means it accepts the stripped text
		// unchanged, so stripped is returned rather than the original source.
		String stripped = source.toString().replaceAll("[/\\\\:*?\"<>|]", "");
		CharSequence limited = super.filter(stripped, 0, stripped.length(), dest, dstart, dend);
		return limited != null ? limited : stripped;
	}
}
