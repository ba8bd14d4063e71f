/*
 * Mirrors a running search in the fragment. onStart shows the progress view and the no-result
 * state for the query. Each result batch, arriving as onPaste, hides progress, refreshes the
 * adapter and writes a plural result count to the status bar. Completion and cancellation,
 * arriving as onRename and onDelete, pass the presenter's root item to the fragment with the query
 * and recursive flag. The remaining ExtendedActionHandler callbacks route to empty methods, and
 * every non-empty handler returns early when the fragment is not added.
 */
package com.pelbetor.unziptoolextrator.actions;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TreeNode;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;

import java.text.NumberFormat;
import java.util.Locale;

class SearchTaskListener implements ExtendedActionHandler {
    String query;
    boolean recursive;
    final AlzipExplorerFragment fragment;

    @Override
    public void onMove(Object summary, Object section) {
        this.onStartProgress((Summary)summary, (Section)section);
    }

    @Override
    public void onCopy(Object summary) {
        this.onTaskEnd((Summary)summary);
    }

    @Override
    public void onPaste(Object summary, Object section) {
        this.updateResults((Summary)summary, (Section)section);
    }

    @Override
    public void onShare(Object summary) {
        this.onTaskStart((Summary)summary);
    }

    @Override
    public void onCompare(Object summary, Object section) {
        this.onProgressText((Summary)summary, (Section)section);
    }

    @Override
    public void onDelete(Object value) {
        this.onSearchCancel((Long)value);
    }

    @Override
    public void onRename(Object value) {
        this.onSearchComplete((Long)value);
    }

    public SearchTaskListener(AlzipExplorerFragment archiveFrag, String query, boolean recursive) {
        this.fragment = archiveFrag;
        this.recursive = recursive;
        this.query = query;
    }

    @Override
    public void onStart() {
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.setProgressVisible(true);
        this.fragment.showNoSearchResult(this.query);
    }

    @Override
    public void onOpen(Object value) {
    }

    public void onSearchComplete(Long value) {
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.setProgressVisible(false);
        this.fragment.onSearchDone(this.fragment.filePresenter.getRootItem(), this.query, this.recursive);
    }

    public void onTaskStart(Summary summary) {
    }

    /**
     * On error, the progress view is only hidden; the listing and status text keep their current
     * content.
     */
    @Override
    public void onSelect(int errorCode) {
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.setProgressVisible(false);
    }

    /**
     * A cancel that arrives while the presenter still reports a search in progress is ignored, and
     * progress stays visible.
     */
    public void onSearchCancel(Long value) {
        if (!this.fragment.isAdded() || this.fragment.filePresenter.isSearching()) {
            return;
        }
        this.fragment.setProgressVisible(false);
        this.fragment.onSearchCancelled(this.fragment.filePresenter.getRootItem(), this.query, this.recursive);
    }

    public void onTaskEnd(Summary summary) {
    }

    public void onStartProgress(Summary summary, Section section) {
    }

    public void updateResults(Summary summary, Section section) {
        if (!this.fragment.isAdded()) {
            return;
        }
        // Once results arrive, the progress view is hidden and the list is
        // refreshed.
        this.fragment.setProgressVisible(false);
        this.fragment.adapter.notifyDataSetChanged();
        TreeNode treeNode = (TreeNode)summary.getRoot();
        // The status text changes only when the summary carries a root. The count covers the
        // presenter root's children with the true flag. For example, 1234 results are shown as
        // "1,234" and choose the plural form for 1234.
        if (treeNode != null) {
            int count = ((FileItem) this.fragment.filePresenter.getRootItem()).countChildren(true);
            String countText = NumberFormat.getNumberInstance(Locale.US).format(count);
            String description = this.fragment.getResources().getQuantityString(R.plurals.search_result_desc, count, new Object[]{countText});
            this.fragment.statusBarText.setText((CharSequence)description);
        }
    }

    public void onProgressText(Summary summary, Section section) {
    }
}
