/*
 * Shows properties of one or more FileItems in a custom-layout dialog: name, parent path,
 * modification time, type, read/write/hidden flags and size. Items arrive as a parcelable list in
 * the arguments and are read in onCreate, then onCreateDialog fills the views. A single plain file
 * shows its size directly, while folders and multi-selections start a CalcSizeTask that calls back
 * into updateSizeInfo on the UI thread. The fragment is retained so the task keeps its dialog
 * across configuration changes. A back action or the OK button cancels a running task, whose
 * cancel callback dismisses the dialog.
 */
package com.dorvira.example.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * <pre>
 * 파일의 대한 속성을 보여줌
 * </pre>
 *
 */
public class FilePropertyDialog extends DialogFragment {

    /**
     * Bound in onCreateDialog, before CalcSizeTask's first call to updateSizeInfo writes into the
     * size views.
     */
    private TextView fileNameView, fileSizeView, fileDetailView, filePropertyView;
    /**
     * Package-visible so CopyPathClickListener can copy its text.
     */
    TextView filePathView;
    private Button copyPathButton;
    ClipboardManager clipboardManager;
    private TextView modifyTimeView, fileTypeView;
    private ImageView fileTypeIcon;
    /**
     * Package-visible so PropertyButtonListener can cancel it; null when no size count was
     * started.
     */
    CalcSizeTask sizeTask;
    /**
     * Filled in onDestroyView with the view hierarchy state when the instance is retained.
     */
    private SparseArray savedViewState;
    private String sizeTemplate;
    private boolean includeHidden;
    /**
     * Consulted only for items inside archives, where it decides whether the write flag appears
     * enabled.
     */
    private boolean writeAuth;
    private ArrayList<FileItem> files;
    private View rootView;
    private Resources resources;

