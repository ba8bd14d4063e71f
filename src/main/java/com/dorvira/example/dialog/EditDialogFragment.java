/*
 * Shows a text-entry dialog for a file name, prefilled from a saved name or a default name,
 * optionally shortened, and partly selected. newInstance puts the settings into the arguments
 * Bundle. onCreate restores them, lets any saved state override them, and resolves the
 * InputDialogCallback. onCreateDialog builds the view, installs the FilenameInputFilter, the
 * InputEnableWatcher and the cancel handler, and passes the shown dialog to InputShowListener.
 * Because the instance is retained, onDestroyView saves the view hierarchy into savedViewState,
 * and the next onCreateDialog restores the typed text from it instead of refilling the name.
 */
package com.dorvira.example.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class EditDialogFragment extends DialogFragment {
	/**
	 * Name restored from saved state and preferred over defaultName when prefilling; an empty
	 * string means none.
	 */
	String fileName = "";
	private String title;
	private String message;
	private int iconId;
	private String defaultName = "";
	/**
	 * Compared with SelectMode values in applyFileName to decide how much of the prefilled text
	 * gets selected.
	 */
	private int nameSettingType;
	
	View view;
	InputDialogCallback listener;
	Button positiveButton;
	private Button negativeButton;
	/**
	 * View hierarchy state captured in onDestroyView and consumed once by the next onCreateDialog.
	 */
	private SparseArray savedViewState;
	
	Toast toast;
	/**
	 * When true, applyFileName shortens names whose UTF-8 form is longer than 255 bytes.
	 */
	boolean limitNameLength;
    
    /**
     * The settings travel in the arguments Bundle. The listener is held only in a field, so a
     * recreated fragment finds it through the target fragment in onCreate.
     */
    public static EditDialogFragment newInstance(String title, String message, int iconid, InputDialogCallback listener, String defaultName
    		, int nameType, boolean limitNameLength) {
    	EditDialogFragment f = new EditDialogFragment();
    	Bundle args = new Bundle();
    	args.putString("title", title);
    	args.putString("message", message);
    	args.putString("defaultName", defaultName);
    	args.putInt("iconid", iconid);
    	args.putInt("defaultNameSettingType", nameType);
    	args.putBoolean("limitNameLength", limitNameLength);
    	f.setArguments(args);

    	f.setListener(listener);
    	
    	return f;
    }
	
	public void setListener(InputDialogCallback listener) {
		this.listener = listener;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setCancelable(true);
    	setRetainInstance(true);

    	Bundle arguments = getArguments();
    	if (arguments != null) {
    		readArguments(arguments);
    	}

    	// Saved values replace the argument values, and fileName falls back to empty when its key
    	// is absent.
    	if (savedInstanceState != null) {
    		fileName = savedInstanceState.getString("filename", "");
			this.title = savedInstanceState.getString("title");
			this.message = savedInstanceState.getString("message");
			this.defaultName = savedInstanceState.getString("defaultName");
			this.iconId = savedInstanceState.getInt("iconId");
			this.nameSettingType = savedInstanceState.getInt("defaultNameSettingType");
    	}
    	// Without a passed listener, the target fragment must implement InputDialogCallback,
    	// otherwise a ClassCastException with an explanatory message is thrown. A null target
    	// leaves listener null.
    	if (listener == null) {
    		try {
    			Fragment target = getTargetFragment();
    			listener = (InputDialogCallback) target;
    		} catch (ClassCastException e) {
    			throw new ClassCastException(getTargetFragment().toString()
    					+ " must implement EditDialogListener");
    		}
    	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    }
    
    @Override
    public void onDestroyView() {

    	// Clearing the dismiss message keeps the retained dialog's teardown from dismissing this
    	// fragment during a configuration change.
    	if (getDialog() != null && getRetainInstance()) {
    		getDialog().setDismissMessage(null);
    	}
    	// The typed text and other view state are captured here because the retained fragment's
    	// view is rebuilt, and the new view would otherwise start blank.
    	if (this.view != null) {
			savedViewState = new SparseArray();
			this.view.saveHierarchyState(savedViewState);
		}
    	super.onDestroyView();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Null strings are not written, so onCreate reads those keys back as null.
    	if (this.title != null)
    		outState.putString("title", title);
    	if (this.message != null)
    		outState.putString("message", message);
    	if (this.defaultName != null)
	    	outState.putString("defaultName", defaultName);
    	outState.putInt("iconId", iconId);
    	outState.putInt("defaultNameSettingType", nameSettingType);
    	outState.putString("filename", fileName);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	   	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	this.view = inflater.inflate(R.layout.dialog_view, null);
    	
    	TextView textTitle = (TextView) view.findViewById(R.id.title);
    	TextView textMessage = (TextView) view.findViewById(R.id.message);
    	
    	// title and message must be non-null here. An empty message hides the whole message panel.
    	if (!title.isEmpty()) {
    		textTitle.setText(title);
    	}
    	
    	if (!message.isEmpty()) {
    		textMessage.setText(message);
    	} else {
    		view.findViewById(R.id.messagePanel).setVisibility(View.GONE);
    		textMessage.setVisibility(View.GONE);
    	}
    	    	
    	EditText etFilename = (EditText) view.findViewById(R.id.dialog_view_filename);
    	// Every typed or pasted change passes through FilenameInputFilter, which receives this
    	// fragment.
    	etFilename.setFilters(new InputFilter[]{new FilenameInputFilter(this)});
    	positiveButton = (Button)view.findViewById(R.id.btnPositive);
    	negativeButton = (Button)view.findViewById(R.id.btnNegative);

    	negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
    	positiveButton.setBackgroundResource(R.drawable.bg_btn_orange_selector);
    	negativeButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
    	positiveButton.setTextColor(getResources().getColor(R.color.dialog_orange_font));
    	positiveButton.setText(android.R.string.ok);
    	negativeButton.setText(android.R.string.cancel);
    	// Only the negative button gets a click handler here; the positive button has none set in
    	// this method.
    	negativeButton.setOnClickListener(new EditCancelClickListener(this));
    	// The watcher is added before any text is set, so the prefill or restore below already
    	// triggers it.
    	etFilename.addTextChangedListener(new InputEnableWatcher(this));
    	
    	builder.setView(view);
    	
    	// Restored view state takes precedence and is used only once. Otherwise fileName prefills
    	// the field, then defaultName, and with both empty the field stays blank.
    	if (savedViewState != null) {
	            view.restoreHierarchyState(savedViewState);
	            savedViewState = null;
	    } else {
		    	if (!this.fileName.isEmpty()) {
		    	applyFileName(etFilename, this.fileName);
		    	} else if (!this.defaultName.isEmpty()){
		    		applyFileName(etFilename, this.defaultName);
		    	}
	    }
    	
    	AlertDialog dialog = builder.create();
    	dialog.setOnShowListener(new InputShowListener(this));
		return dialog;
	}
    
    /**
     * Sets name into the field and then selects part of it according to nameSettingType. When
     * limitNameLength is on and the name exceeds 255 UTF-8 bytes, the base name is shortened first
     * so the full name fits.
     */
    private void applyFileName(EditText etFilename, String name) {
    	String displayName = name;
		if (this.limitNameLength) {
	    	try {
				// Shorten the base name until the UTF-8 name fits in 255 bytes
				int limit = 255;
				if (name.getBytes("UTF-8").length > limit) {
					String ext = FormatUtil.getExtension(name);
					if (!TextUtils.isEmpty(ext)) {
						// Room for the extension and its dot is reserved first. For example, with
						// extension "zip" the base name may use 255 - 4 = 251 bytes.
						limit -= ext.getBytes("UTF-8").length + 1;
					}
					
					String nameWithoutExt = FormatUtil.getBaseName(name);
					// Each pass drops one trailing char and stops at the first prefix that fits.
					// If nothing fits down to one char, displayName stays the full name.
					int pos = nameWithoutExt.length() - 1;
					while (pos > 0) {
						nameWithoutExt = nameWithoutExt.substring(0, pos);
						if (nameWithoutExt.getBytes("UTF-8").length <= limit) {
							if (TextUtils.isEmpty(ext)) {
								displayName = nameWithoutExt;
								break;
							}
							displayName = nameWithoutExt + "." + ext;
							break;
						}
						--pos;
					}
				}
	    	} catch (UnsupportedEncodingException e) {
	    	}
		}
		
    	etFilename.setText(displayName);
    	try {
    		// SELECT_ALL selects the whole text, and SELECT_NAME selects up to the last dot, so
    		// "a.tar.gz" selects "a.tar". Any other value sets no selection.
    		if (this.nameSettingType == SelectMode.SELECT_ALL.getValue()) {
				etFilename.setSelection(0, displayName.length());
			} else if (this.nameSettingType == SelectMode.SELECT_NAME.getValue()) {
				int len = displayName.lastIndexOf('.');
				if (len == -1) {
					len = displayName.length();
				}
				etFilename.setSelection(0, len);	
			}
		} catch (Exception e) {
			Logger.log("error", e.toString());
		}
    }
	
/**
 * Only keys present in the Bundle are copied, so fields otherwise keep their initial values, for
 * example an empty defaultName and a false limitNameLength.
 */
private void readArguments(Bundle arguments) {
    	
    	if (arguments.containsKey("title")) {
    		this.title = arguments.getString("title");
    	}

    	if (arguments.containsKey("message")) {
    		this.message = arguments.getString("message");
    	}
    	
    	if (arguments.containsKey("defaultName")) {
    		this.defaultName = arguments.getString("defaultName");
    	}
    	if (arguments.containsKey("iconid")) {
    		this.iconId = arguments.getInt("iconid");
    	}
    	if (arguments.containsKey("defaultNameSettingType")) {
    		this.nameSettingType = arguments.getInt("defaultNameSettingType");
    	}
    	if (arguments.containsKey("limitNameLength")) {
    		this.limitNameLength = arguments.getBoolean("limitNameLength");
    	}
    }

    /**
     * Places the cursor, without a range, at a position measured on fileName rather than on the
     * field's current text, and does nothing when fileName is empty. For SELECT_NAME the position
     * is the length of FormatUtil.getFileName's result. Out-of-range positions are caught and
     * logged.
     */
    public void selectName(int type) {
		EditText etFilename= (EditText)view.findViewById(R.id.dialog_view_filename);
		if (!this.fileName.isEmpty()) {
			try {
				
				if (type == SelectMode.SELECT_ALL.getValue()) {
					etFilename.setSelection(this.fileName.length());
				} else if (type == SelectMode.SELECT_NAME.getValue()) {
					String len = FormatUtil.getFileName(this.fileName, File.separatorChar, false);
					etFilename.setSelection(len.length());	
				} else {
					etFilename.setSelection(this.fileName.length());
				}
			} catch (Exception e) {
				Logger.log("error", e.toString());
			}

		}
	}
}
