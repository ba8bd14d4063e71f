/*
 * Builds a retained dialog fragment that asks where and how to extract one or several archives.
 * The user chooses a destination type, an optional picked folder, a text encoding for formats that
 * take one, and the new-archive-name option. Arguments stored by newInstance set the batch flag,
 * encoding, format and parent path. onCreateDialog inflates the layout, fills the encoding spinner
 * and checks a default destination. The listener classes in this package read and write the
 * package-private fields, and the confirm listener reports the final choices through
 * DecompressCallback. A picked folder comes back through onActivityResult and survives recreation
 * in the saved state.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.SelectItemActivity;
import com.pelbetor.unziptoolextrator.actions.PathsCallback;
import com.pelbetor.unziptoolextrator.core.ArchiveType;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.view.SpinnerCustomDialog;
import com.dorvira.example.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class DecompressDialog extends DialogFragment {
    /**
     * These are the encoding names reported as the choice, aligned index by index with the
     * spinner's display entries. The array stays null when the format shows no encoding choice.
     */
    String[] iconvEncodings = null;
    private View contentView;
    /**
     * Set by newInstance and never placed in a bundle, so it lives only on this instance, which
     * setRetainInstance keeps across configuration changes.
     */
    DecompressCallback callback;
    /**
     * After each folder-picker result, this is told which paths the picker reported as expired.
     */
    private PathsCallback resultListener;
    boolean batchMode = false;
    /**
     * Folder returned by SelectItemActivity; null or empty until the user picks one.
     */
    String selectedDestPath = null;
    private ArrayAdapter spinnerAdapter;
    private ArrayAdapter checkableAdapter;
    private String archiveParentPath;
    private String archiveEncoding;
    private String archiveFormat;
    protected SharedPreferences preferences;
    RadioGroup dirTypeGroup;
    SpinnerCustomDialog encodingSpinner;
    CheckBox newArchiveNameCheck;
    TextView dirSelectText;
    Button positiveButton;
    Button negativeButton;
    /**
     * checkedId holds the current destination radio id and previousCheckedId the one before it, so
     * a cancelled folder pick can restore the earlier choice.
     */
    int previousCheckedId;
    int checkedId;
    private String[] expiredPaths;


    public DecompressDialog() {
    }

    public void setDecompressCallback(DecompressCallback callback) {
        this.callback = callback;
    }

    public void setPathsCallback(PathsCallback listener) {
        this.resultListener = listener;
    }

    /**
     * Stores the inputs in the arguments bundle, which readArguments reads back in onCreate; the
     * two callbacks are set directly on the instance instead.
     */
    public static DecompressDialog newInstance(DecompressCallback callback, boolean isBatchMode, int count, String archiveEncoding, String archiveFormat, String archiveParentPath, PathsCallback listener) {
        DecompressDialog fragment = new DecompressDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isbatch", isBatchMode);
        bundle.putInt("archivecount", count);
        bundle.putString("archiveencoding", archiveEncoding);
        bundle.putString("archiveformat", archiveFormat);
        bundle.putString("archiveparentpath", archiveParentPath);
        fragment.setArguments(bundle);
        fragment.setDecompressCallback(callback);
        fragment.setPathsCallback(listener);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Only the picked destination is saved; everything else is rebuilt from the arguments and
        // preferences.
        out.putString("selecteddestpath", this.selectedDestPath);
        super.onSaveInstanceState(out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        // Retaining the instance keeps callback and resultListener, which are in no bundle, when
        // the activity is recreated.
        setRetainInstance(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            readArguments(arguments);
        }

        // A destination picked before recreation overrides the null default, so onCreateDialog can
        // show it again.
        if (savedInstanceState != null) {
            // restore (possibly) previously selected destination path
            selectedDestPath = savedInstanceState.getString("selecteddestpath");
        }
        // This must be set here, because onCreateDialog reads the stored checkbox state from it.
        this.preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroyView() {

        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // Clearing the dismiss message stops the retained fragment's dialog from being
            // dismissed when its view is torn down during recreation.
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_decompressex, null);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.dialog_decompress_title));

        TextView message = (TextView) contentView.findViewById(R.id.message);
        View mp = contentView.findViewById(R.id.messagePanel);
        // This dialog uses neither the message text nor its panel, so both are hidden.
        mp.setVisibility(View.GONE);
        message.setVisibility(View.GONE);

        newArchiveNameCheck = (CheckBox) contentView.findViewById(R.id.cbNewArchiveName);
        // Defaults to checked when no value has been stored yet.
        boolean newArchiveName = preferences.getBoolean(getResources().getString(R.string.key_decompress_new_archive_name), true);
        newArchiveNameCheck.setChecked(newArchiveName);

        dirTypeGroup = (RadioGroup) contentView.findViewById(R.id.rgDirType);
        this.encodingSpinner = (SpinnerCustomDialog) contentView.findViewById(R.id.spEncoding);

        // Two adapters hold the same entries: one backs the spinner itself, and one with the
        // btn_radio row layout is handed to SpinnerCustomDialog.
        this.checkableAdapter = new ArrayAdapter(this.getActivity(), R.layout.btn_radio);
        this.spinnerAdapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1);
        this.encodingSpinner.setAdapter(spinnerAdapter);
        this.encodingSpinner.setCheckAbleAdapter(checkableAdapter);
        // When isStreamExtension is false, the encoding row is hidden and iconvEncodings stays
        // null. ALZ gets its own display and encoding lists, and every other format gets the zip
        // lists.
        if (!ExplorerArchive.isStreamExtension(this.archiveFormat)) {
            contentView.findViewById(R.id.tvEncoding).setVisibility(View.GONE);
            this.encodingSpinner.setVisibility(View.GONE);
        } else if (this.archiveFormat.compareToIgnoreCase(ArchiveType.ALZ.toString()) == 0) {
            encodingSpinner.setEnabled(true);
            this.checkableAdapter.addAll(new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.archive_encoding_alz))));
            this.spinnerAdapter.addAll(new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.archive_encoding_alz))));
            this.iconvEncodings = this.getResources().getStringArray(R.array.archive_encoding_alz_iconv);
        } else {
            encodingSpinner.setEnabled(true);
            this.checkableAdapter.addAll(new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.archive_encoding_zip))));
            this.spinnerAdapter.addAll(new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.archive_encoding_zip))));
            this.iconvEncodings = this.getResources().getStringArray(R.array.archive_encoding_zip_iconv);
        }

        this.checkableAdapter.notifyDataSetChanged();
        this.spinnerAdapter.notifyDataSetChanged();

        // With an empty stored encoding or no list, entry 0 is selected. Otherwise the first
        // case-insensitive match is selected, and no match leaves the spinner's default position.
        // For example, a match at index 2 selects spinner entry 2, which the confirm listener maps
        // back to iconvEncodings[2].
        if (this.archiveEncoding.compareTo("") == 0 || this.iconvEncodings == null)
            encodingSpinner.setSelection(0);
        else {
            for (int i = 0; i < this.iconvEncodings.length; i++) {
                if (this.iconvEncodings[i].equalsIgnoreCase(this.archiveEncoding)) {
                    encodingSpinner.setSelection(i);
                    break;
                }

            }
        }

        TextView secondExternalPath = (TextView) contentView.findViewById(R.id.tvDirSecondExternalPath);
        RadioButton dirExternalPath = (RadioButton) contentView.findViewById(R.id.rgDirSecondExternalPath);
        RadioButton dirCurrent = (RadioButton) contentView.findViewById(R.id.rgDirCurrent);

        // When FileUtils.isWritableOnLegacyExtSd is true for the parent path, the current-folder
        // option is hidden and the second-external option, labelled with
        // FileUtils.getDownloadDirectory(), is shown and checked; otherwise it is the reverse.
        if (FileUtils.isWritableOnLegacyExtSd(archiveParentPath)) {
            dirCurrent.setVisibility(View.GONE);
            secondExternalPath.setText(FileUtils.getDownloadDirectory());
            secondExternalPath.setVisibility(View.VISIBLE);
            dirExternalPath.setVisibility(View.VISIBLE);
            dirTypeGroup.check(R.id.rgDirSecondExternalPath);
        } else {
            dirCurrent.setVisibility(View.VISIBLE);
            secondExternalPath.setVisibility(View.GONE);
            dirExternalPath.setVisibility(View.GONE);
            dirTypeGroup.check(R.id.rgDirCurrent);
        }

        dirSelectText = (TextView) contentView.findViewById(R.id.tvDirSelect);
        // A path restored from saved state is shown again, so the earlier pick is visible after
        // recreation.
        if (!TextUtils.isEmpty(selectedDestPath)) {
            this.dirSelectText.setText(selectedDestPath);
            dirSelectText.setVisibility(View.VISIBLE);
        } else {
            dirSelectText.setVisibility(View.GONE);
        }
        this.dirSelectText.setOnClickListener(new DirSelectTextListener(this));
        // This is read before the change listener is attached, so the default check above is not
        // counted as a change.
        checkedId = dirTypeGroup.getCheckedRadioButtonId();

        RadioButton selectDir = (RadioButton) contentView.findViewById(R.id.rgDirSelect);
        // Clicking the select radio opens the picker at whatever path the label shows, which may
        // be empty.
        selectDir.setOnClickListener(new DirSelectButtonListener(this));
        this.dirTypeGroup.setOnCheckedChangeListener(new DirTypeChangeListener(this));

        // The layout supplies its own buttons instead of AlertDialog's, so their click listeners
        // are attached in DecompressShowListener once the dialog shows.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(contentView);

        positiveButton = (Button) contentView.findViewById(R.id.btnPositive);
        negativeButton = (Button) contentView.findViewById(R.id.btnNegative);

        positiveButton.setText(R.string.ok);
        negativeButton.setText(R.string.cancel);
        negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
        positiveButton.setBackgroundResource(R.drawable.bg_btn_orange_selector);
        negativeButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
        positiveButton.setTextColor(getResources().getColor(R.color.dialog_orange_font));

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DecompressShowListener(this));

        return dialog;
    }

    /**
     * Launches SelectItemActivity at current_dir. When current_dir is empty, it starts at the
     * internal storage root for parent paths that pass isWritableOnLegacyExtSd, and at the
     * archive's folder otherwise. The result arrives in onActivityResult under request code 1001.
     */
    void openSelectActivity(String current_dir) {

        if (current_dir.isEmpty()) {
            if (FileUtils.isWritableOnLegacyExtSd(this.archiveParentPath))
                current_dir = FileUtil.getInternalStoragePath();
            else
                current_dir = this.archiveParentPath;
        }

        Intent intent = new Intent(this.getActivity(), SelectItemActivity.class);
        intent.putExtra("defaultpath", current_dir);
        intent.putExtra("write_auth", true);
        intent.putExtra("into_add_foler", true);
        intent.putExtra("title", getString(R.string.dir_select));
        // The picker hides hidden files unless the key_hidden_file preference is on.
        intent.putExtra("disable_hidden", !preferences.getBoolean(getActivity().getString(R.string.key_hidden_file), false));
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both outcomes read expiredpaths. A result other than OK reverts the radio group to the
        // option checked before the picker opened, while OK stores and shows the picked folder.
        if (requestCode == 1001) {
            this.expiredPaths = null;
            if (resultCode != Activity.RESULT_OK) {
                this.expiredPaths = data.getStringArrayExtra("expiredpaths");
                // Checking previousCheckedId fires DirTypeChangeListener again, which updates
                // checkedId and may hide the path label.
                dirTypeGroup.check(previousCheckedId);
            } else {
                this.expiredPaths = data.getStringArrayExtra("expiredpaths");
                selectedDestPath = data.getStringExtra("selectedpath");
                this.dirSelectText.setVisibility(View.VISIBLE);
                this.dirSelectText.setText(selectedDestPath);
            }
            // Expired paths are reported after every picker result, even when they are null.
            if (this.resultListener != null) {
                this.resultListener.onPaths(this.expiredPaths);
            }
        }
    }

    /**
     * Missing keys leave batchMode false and the strings null. A key present with a null value
     * reads as "", because getString with a default also replaces null.
     */
    private void readArguments(Bundle arguments) {
        if (arguments.containsKey("isbatch")) {
            batchMode = arguments.getBoolean("isbatch");
        }
        if (arguments.containsKey("archiveencoding")) {
            this.archiveEncoding = arguments.getString("archiveencoding", "");
        }

        if (arguments.containsKey("archiveformat")) {
            this.archiveFormat = arguments.getString("archiveformat", "");
        }

        if (arguments.containsKey("archiveparentpath")) {
            this.archiveParentPath = arguments.getString("archiveparentpath", "");
        }
    }
}
