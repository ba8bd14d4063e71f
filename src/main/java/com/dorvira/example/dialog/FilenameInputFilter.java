/*
 * Input filter for the file name field that strips the listed path and wildcard characters. When
 * the fragment's limitNameLength flag is set, it also applies the base length filter, built with
 * 255 and "UTF-8". Each call reads the fragment's activity, flag and shared toast. While the
 * fragment is detached the filter returns null and leaves the input as typed.
 */
package com.dorvira.example.dialog;

import android.text.Spanned;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.util.ByteLengthInputFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FilenameInputFilter extends ByteLengthInputFilter {
	final EditDialogFragment fragment;
	
	public FilenameInputFilter(EditDialogFragment fragment) {
		super(255, "UTF-8");
		this.fragment = fragment;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
							   Spanned dest, int dstart, int dend) {
		// Under the Android InputFilter contract, null accepts the inserted text unchanged, and
		// that is the result whenever no rule fires.
		CharSequence result = null;

		if (fragment.getActivity() != null) {
			// 異常文字の入力禁止処理
			Pattern pattern = Pattern.compile(".*[/\\\\:*?\"<>|]+.*");
			// The pattern matches when the inserted text holds any listed character anywhere, and
			// the length check below it means an empty insertion, such as a deletion, never counts
			// as invalid.
			Matcher matcher = pattern.matcher(source);

			// 異常文字を入力したの場合はエラーアラートを表示する
			if (source.length() > 0 && matcher.matches()) {
				String errorMsg = fragment.getActivity().getString(R.string.filename_invalid_char);
				Toast.makeText(fragment.getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				// Only the listed characters are removed; e.g. "a:b" becomes "ab". The length
				// check is then applied to the remaining text.
				result = source.toString().replaceAll("[/\\\\:*?\"<>|]","");
				// The base filter gets start 0 and the cleaned string's own length because result
				// is a new string, and a null from it means the cleaned text is kept as is.
				if (fragment.limitNameLength) {
					CharSequence limited = super.filter(result, 0, result.length(), dest, dstart, dend);
					if (limited != null) {
						result = limited;
					}
				}
			} else if (fragment.limitNameLength) {
				result = super.filter(source, start, end, dest, dstart, dend);

				// The base filter's result is compared with the empty literal, and only when they
				// match is the length warning shown.
				if (result == "") {
					String msgLimitLength = fragment.getString(R.string.toast_limit_name_length);
					// 名前の長さを超える場合は、アラートを表示する
					if (fragment.toast == null) {
						// One toast is kept on the fragment and reused, so repeated over-length
						// input updates that toast instead of creating a new one each time.
						fragment.toast = Toast.makeText(fragment.getActivity(), msgLimitLength, Toast.LENGTH_SHORT);
					} else {
						fragment.toast.setText(msgLimitLength);
					}
					fragment.toast.show();
				}
			}
		}
		return result;
	}
}
