/*
 * Lets the user edit a favorite's name and path, where the path must resolve to an existing
 * directory or archive file. newInstance supplies the starting name and path, which are shown in
 * two EditText fields. The path can be typed or picked with SelectItemActivity. A text watcher
 * enables OK only while both fields are non-blank. The save listener normalizes the path with
 * normalizePath, checks it, and reports the name and path through InputDialogListener. The
 * fragment is retained: onDestroyView saves its view state, and onCreateDialog puts it back.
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
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.SelectItemActivity;
import com.pelbetor.unziptoolextrator.actions.PathsCallback;
import com.dorvira.example.data.AppPaths;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;

import java.io.UnsupportedEncodingException;

public class EditFavoriteDialog extends DialogFragment {
    /**
     * Synced from nameEdit at several points, so that recreation and confirm use the latest text.
     */
    String name = "";
    String favoritePath;
    EditText nameEdit;
    EditText pathEdit;
    private View contentView;
    /**
     * When none is set, onCreate falls back to the target fragment.
     */
    InputDialogListener listener;
    private Button setPathButton;
    protected SharedPreferences preferences;
    /**
     * Holds view state captured when the view is destroyed; onCreateDialog applies it once.
     */
    private SparseArray savedHierarchy;
    Button positiveButton;
    private Button negativeButton;
    private String[] expiredPaths;
    private PathsCallback resultListener;

    public EditFavoriteDialog() {
    }

    public static EditFavoriteDialog newInstance(String name, String path, InputDialogListener listener, PathsCallback resultListener) {
        EditFavoriteDialog fragment = new EditFavoriteDialog();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("path", path);
        fragment.setArguments(args);
        fragment.setListener(listener);
        fragment.setResultListener(resultListener);
        return fragment;
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    public void setResultListener(PathsCallback listener) {
        this.resultListener = listener;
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

        if (savedInstanceState != null) {
            // Falls back to the argument name when the saved state has no filename entry.
            this.name = savedInstanceState.getString("filename", this.name);
        }

        // A target fragment that is not an InputDialogListener causes a ClassCastException, and
        // the dialog dismisses itself.
        if (this.listener == null) {
            try {
                this.listener = (InputDialogListener) getTargetFragment();
            } catch (ClassCastException e) {
                dismiss();
            }
        }

        this.preferences = this.getActivity().getSharedPreferences(getActivity().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        // Saving the widget hierarchy here lets onCreateDialog restore the typed text, which the
        // rebuilt view of a retained fragment would otherwise lose.
        if (contentView != null) {
            savedHierarchy = new SparseArray();
            contentView.saveHierarchyState(savedHierarchy);
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_favoraite, null);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        TextView message = (TextView) contentView.findViewById(R.id.message);
        title.setText(R.string.edit_favoraite_dialog_title);
        message.setText(R.string.dialog_rename_title);
        nameEdit = (EditText) contentView.findViewById(R.id.dialog_view_filename);
        nameEdit.setFilters(new InputFilter[] {new FileNameFilter(this)});
        pathEdit = (EditText) contentView.findViewById(R.id.favoraite_path);
        setPathButton = (Button) contentView.findViewById(R.id.set_path);
        setPathButton.setOnClickListener(new SetPathClickListener(this));

        positiveButton = (Button) contentView.findViewById(R.id.btnPositive);
        negativeButton = (Button) contentView.findViewById(R.id.btnNegative);
        negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
        positiveButton.setBackgroundResource(R.drawable.bg_btn_orange_selector);
        negativeButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
        positiveButton.setTextColor(getResources().getColor(R.color.dialog_orange_font));
        positiveButton.setText(R.string.ok);
        negativeButton.setText(android.R.string.cancel); // "Cancel" string

        negativeButton.setOnClickListener(new FavoriteCancelListener(this));

        // One watcher serves both fields, so every edit re-checks whether OK may be enabled.
        nameEdit.addTextChangedListener(textWatcher);
        pathEdit.addTextChangedListener(textWatcher);

        // restore the view state if any
        builder.setView(contentView);
        // A saved hierarchy takes precedence over the arguments and is used only once; on first
        // creation the fields are filled from name and favoritePath instead.
        if (savedHierarchy != null) {
            contentView.restoreHierarchyState(savedHierarchy);
            savedHierarchy = null;
        } else {
            setTextLimited(nameEdit, name);
            pathEdit.setText(favoritePath);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new FavoriteShowListener(this));

        return dialog;
    }

    // Collapses "//", "/./" and "/../" in an absolute path; returns "" for relative or missing paths
    String normalizePath(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/"))
            return "";

        String temp;
        // Runs of slashes are collapsed until none remain. For example, "/a///b" becomes "/a//b"
        // after one pass and "/a/b" after the next.
        int t = path.indexOf("//");
        while (t != -1) {
            path = path.replace("//", "/");
            t = path.indexOf("//");
        }

        path = path.trim();
        temp = FormatUtil.appendSeparator(path, '/');

        t = temp.indexOf("/./");
        while (t != -1) {
            temp = temp.replace("/./", "/");
            t = temp.indexOf("/./");
        }
        // Each "/../" removes the segment before it: the text before the match is cut back to its
        // parent with getParentPath, and the rest, which starts with '/', is appended. A parent of
        // "/" is dropped so that no "//" appears. A "/../" at position 0, as in "/../x", climbs
        // above the root and yields "".
        int p = temp.indexOf("/../");
        if (p != -1) {
            while (p != -1 && !temp.isEmpty()) {
                if (p == 0)
                    return "";

                String parent = FormatUtil.getParentPath(temp.substring(0, p), '/');
                if (parent.equals("/")) {
                    temp = temp.substring(p + 3);

                } else {
                    temp = parent + temp.substring(p + 3);
                }
                p = temp.indexOf("/../");
            }
        }
        temp = FormatUtil.removeTrailingSeparator(temp.trim(), '/');

        // The result must name an existing file or folder; otherwise "" is returned, and callers
        // treat "" as invalid.
        if (!FileUtil.fileExists(temp))
            temp = "";

        return temp;
    }

    // Shortens the name to at most 255 UTF-8 bytes before showing it
    private void setTextLimited(EditText nameEdit, String name) {
        try {
            if (name.getBytes("UTF-8").length > 255) {
                // Characters are dropped from the end one at a time until the UTF-8 length fits.
                // For example, 100 three-byte characters (300 bytes) shrink to 85 characters (255
                // bytes).
                for (int i = name.length() - 1; i > 0; i--) {
                    String nameTemp = name.substring(0, i);
                    if (nameTemp.getBytes("UTF-8").length <= 255) {
                        name = nameTemp;
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
        }

        nameEdit.setText(name);
        final int length = name.length();
        // After a 100 ms delay, SelectTextRunnable receives the shortened length, once the text is
        // in place.
        nameEdit.postDelayed(new SelectTextRunnable(this, nameEdit, length), 100L);
    }

    /**
     * Only keys that are present override the defaults, which are "" for name and null for
     * favoritePath.
     */
    private void readArguments(Bundle arguments) {
        if (arguments.containsKey("name")) {
            this.name = arguments.getString("name");
        }
        if (arguments.containsKey("path")) {
            this.favoritePath = arguments.getString("path");
        }
    }

    /**
     * Created when the field is initialized, before onCreateDialog attaches it to both fields.
     */
    private TextWatcher textWatcher = new PathTextWatcher(this);

    /**
     * Starts the picker at current_dir, or at AppPaths.externalStoragePath when current_dir is
     * empty or does not exist. It passes include_achive along with the title and message strings
     * used when an archive is selected.
     */
    final void openPathSelector(String current_dir) {
        if (current_dir.isEmpty() || !FileUtil.fileExists(current_dir))
            current_dir = AppPaths.externalStoragePath;

        Intent intent = new Intent(this.getActivity(), SelectItemActivity.class);
        intent.putExtra("defaultpath", current_dir);
        intent.putExtra("into_add_foler", true);
        intent.putExtra("title", getString(R.string.favoraite_change_path_title));
        intent.putExtra("include_achive", true);
        intent.putExtra("on_selected_dialog_archive_title", getString(R.string.favoraite_change_path_title));
        intent.putExtra("on_selected_dialog_archive_message", getString(R.string.favoraite_change_path_selected_archive_message_templete));
        intent.putExtra("disable_hidden", !preferences.getBoolean(getActivity().getString(R.string.key_hidden_file), false));
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK, the picked path goes into pathEdit, which triggers the watcher, and the name is
        // re-read and re-limited. For any outcome, the expired paths go to resultListener.
        if (requestCode == 1001) {
            this.expiredPaths = null;
            if (resultCode != Activity.RESULT_OK) {
                this.expiredPaths = data.getStringArrayExtra("expiredpaths");
            } else {
                this.expiredPaths = data.getStringArrayExtra("expiredpaths");
                String path = data.getStringExtra("selectedpath");
                this.pathEdit.setText(path);
                this.name = this.nameEdit.getText().toString();
                setTextLimited(this.nameEdit, this.name);
                refreshName();
            }
            if (this.resultListener != null) {
                this.resultListener.onPaths(this.expiredPaths);
            }
        }
    }

    /**
     * Re-reads the name from its field, shortens it to the byte limit, and posts
     * ShowKeyboardRunnable after 300 ms. Before the view exists, it does nothing.
     */
    public void refreshName() {
        if (nameEdit != null) {
            this.name = this.nameEdit.getText().toString();
            setTextLimited(this.nameEdit, this.name);
            nameEdit.postDelayed(new ShowKeyboardRunnable(this), 300L);
        }
    }
}
