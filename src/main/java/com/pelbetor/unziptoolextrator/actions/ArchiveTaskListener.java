/*
 * Relays the events of an asynchronous path task to the owning fragment. onStart shows the
 * progress indicator and the no-result state for the stored path. The generic onRename and
 * onDelete callbacks cast their argument to Node and forward it to the done or cancelled handlers,
 * and onSelect reports an empty result. Each handler that touches the fragment first returns if
 * the fragment is no longer added, so late callbacks leave a detached fragment alone.
 */
package com.pelbetor.unziptoolextrator.actions;

import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;

class ArchiveTaskListener implements ActionHandler {
    String path;
    boolean recursive;
    final AlzipExplorerFragment fragment;

    /**
     * The generic delete callback carries the Node, which is handed on as a cancellation together
     * with the stored path and recursive flag.
     */
    @Override
    public void onDelete(Object node) {
        this.onFileFailed((Node)node);
    }

    @Override
    public void onRename(Object node) {
        this.onFileReady((Node)node);
    }

    public ArchiveTaskListener(AlzipExplorerFragment archiveFrag, String path, boolean recursive) {
        this.fragment = archiveFrag;
        this.recursive = recursive;
        this.path = path;
    }

    public void onFileReady(Node node) {
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.setProgressVisible(false);
        this.fragment.onSearchDone(node, this.path, this.recursive);
    }

    @Override
    public void onSelect(int errorCode) {
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.setProgressVisible(false);
        this.fragment.showSearchResultsEmpty();
    }

    @Override
    public void onStart() {
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.setProgressVisible(true);
        this.fragment.showNoSearchResult(this.path);
    }

    public void onFileFailed(Node node) {
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.setProgressVisible(false);
        this.fragment.onSearchCancelled(node, this.path, this.recursive);
    }

    @Override
    public void onOpen(Object value) {
    }
}
