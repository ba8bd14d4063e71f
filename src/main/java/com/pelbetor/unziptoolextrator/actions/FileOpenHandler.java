/*
 * Acts when a file's path action finishes, either extracting the file at once or opening it as an
 * archive. onRename casts the result to a Node and hands it to onFileOpened. That method first
 * runs the base handling. It then refuses a file typed application/octet-stream whose name is not
 * extractable, showing a yes/no warning whose positive button opens the file with another app.
 * Otherwise it reads the auto-archive preference, which defaults to false. Both branches store the
 * new task id on the fragment.
 */
package com.pelbetor.unziptoolextrator.actions;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.presenter.ArchivePresenter;
import com.dorvira.example.explorer.PathActionCallback;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;
import java.util.ArrayList;

public class FileOpenHandler extends PathActionCallback {
    final AlzipExplorerFragment fragment;
    protected String mimeType;

    @Override
    public void onRename(Object value) {
        this.onFileOpened((Node)value);
    }

    public FileOpenHandler(AlzipExplorerFragment archiveFrag, String path, String name, String mimeType) {
        super(archiveFrag, path, name);
        this.fragment = archiveFrag;
        this.mimeType = mimeType;
    }

    public void onFileOpened(Node node) {
        super.onRename(node);
        // The generic binary MIME type gives no hint about the format, so the file name decides
        // whether the file can be extracted.
        if (this.mimeType != null && this.mimeType.equalsIgnoreCase("application/octet-stream")) {
            FormatUtil.getExtension(this.name);
            if (!FormatUtil.isExtractableFile(this.name)) {
                this.showUnsupportedWarning();
                return;
            }
        }
        boolean autoExtract = this.fragment.preferences.getBoolean(this.fragment.getActivity().getString(R.string.key_associate_archive_auto), false);
        String filePath = FormatUtil.joinPath(this.path, this.name, File.separatorChar);
        // With auto-extract on, the item must be a FileInfo known to the presenter, otherwise
        // nothing happens. It is extracted as operation type 1 into the node's path joined with
        // the item's display path.
        if (autoExtract) {
            FileItem fileItem = this.fragment.filePresenter.getItemByPath(filePath);
            if (fileItem != null && fileItem instanceof FileInfo) {
                FileInfo fileInfo = (FileInfo)fileItem;
                ArrayList<Node> items = new ArrayList<Node>(1);
                items.add(fileInfo);
                ArrayList<String> targets = new ArrayList<String>();
                targets.add(FormatUtil.joinPath(node.getPath(), fileInfo.getDisplayPath(), File.separatorChar));
                ExtractTaskHandler extractTaskHandler = new ExtractTaskHandler(this.fragment, 1);
                this.fragment.taskId = ((ArchivePresenter)this.fragment.filePresenter).decompress(items, targets, extractTaskHandler, this.fragment.itemActionListener, null, ExplorerArchive.defaultEncoding(), "");
            }
        } else {
            // Otherwise the archive is opened for browsing, using the fragment's current overwrite
            // flag and password.
            this.fragment.taskId = ((ArchivePresenter)this.fragment.filePresenter).openArchive(filePath, new DecompressTaskListener(this.fragment, filePath, false), ExplorerArchive.defaultEncoding(), this.fragment.overwriteAll, this.fragment.currentPassword);
        }
    }

    private void showUnsupportedWarning() {
        String title = this.fragment.getString(R.string.dialog_not_support_warning_title);
        String message = String.format(this.fragment.getString(R.string.dialog_not_support_warning_message), new Object[]{this.name});
        this.fragment.showBaseDialog(title, message, 0, new UnsupportedFileDialogListener(this), ButtonType.YES_NO.getValue());
    }
}
