/*
 * Receives password-query results and reopens the archive at the stored path. Construction records
 * the path on the fragment and resets its overwriteAll flag and password. onResult then overwrites
 * both from the Bundle for query_type 2 and ignores any other query type.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.os.Bundle;

import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.presenter.ArchivePresenter;
import com.dorvira.lib.baseexplorer.c.BundleCallback;

class PasswordQueryListener
implements BundleCallback {
    final AlzipExplorerFragment fragment;

    public PasswordQueryListener(AlzipExplorerFragment archiveFrag, String path) {
        this.fragment = archiveFrag;
        this.fragment.currentPath = path;
        this.fragment.overwriteAll = false;
        this.fragment.currentPassword = "";
    }

    @Override
    public void onResult(Bundle bundle) {
        switch (bundle.getInt("query_type")) {
            case 2: {
                this.fragment.overwriteAll = bundle.getBoolean("password_iscancel");
                this.fragment.currentPassword = bundle.getString("password", "");
                // The archive is reopened when the dialog was cancelled or a non-empty password
                // arrived. An empty password without cancel does nothing. The cancel flag is kept
                // in overwriteAll and passed as openArchive's overwrite argument.
                if (this.fragment.overwriteAll || !this.fragment.currentPassword.isEmpty()) {
                    this.fragment.taskId = ((ArchivePresenter)this.fragment.filePresenter).openArchive(this.fragment.currentPath, new DecompressTaskListener(this.fragment, this.fragment.currentPath, false), ExplorerArchive.defaultEncoding(), this.fragment.overwriteAll, this.fragment.currentPassword);
                }
                break;
            }
        }
    }
}
