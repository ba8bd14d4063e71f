/*
 * Applies the result of loading a folder to the host fragment and does nothing once the fragment
 * is no longer added. onStart marks path as loading, onRename shows the loaded node and then
 * scrolls, onSelect shows the error for path, and onDelete ends the load. After success or error,
 * the activity's encoding menu is hidden when the activity is a MainActivity.
 */
package com.dorvira.example.explorer;

import android.app.Activity;
import android.view.View;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;

public class PathActionCallback implements ActionHandler {
    final ExplorerFragment host;

    public String path;
    public String name;
    protected int mode;
    protected int option;

    public PathActionCallback(ExplorerFragment host, String path, String itemName) {
        this.host = host;
        this.path = path;
        this.name = itemName;
    }

    public PathActionCallback(ExplorerFragment host, String path) {
        this.host = host;
        this.path = path;
        this.name = "";
    }

    /**
     * pos and posInPage are stored as mode and option and are later passed to scrollToPosition.
     */
    public PathActionCallback(ExplorerFragment host, String path, int pos, int posInPage) {
        this.host = host;
        this.path  = path;
        this.name = "";

        this.mode = pos;
        this.option = posInPage;
    }

    @Override
    public void onStart() {
        if (host.isAdded()) {
            host.onPathLoading(path, true);
        }
    }

    @Override
    public void onOpen(Object target) {

    }

    @Override
    public void onRename(Object item) {
        if (host.isAdded()) {
            // The second argument is true only outside archive mode.
            host.onItemsLoaded((Node) item, !host.isArchiveMode, true);

            // A non-empty name wins. Otherwise a nonzero mode or option scrolls to that stored
            // pair, and if both are 0 the list scrolls to position 0.
            if (!name.isEmpty()) {
                host.scrollToName(name);
            } else {
                if (mode != 0 || option != 0) {
                    host.scrollToPosition(mode, option);
                } else {
                    host.scrollToPosition(0);
                }
            }

            Activity activity = host.getActivity();
            // The encoding menu is hidden only when the host is a MainActivity.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setEncodingMenuVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSelect(int errorCode) {
        if (host.isAdded()) {
            host.showErrorByCode(errorCode, path, host.isArchiveMode, true);

            Activity activity = host.getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setEncodingMenuVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDelete(Object item) {
        if (host.isAdded()) {
            // Ends the load with the same archive-mode flag and path that the other callbacks use.
            host.onLoadFinished(!host.isArchiveMode, path, true);
        }
    }
}