    /**
     * The list is expected to hold FileItem parcelables, because onCreateDialog casts every
     * element to FileItem.
     */
    public static FilePropertyDialog newInstance(ArrayList list, boolean includeHidden, boolean writeAuth) {
        FilePropertyDialog fragment = new FilePropertyDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("files", list);
        args.putBoolean("include_hidden", includeHidden);
        args.putBoolean("write_auth", writeAuth);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 경로 하나의 속성보기
     */
    public static FilePropertyDialog newInstance(String filePath) {
        // Wraps the path in a one-item list and always includes hidden entries; write_auth is not
        // put, so writeAuth stays false.
        FilePropertyDialog fragment = new FilePropertyDialog();
        ArrayList propertyFiles = new ArrayList(1);
        propertyFiles.add(new FileItem(new File(filePath)));
        Bundle args = new Bundle();
        args.putParcelableArrayList("files", propertyFiles);
        args.putBoolean("include_hidden", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        // Retaining the instance keeps sizeTask and its back-reference to this fragment alive
        // across configuration changes.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            // Arguments must be restored here, before onCreateDialog reads files.
            restoreArguments(args);
        }
        this.clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Loaded once so that updateSizeInfo need not look it up on every progress report.
        this.sizeTemplate = this.getString(R.string.dialog_property_size_templete);
        this.resources = getActivity().getResources();

    }

    /**
     * 총 파일 사이즈
     */
    public void updateSizeInfo(long totalSize, long folderCount, long fileCount) {

        // Runs on the UI thread, first from CalcSizeTask.onPreExecute with zeros and then once per
        // progress report. The template receives a readable size and the exact byte count grouped
        // in US style, e.g. 1234567 becomes "1,234,567".
        String sizeInfo = String.format(this.sizeTemplate, FormatUtil.formatFileSize(totalSize),
                NumberFormat.getNumberInstance(Locale.US).format(totalSize));

        this.fileSizeView.setText(sizeInfo);

        String fileDetailInfo = "";

        String folderTotCount = NumberFormat.getNumberInstance(Locale.US).format(folderCount);
        // The int cast only selects the plural form; the number shown comes from the formatted
        // long.
        String folderDetailInfo = this.resources.getQuantityString(R.plurals.dialog_property_file_detail_folder,
                (int) folderCount, folderTotCount);

        // An empty folder string adds no separator, so the detail then shows the file part alone.
        fileDetailInfo += folderDetailInfo.isEmpty() ? "" : folderDetailInfo + ", ";

        String fileTotCount = NumberFormat.getNumberInstance(Locale.US).format(fileCount);
        String fileDetailCount = this.resources.getQuantityString(R.plurals.dialog_property_file_detail_file,
                (int) fileCount, fileTotCount);
        fileDetailInfo += fileDetailCount;

        this.fileDetailView.setText(fileDetailInfo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        this.rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_property, null);

        TextView titleView = (TextView) this.rootView.findViewById(R.id.title);
        TextView msgView = (TextView) this.rootView.findViewById(R.id.message);
        boolean canCopyPath = false;

        titleView.setText(R.string.dialog_delete_property_title);
        this.rootView.findViewById(R.id.messagePanel).setVisibility(View.GONE);
        msgView.setVisibility(View.GONE);

        this.fileTypeIcon = (ImageView) this.rootView.findViewById(R.id.file_type_icon);
        this.fileNameView = (TextView) this.rootView.findViewById(R.id.file_name);
        this.filePathView = (TextView) this.rootView.findViewById(R.id.file_path);
        this.copyPathButton = (Button) this.rootView.findViewById(R.id.file_copy_path);

        this.modifyTimeView = (TextView) this.rootView.findViewById(R.id.file_modify_time);
        TextView modifyTimeLabelView = (TextView) this.rootView.findViewById(R.id.file_modify_time_label);

        this.fileTypeView = (TextView) this.rootView.findViewById(R.id.file_type);
        TextView fileTypeLabelView = (TextView) this.rootView.findViewById(R.id.file_type_label);

        this.fileSizeView = (TextView) this.rootView.findViewById(R.id.file_size);
        this.fileDetailView = (TextView) this.rootView.findViewById(R.id.file_detail);
        TextView fileDetailLabelView = (TextView) this.rootView.findViewById(R.id.file_detail_label);

        this.filePropertyView = (TextView) this.rootView.findViewById(R.id.file_property);
        TextView filePropertyLabelView = (TextView) this.rootView.findViewById(R.id.file_property_label);

        // 다중
        if (this.files.size() > 1) {
            // More than one item: time, type and flag rows have no single value, so they are
            // hidden.
            this.fileTypeIcon.setImageResource(R.drawable.ic_grid_multi);

            this.modifyTimeView.setVisibility(View.GONE);
            modifyTimeLabelView.setVisibility(View.GONE);

            this.fileTypeView.setVisibility(View.GONE);
            fileTypeLabelView.setVisibility(View.GONE);

            this.filePropertyView.setVisibility(View.GONE);
            filePropertyLabelView.setVisibility(View.GONE);

            // 선택된 파일들의 부모 경로가 같은지 확인
            String prevParentPath = FormatUtil.getParentPath(((FileItem) this.files.get(0)).getPath(), File.separatorChar);
            // Parents are compared to the first item's ignoring case, so /sd/A/x and /sd/a/y count
            // as the same parent. The first item's spelling is the one shown.
            boolean sameParent = true;
            for (int loop = 1; loop < this.files.size(); loop++) {
                FileItem item = (FileItem) this.files.get(loop);
                String parentPath = FormatUtil.getParentPath(item.getPath(), File.separatorChar);
                if (!prevParentPath.equalsIgnoreCase(parentPath)) {
                    sameParent = false;
                    break;
                }
            }
            // 부모 경로가 같을 때만 경로 복사 가능
            canCopyPath = sameParent;

            if (sameParent) {
                this.filePathView.setText(prevParentPath);
            } else {
                // With mixed parents a placeholder replaces the path and the copy button is
                // removed below.
                this.filePathView.setText(R.string.dialog_property_variety_name);
            }

            this.fileNameView.setText(R.string.dialog_property_multi_name);

            // Hidden entries are counted only when includeHidden is set.
            this.sizeTask = new CalcSizeTask(this, this.includeHidden);
            // Every selected item goes to the task, which counts each selected folder itself as
            // well as its contents.
            this.sizeTask.execute(this.files.toArray(new FileItem[files.size()]));
        }
        // 단일
        else if (this.files.size() == 1) {
            // Single item: name and parent path are shown directly, and path copying is always
            // allowed.
            FileItem fileItem = (FileItem) this.files.get(0);
            String fileName = fileItem.getName();
            String fileParentPath = FormatUtil.getParentPath(fileItem.getPath(), File.separatorChar);

            this.fileNameView.setText(fileName);
            this.filePathView.setText(fileParentPath);

            // 수정시간
            long dateVal = fileItem.getDate();
            // A date of 0 is treated as unknown rather than formatted.
            if (dateVal == 0) {
                this.modifyTimeView.setText(R.string.unkown);
            } else {
                this.modifyTimeView.setText(FormatUtil.formatDate(fileItem.getDate(), "yyyy-MM-dd a h:mm:ss"));
            }

            String propertyTemplate = this.getString(R.string.dialog_property_file_property_content);
            // Flags start as the full template text, and each flag that does not apply gets a grey
            // span over its word, located by indexOf in the template. Each flag string must occur
            // in the template, since a -1 index would give an invalid span range.
            SpannableStringBuilder builder = new SpannableStringBuilder(propertyTemplate);

            // 압축폴더 또는 압축폴더 안에 있는 파일
            if (fileItem.isInArchive()) {
                // Inside archives the entry's own permissions are not read: write follows
                // writeAuth, hide is always greyed and read is never greyed.
                if (!this.writeAuth) {
                    String writeAuth = this.getString(R.string.file_property_write);
                    int index = propertyTemplate.indexOf(writeAuth);
                    int divider = writeAuth.length() + index;

                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.property_disable_color)),
                            index, divider,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                String hideTag = this.getString(R.string.file_property_hide);
                int index = propertyTemplate.indexOf(hideTag);
                int divider = hideTag.length() + index;

                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.property_disable_color)),
                        index, divider,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                // On disk each flag follows java.io.File, so a file that is not writable, not
                // readable or not hidden has that word greyed.
                File file = new File(fileItem.getPath());
                // 쓰기
                if (!file.canWrite()) {
                    String writeAuth = this.getString(R.string.file_property_write);
                    int index = propertyTemplate.indexOf(writeAuth);
                    int divider = writeAuth.length() + index;

                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.property_disable_color)),
                            index, divider,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // 읽기
                if (!file.canRead()) {
                    String readAuth = this.getString(R.string.file_property_read);
                    int index = propertyTemplate.indexOf(readAuth);
                    int divider = readAuth.length() + index;

                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.property_disable_color)),
                            index, divider,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // 숨기기
                if (!file.isHidden()) {
                    String hideTag = this.getString(R.string.file_property_hide);
                    int index = propertyTemplate.indexOf(hideTag);
                    int divider = hideTag.length() + index;

                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.property_disable_color)),
                            index, divider,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            this.filePropertyView.setText(builder);

            if (fileItem.isFolder()) {
                this.fileTypeIcon.setImageResource(R.drawable.ic_grid_dir);
                this.fileTypeView.setText(this.getString(R.string.dialog_property_file_type_dir));

                // The task gets just this folder and counts what lies beneath it, so the folder
                // itself is left out of the folder count.
                this.sizeTask = new CalcSizeTask(this, this.includeHidden);
                this.sizeTask.execute(this.files.toArray(new FileItem[1]));
            } else {
                String extension = FormatUtil.getExtension(fileName);

                this.fileTypeIcon.setImageResource(FileUtils.getFileIcon(ViewMode.BIGICON, extension));
                this.fileTypeView.setText(
                        String.format(this.getString(R.string.dialog_property_file_type_file), extension));

                // A plain file needs no task: the detail rows are hidden and the size uses the
                // same template as updateSizeInfo.
                fileDetailView.setVisibility(View.GONE);
                fileDetailLabelView.setVisibility(View.GONE);

                String fileSizeInfo = String.format(this.getString(R.string.dialog_property_size_templete),
                        FormatUtil.formatFileSize(fileItem.getSize()),
                        NumberFormat.getNumberInstance(Locale.US).format(fileItem.getSize()));

                this.fileSizeView.setText(fileSizeInfo);
            }
            canCopyPath = true;
        } else {
            // With an empty list no dialog is built and null is returned.
            return null;
        }

        // Copying is wired only when one parent path is on screen; otherwise the button is
        // removed.
        if (canCopyPath) {
            this.copyPathButton.setOnClickListener(new CopyPathClickListener(this));
        } else {
            this.copyPathButton.setVisibility(View.GONE);
        }

        ((Button) this.rootView.findViewById(R.id.btnPositive)).setVisibility(View.GONE);

        Button negativeButton = (Button) this.rootView.findViewById(R.id.btnNegative);
        // The only visible button is labelled OK; PropertyButtonListener cancels a running size
        // task or, failing that, dismisses the dialog.
        negativeButton.setOnClickListener(new PropertyButtonListener(this));
        negativeButton.setText(R.string.ok);

        return new AlertDialog.Builder(getActivity()).setView(rootView).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside touch interrupts a running size count, and the task's
        // onCancelled then dismisses the dialog.
        if ((this.sizeTask != null) && (this.sizeTask.getStatus() == AsyncTask.Status.RUNNING)) {
            this.sizeTask.cancel(true);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained instance the dialog's dismiss message is cleared, so destroying the view
        // on a configuration change does not dismiss the fragment. The view state is also saved at
        // this point.
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
            this.savedViewState = new SparseArray();
            this.rootView.saveHierarchyState(this.savedViewState);
        }

        super.onDestroyView();
    }

    private void restoreArguments(Bundle args) {
        // Each field is overwritten only when its key is present; missing keys leave files null
        // and both flags false.
        if (args.containsKey("files")) {
            this.files = args.getParcelableArrayList("files");
        }
        if (args.containsKey("include_hidden")) {
            this.includeHidden = args.getBoolean("include_hidden");
        }
        if (args.containsKey("write_auth")) {
            this.writeAuth = args.getBoolean("write_auth");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
