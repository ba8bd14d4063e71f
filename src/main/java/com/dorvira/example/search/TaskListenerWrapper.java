/*
 * Sits in front of another ExtendedActionHandler and mirrors posted results into the owner's
 * currentItem before passing events on. onStart empties currentItem, and each batch arriving
 * through onPaste is added to it as new FileItem objects. onRename, onDelete and onSelect are
 * passed to the delegate's methods of the same name, while copy, move, compare, share and open
 * events are dropped. Every change to currentItem is synchronized on currentItem itself, so
 * readers that lock the same object see a whole child list.
 */
package com.dorvira.example.search;

import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;

import java.io.File;

public class TaskListenerWrapper implements ExtendedActionHandler {
    ExtendedActionHandler delegate;
    final FilePresenter owner;

    @Override
    public void onCopy(Object obj) {
        onCopyItem((Summary) obj);
    }

    @Override
    public void onDelete(Object obj) {
        notifyCancel((Long) obj);
    }

    @Override
    public void onMove(Object summary, Object section) {
        onMoveItem((Summary) summary, (Section) section);
    }

    @Override
    public void onCompare(Object summary, Object section) {
        onCompareItem((Summary) summary, (Section) section);
    }

    @Override
    public void onOpen(Object obj) {
    }

    @Override
    public void onPaste(Object summary, Object section) {
        onItemAdded((Summary) summary, (Section) section);
    }

    @Override
    public void onRename(Object obj) {
        notifyComplete((Long) obj);
    }

    @Override
    public void onShare(Object obj) {
        onShareItem((Summary) obj);
    }

    public TaskListenerWrapper(FilePresenter filePresenter, ExtendedActionHandler extendedActionHandler) {
        this.owner = filePresenter;
        this.delegate = extendedActionHandler;
    }

    @Override
    public void onStart() {
        // Clears before the delegate starts, so results from an earlier run do not remain.
        synchronized (this.owner.currentItem) {
            this.owner.currentItem.clearChildren();
        }
        this.delegate.onStart();
    }

    public void notifyComplete(Long l) {
        this.delegate.onRename(l);
    }

    @Override
    public void onSelect(int i) {
        this.delegate.onSelect(i);
    }

    public void notifyCancel(Long l) {
        this.delegate.onDelete(l);
    }

    public void onShareItem(Summary summary) {
    }

    public void onCopyItem(Summary summary) {
    }

    public void onMoveItem(Summary summary, Section section) {
    }

    /**
     * A null section is ignored and the delegate is not called. Otherwise each match in the batch
     * (the section's children) is added before forwarding.
     */
    public void onItemAdded(Summary summary, Section section) {
        if (section != null) {
            synchronized (this.owner.currentItem) {
                for (int i = 0; i < section.getChildCount(); i++) {
                    // Each match is rebuilt from its source path into a fresh FileItem through the
                    // owner rather than reusing the node from the batch.
                    this.owner.currentItem.addChild(this.owner.newFileItem(new File(section.getChild(i).getSource().getPath())));
                }
            }
            // The delegate sees the batch only after currentItem holds it, and the call is made
            // outside the lock.
            this.delegate.onPaste(summary, section);
        }
    }

    public void onCompareItem(Summary summary, Section section) {
    }
}
