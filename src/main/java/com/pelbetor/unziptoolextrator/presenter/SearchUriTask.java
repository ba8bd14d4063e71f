package com.pelbetor.unziptoolextrator.presenter;

import android.net.Uri;

/**
 * Archive presenter that also holds a content Uri set through setTreeUri.
 */
public class SearchUriTask extends ArchivePresenter {
    private Uri uri;

    public void setTreeUri(Uri uri) {
        this.uri = uri;
    }
}
