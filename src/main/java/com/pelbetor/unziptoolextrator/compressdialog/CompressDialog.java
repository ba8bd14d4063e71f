/*
 * Builds the compression options dialog: archive name, format (ZIP, ALZ or EGG at spinner
 * positions 0, 1 and 2), compression method, name encoding and an optional password. The last used
 * format, method and password masking are read from SharedPreferences when the view is built.
 * submit writes them back and passes the settings to CompressCallback.onConfirm. Changing the
 * format refills the encoding lists and re-extends the name through updateEncodings and
 * updateFileName. The instance is retained across rotation: onDestroyView saves the view
 * hierarchy, and onCreateDialog restores it instead of regenerating the name. Small listener
 * classes in this package hold the dialog and use its package-visible views.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.ArchiveType;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.view.PerformClickListener;
import com.pelbetor.unziptoolextrator.view.SpinnerCustomDialog;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.example.dialog.MessageDialogFragment;
import com.dorvira.example.util.ByteLengthInputFilter;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class CompressDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, PerformClickListener
{
	/**
	 * Fragment tag for the empty-name error message that submit shows.
	 */
	private final String dialogTag = "base_dialog"; 
	
	private CompressCallback callback;
	
	/**
	 * Directory the proposed archive name is checked against; it is the only value saved to the
	 * instance state bundle.
	 */
	private String destinationPath;
	/**
	 * Initial base name without extension, used only when no saved view state exists.
	 */
	private String fileName;
	
	private SpinnerCustomDialog formatSpinner;
	private SpinnerCustomDialog methodSpinner;
	private SpinnerCustomDialog encodingSpinner;
	private CheckBox moreCheck;
	
	private Button negativeButton;
	Button positiveButton;

	private TextView encodingLabel;

	private View mainLayout;
	
	/**
	 * Holds the view hierarchy from onDestroyView until the next onCreateDialog restores and
	 * clears it; null means the form starts fresh.
	 */
	private SparseArray viewState; 
	
	/**
	 * Shared with PasswordCharFilter so that repeated rejections reuse one toast.
	 */
	Toast toast;
	EditText fileNameEdit;
	/**
	 * Placed before the byte-length filter in the password field's filter chain.
	 */
	protected InputFilter passwordFilter = new PasswordCharFilter(this);
	EditText passwordEdit;
	CheckBox editPasswordCheck;
	
	/**
	 * updateEncodings clears both adapters and refills them with the same display list, so their
	 * positions coincide.
	 */
	private ArrayAdapter encodingAdapter;
	private ArrayAdapter checkAdapter;
	protected SharedPreferences preferences;
	View rootView;
	
	
	public void setCallback(CompressCallback callback)
	{
		this.callback = callback;
	}
	
	public void setTargetPath(String path)
	{
		this.destinationPath = path;
	}
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// callback and fileName are not saved here; they survive rotation only through the
		// instance retained in onCreate.
		outState.putString("destPath", destinationPath);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null)
			destinationPath = savedInstanceState.getString("destPath");
		
		setCancelable(true);
		// Retaining keeps fields such as callback and viewState alive across a configuration
		// change, and onDestroyView checks this before saving the view state.
		setRetainInstance(true);
		
		// onCreate runs before onCreateDialog, so preferences is set before the view reads the
		// saved choices.
		preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
	}

	/*
	 * 화면 회전시 dialog를 유지하기 위해
	 */
	@Override
	public void onDestroyView()
	{
		Dialog dialog = getDialog();
		
		if (dialog != null && getRetainInstance())
		{
			// Clearing the dismiss message keeps the view teardown during rotation from dismissing
			// the retained fragment.
			dialog.setDismissMessage(null);
			viewState = new SparseArray();
			// Restored near the end of onCreateDialog, so typed text and checkbox states survive.
			rootView.saveHierarchyState(viewState);
		}
		
		super.onDestroyView();
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_compress, null);
		
		TextView titleView = (TextView) rootView.findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.dialog_compress_title));

		TextView messageView = (TextView) rootView.findViewById(R.id.message);
		
		rootView.findViewById(R.id.messagePanel).setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		
		mainLayout = rootView.findViewById(R.id.mainLayout);
		//화면의 빈 영역을 터치 했을때 키보드 수그러뜨리기 위해
		mainLayout.setFocusable(true);
		mainLayout.setFocusableInTouchMode(true);
		
		fileNameEdit = (EditText) rootView.findViewById(R.id.etFileName);
		passwordEdit = (EditText) rootView.findViewById(R.id.etPassword);
		
		// Reserves room for a dot and a three-letter extension such as zip; with a 100-byte limit
		// the name may use 96 bytes of UTF-8.
		int maxlen = getResources().getInteger(R.integer.max_file_name_bytes) - "zip".length() - 1;
		fileNameEdit.setFilters(new InputFilter[] {new ArchiveNameFilter(this, maxlen)});
		
		moreCheck = (CheckBox) rootView.findViewById(R.id.cbMore);
		
		// 이전 압축 포멧 기억하기위해
		formatSpinner = (SpinnerCustomDialog) rootView.findViewById(R.id.spFormat);
		// submit stores the extension with its dot, so each item is compared with a dot in front.
		// If no adapter item matches, the spinner keeps its current selection.
		String lastFormat = preferences.getString(getString(R.string.key_compress_last_format), "");
		SpinnerAdapter adp = formatSpinner.getAdapter();
		if (!lastFormat.isEmpty())
		{
			for (int i = 0; i < adp.getCount(); i++)
			{
				if (("." + adp.getItem(i)).equalsIgnoreCase(lastFormat))
				{
					formatSpinner.setSelection(i);
					break;
				}
			}
		}
		else
			formatSpinner.setSelection(0);
		
		//Keyboard Hide
		mainLayout.setOnTouchListener(new FocusClearTouchListener(this));
		
		// 이전 압축 방식 기억하기 위해
		methodSpinner = (SpinnerCustomDialog) rootView.findViewById(R.id.spMethod);
		// Compared with each item's display text, which submit stores from
		// getSelectedItem().toString(); if nothing matches, the current selection stays.
		String lastMethod = preferences.getString(getString(R.string.key_compress_last_method), "");
		adp = methodSpinner.getAdapter();
		if (!lastMethod.isEmpty())
		{
			for (int i = 0; i < adp.getCount(); i++)
			{
				if (adp.getItem(i).toString().equalsIgnoreCase(lastMethod))
				{
					methodSpinner.setSelection(i);
					break;
				}
			}
		}
		else
			methodSpinner.setSelection(0);
		
		// encoding view 설정
		encodingLabel = (TextView) rootView.findViewById(R.id.tvEncoding);
		encodingSpinner = (SpinnerCustomDialog) rootView.findViewById(R.id.spEncoding);
		
		// encoding Checkable adapter
		checkAdapter = new ArrayAdapter(getActivity(), R.layout.btn_radio);
		// encoding Spinner의 adapter 
		encodingAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item,
				android.R.id.text1);
		encodingSpinner.setAdapter(encodingAdapter);
		encodingSpinner.setCheckAbleAdapter(checkAdapter);
		
		// 기본 인코딩 설정
		int index = formatSpinner.getSelectedItemPosition();
		// Only ZIP and ALZ offer encodings. The position is looked up in the iconv name array, and
		// submit also indexes that array by spinner position, so each iconv array must keep the
		// same order as its display array.
		if (index == 0 || index == 1)
		{
			String[] encodings = getResources().getStringArray(R.array.archive_encoding_zip_iconv);
			if (index == 1)
				encodings = getResources().getStringArray(R.array.archive_encoding_alz_iconv);
				
			String dec = ExplorerArchive.defaultEncoding();
			for (int i = 0; i < encodings.length; i++)
			{
				if (encodings[i].equalsIgnoreCase(dec))
				{
					encodingSpinner.setSelection(i);
					break;
				}
			}
		}
		else
			encodingSpinner.setSelection(0);
		//end of encoding view 설정
		
		encodingSpinner.setOnPerformClickListener(this);
		// Only the format spinner reports selections to this dialog, so onItemSelected receives a
		// format position.
		formatSpinner.setOnItemSelectedListener(this);
		formatSpinner.setOnPerformClickListener(this);
		methodSpinner.setOnPerformClickListener(this);
		
		// Fills the encoding adapters for the restored format right away rather than waiting for a
		// selection callback.
		updateEncodings(formatSpinner.getSelectedItemPosition());
		
		final View moreBlock = rootView.findViewById(R.id.moreBlock);
		editPasswordCheck = (CheckBox) rootView.findViewById(R.id.cbEditPassword);
		
		// Defaults to true, which masks the password. It is applied before the checkbox listener
		// is attached, so setChecked does not apply it a second time.
		boolean isModifyPassword = preferences.getBoolean(getString(R.string.key_text_viriation_password), true);
		updatePasswordVisibility(isModifyPassword);
		editPasswordCheck.setChecked(isModifyPassword);
		
		moreCheck.setOnCheckedChangeListener(new MoreBlockCheckListener(this, moreBlock));
		
		// 비밀번호 입력 시 기본 입력 모드를 영문으로 설정
		passwordEdit.setPrivateImeOptions("defaultInputmode=english");
		passwordEdit.setOnEditorActionListener(this);
		editPasswordCheck.setOnCheckedChangeListener(new EditPasswordCheckListener(this));
		
		// 이전상태 복원
		if (viewState != null)
		{
			rootView.restoreHierarchyState(viewState);
			viewState = null;
		}
		else
		{
			// 기본 파일명 설정
			ArchiveType type = ArchiveType.ZIP;
			
			// Positions other than 0 to 2 keep ZIP, the initial value.
			switch(formatSpinner.getSelectedItemPosition())
			{
			case 0:
				type = ArchiveType.ZIP;
				break;
			
			case 1:
				type = ArchiveType.ALZ;
				break;
				
			case 2:
				type = ArchiveType.EGG;
				break;
			}
			
			// Selecting the whole default name lets the first keystroke replace it.
			updateFileName(fileName, type.toString(), true);
		}
		
		maxlen = getResources().getInteger(R.integer.max_password_bytes);
		InputFilter lenFilter = new ByteLengthInputFilter(maxlen, "UTF-8");
		// The character whitelist runs before the UTF-8 byte limit, so rejected text never reaches
		// the length check.
		passwordEdit.setFilters(new InputFilter[] { passwordFilter, lenFilter });

		positiveButton = (Button) rootView.findViewById(R.id.btnPositive);
		positiveButton.setOnClickListener(this);
		positiveButton.setText(R.string.compress);
		
		negativeButton = (Button) rootView.findViewById(R.id.btnNegative);
		negativeButton.setOnClickListener(this);
		negativeButton.setText(R.string.cancel);
		negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
		positiveButton.setBackgroundResource(R.drawable.bg_btn_orange_selector);
		
		negativeButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
		positiveButton.setTextColor(getResources().getColor(R.color.dialog_orange_font));
		
		// Added only after positiveButton is assigned, because the watcher dereferences it on
		// every change; the default name set above therefore leaves the button state untouched.
		fileNameEdit.addTextChangedListener(new FileNameWatcher(this));
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setView(rootView)
			.create();
		
		// Focuses the name field and requests the keyboard once the dialog is shown.
		dialog.setOnShowListener(new DialogShowListener(this));
		
		return dialog;
	}
	
	/**
	 * Called on creation and by EditPasswordCheckListener; true selects the masked password
	 * variation and false the visible one.
	 */
	protected void updatePasswordVisibility(boolean isModifyPassword) {
		
		// 포커스를 준 뒤 선택 영역을 유지한 채 입력 타입 변경
		if(!passwordEdit.isFocused()){
			passwordEdit.requestFocus();
		}
		int startSel = passwordEdit.getSelectionStart();
		int endSel = passwordEdit.getSelectionEnd();
		
		if (isModifyPassword) { 
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		
		// A failing setSelection is only logged, and the new input type stays in place.
		try {
			passwordEdit.setSelection(startSel, endSel);
		} catch (Exception e) {
			// setSelection 오류 시 
			Logger.log("error", e.toString());
		}
		
	}

	/* 
	 * 체크되어있던 인코딩설정이 지우기 위해
	 */
	protected void updateEncodings(int index)
	{
		// index is a format position; EGG disables the encoding label and spinner and leaves both
		// adapters empty.
		checkAdapter.clear();
		encodingAdapter.clear();
		ArchiveType type = ArchiveType.ZIP;

		switch (index)
		{
		case 0:
			type = ArchiveType.ZIP;
			encodingSpinner.setEnabled(true);
			encodingLabel.setEnabled(true);
			checkAdapter.addAll(new ArrayList<String> (Arrays.asList(getResources().getStringArray(R.array.archive_encoding_zip))));
			encodingAdapter.addAll(new ArrayList<String> (Arrays.asList(getResources().getStringArray(R.array.archive_encoding_zip))));
			break;

		case 1:
			type = ArchiveType.ALZ;
			encodingSpinner.setEnabled(true);
			encodingLabel.setEnabled(true);
			checkAdapter.addAll(new ArrayList<String> (Arrays.asList(getResources().getStringArray(R.array.archive_encoding_alz))));
			encodingAdapter.addAll(new ArrayList<String> (Arrays.asList(getResources().getStringArray(R.array.archive_encoding_alz))));
			break;

		case 2:
			type = ArchiveType.EGG;
			encodingSpinner.setEnabled(false);
			encodingLabel.setEnabled(false);
			break;
		}

		// 파일명만 변경시킨다.
		String curName = fileNameEdit.getText().toString();
		if (!curName.isEmpty())
			updateFileName(curName, type.toString(), false);

		checkAdapter.notifyDataSetChanged();
		encodingAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds destinationPath/name.ext and swaps it for FileUtil.getUniqueName when that file
	 * already exists. It then puts the FormatUtil.getFileName result into the field. A null name
	 * does nothing.
	 */
	private void updateFileName(String newFileName, String ext, boolean needSelection)
	{
		if (newFileName == null)
			return;
		
		String fullPath = String.format("%s/%s.%s", destinationPath, newFileName, ext);
		
		if (FileUtil.fileExists(fullPath))
			fullPath = FileUtil.getUniqueName(fullPath);
		
		String checkedName = FormatUtil.getFileName(fullPath, File.separatorChar, false);
		
		// Skipping setText when the names are equal, ignoring case, leaves the cursor and
		// selection untouched.
		if (!fileNameEdit.getText().toString().equalsIgnoreCase(checkedName))
		{
			fileNameEdit.setText(checkedName);
			
			if (needSelection)
			{
				try {
					fileNameEdit.setSelection(0, fileNameEdit.length());
				} catch (Exception e) {
					// setSelection 오류 시 
					Logger.log("error", e.toString());
				}
			}
		}
	}

	/**
	 * Any editor action submits once. For a hardware key, only key down submits. The action is
	 * consumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
			submit();
		return true;
	}
	
	/**
	 * Reads the form and maps the format position to a type, extension and encoding. It then
	 * stores the choices and calls onConfirm with the name plus extension. An empty name shows an
	 * error message dialog instead.
	 */
	private void submit()
	{
		String fileName = fileNameEdit.getText().toString();
		Editable edit = passwordEdit.getText();
		String password = edit == null ? "" : edit.toString();
		
		String[] encodings = null;
		// Kept when the format has no iconv list or the spinner position falls outside that list;
		// EGG always uses UTF-8.
		String encoding = ExplorerArchive.defaultEncoding();
		
		ArchiveType type = ArchiveType.ZIP;
		
		switch(formatSpinner.getSelectedItemPosition())
		{
		case 0:
			type = ArchiveType.ZIP;
			encodings = getResources().getStringArray(R.array.archive_encoding_zip_iconv);
			break;
		
		case 1:
			type = ArchiveType.ALZ;
			encodings = getResources().getStringArray(R.array.archive_encoding_alz_iconv);
			break;
			
		case 2:
			type = ArchiveType.EGG;
			encoding = "UTF-8";
			break;
			
		// Any other position is treated as ZIP.
		default:
			type = ArchiveType.ZIP;
			encodings = getResources().getStringArray(R.array.archive_encoding_zip_iconv);
			break;
		}
		
		// Stored with its dot, matching the comparison that restores the format in onCreateDialog.
		String ext = "." + type.toString();
		
		// The callback receives the method's spinner position, not its label.
		int compressionMethod = methodSpinner.getSelectedItemPosition();
		
		if (encodings != null)
		{
			int index = encodingSpinner.getSelectedItemPosition();
			
			// -1 means no selection, and an index past the end of the iconv array also keeps the
			// default.
			if (index != -1 && encodings.length > index)
				encoding = encodings[index];
		}
		
		// The choices are saved before onConfirm, so they persist even when the callback keeps the
		// dialog open.
		if (fileName != null && !fileName.isEmpty())
		{
			// 확장자, 압축 방식 기억하기위해
			preferences.edit().putString(getString(R.string.key_compress_last_format), ext).commit();
			preferences.edit().putString(getString(R.string.key_compress_last_method), methodSpinner.getSelectedItem().toString()).commit();
			// 비밀번호 텍스트 표시여부 저장
			preferences.edit().putBoolean(getString(R.string.key_text_viriation_password), editPasswordCheck.isChecked()).commit();
			
			// The callback gets the full archive name, e.g. report followed by ext.
			fileName = fileName + ext;
			boolean canDismiss = false;
			
			if (callback != null)
				canDismiss = callback.onConfirm(this, fileName, password, type, compressionMethod, encoding);
			
			// Without a callback, or when onConfirm returns false, the dialog stays open.
			if (canDismiss)
				dismiss();
		}
		else
		{
			String title = getString(R.string.dialog_confirm_error_compress_filename);
			String msg = getString(R.string.dialog_confirm_msg_compress_filename);
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			MessageDialogFragment msgDialog = MessageDialogFragment.newInstance(title, msg, 0, new DismissingListener(), ButtonType.OK.getValue()); 
			// The target fragment links the message dialog back to this dialog.
			msgDialog.setTargetFragment(this, 0);
			msgDialog.show(trans, dialogTag);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnPositive:
			submit();
			break;
			
		case R.id.btnNegative:
			cancel();
			break;
		}
	}
	
	/**
	 * Notifies the callback, then always dismisses, unlike submit.
	 */
	private void cancel()
	{
		if (callback != null)
			callback.onCancel();
		
		dismiss();
	}

	@Override
	public void onItemSelected(AdapterView adp, View view, int index, long id)
	{
		updateEncodings(index);
	}

	@Override
	public void onNothingSelected(AdapterView adp)
	{
	}

	@Override
	public void onPerformClick(View v) {
		// Registered on all three spinners; takes focus from the text fields and hides the
		// keyboard using the clicked view's window token.
		rootView.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
