package com.dorvira.example.explorer;

import android.app.Activity;
import android.view.View;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;

/**
 * Callback for loading a path. Every result is ignored once the fragment is no longer added to its
 * activity.
 */
public class PathActionCallback implements ActionHandler<Node> {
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
     * pos and posInPage are stored as mode and option and are later passed to selectPosition.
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
            host.enterFolder(path, true);
        }
    }

    @Override
    public void onOpen(Object target) {

    }

    @Override
    public void onRename(Node item) {
        if (host.isAdded()) {
            host.openNode(item, !host.isArchiveMode, true);

            // Selection order: a non-empty name wins, then a nonzero mode or option pair,
            // otherwise position 0.
            if (!name.isEmpty()) {
                host.openPath(name);
            } else {
                if (mode != 0 || option != 0) {
                    host.selectPosition(mode, option);
                } else {
                    host.selectPosition(0);
                }
            }

            Activity activity = host.getActivity();
            // The loading indicator is hidden only when the host is a MainActivity.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setLoadingVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSelect(int errorCode) {
        if (host.isAdded()) {
            // The error code received here is forwarded together with the stored path.
            host.openItemAt(errorCode, path, host.isArchiveMode, true);

            Activity activity = host.getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setLoadingVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDelete(Node item) {
        if (host.isAdded()) {
            // The archive flag is inverted here, as it is in onRename.
            host.reloadPath(!host.isArchiveMode, path, true);
        }
    }
}
