/*
 * Base for AsyncTask jobs that report to a host and a listener, and that can pause their worker
 * until an answer comes back. Worker code posts TaskMessages to one static TaskHandler, which
 * calls the notify methods or dispatchEvent on the handler's thread. dispatchEvent hands the event
 * to progressCallback, and the answer returns through onResult(Bundle), which opens the gate that
 * postDispatch waits on. When the task ends, onPostExecute or onCancelled tell the host this
 * task's id and then choose a listener method from the Long result.
 */
package com.dorvira.example.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;

import com.dorvira.example.data.FileOperation;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.control.ItemHolder;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.lib.baseexplorer.c.BundleCallback;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;

public abstract class BaseTask2 extends AsyncTask implements ItemHolder, BundleCallback {
    /**
     * Identifies this task to the host; passed to host.onProgress when the task finishes or is
     * cancelled.
     */
    private final long taskId;
    /**
     * Not assigned here; its value at the end is passed to listener.onSelect when the result is 0.
     */
    protected int resultCode;

    private ProgressListener host;
    private FileOperation session;

    private ExtendedActionHandler listener;
    protected ItemActionListener progressCallback;

    /**
     * postDispatch closes and waits on it; dispatchEvent or onResult(Bundle) open it so the worker
     * can continue.
     */
    protected ConditionVariable gate;

    /**
     * Shared by every instance; the no-argument Handler constructor binds it to the looper of the
     * thread that first initializes this class.
     */
    private static final TaskHandler HANDLER = new TaskHandler();

    @Override
    public void onCancelled(Object result) {
        // AsyncTask calls this instead of onPostExecute after a cancel; the result must be a Long
        // or null, and null is passed on to onDelete.
        this.finishCancelled((Long) result);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Precondition: the result is a non-null Long, since onResult calls longValue() on it.
        this.onResult((Long) result);
    }

    public BaseTask2(long taskId, ProgressListener host, ExtendedActionHandler listener) {
        this.taskId = taskId;
        this.init(host, listener, null);
    }

    public BaseTask2(long taskId, ProgressListener host, ExtendedActionHandler listener, ItemActionListener listener2) {
        this.taskId = taskId;
        this.init(host, listener, listener2);
    }

    private void init(ProgressListener host, ExtendedActionHandler listener, ItemActionListener listener2) {
        this.host = host;
        this.listener = listener;
        this.progressCallback = listener2;
        this.gate = new ConditionVariable(false);
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    /**
     * The notify methods run on the handler thread for codes 3, 4, 7, 8 and 9 in that order; each
     * does nothing when no listener is set.
     */
    protected void notifyStepDone(TransferProgress step) {
        if (this.listener != null) {
            this.listener.onShare(step);
        }
    }

    protected void notifyStepSkipped(TransferProgress step) {
        if (this.listener != null) {
            this.listener.onCopy(step);
        }
    }

    protected void notifyEntryDone(TransferProgress step, TreeNode node) {
        if (this.listener != null) {
            this.listener.onMove(step, node);
        }
    }

    protected void notifyEntryBegin(TransferProgress step, TreeNode node) {
        if (this.listener != null) {
            this.listener.onPaste(step, node);
        }
    }

    protected void notifyEntryPrepare(TransferProgress step, TreeNode node) {
        if (this.listener != null) {
            this.listener.onCompare(step, node);
        }
    }

    /**
     * Runs on the handler thread for code 32. Without progressCallback nobody can answer, so the
     * gate opens at once and the waiting worker carries on; otherwise this task is passed along so
     * the answer can come back through onResult(Bundle).
     */
    protected void dispatchEvent(int id, TransferProgress step, TreeNode node) {
        if (this.progressCallback == null) {
            this.gate.open();
        } else {
            this.progressCallback.onItemAction(id, step, node, this);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
    }

    /**
     * The host is told first in every case; results other than 0, 1 and 2 reach only the host.
     * Result 2 uses onDelete, the same call finishCancelled makes.
     */
    protected void onResult(Long result) {
        if (this.host != null) {
            this.host.onProgress(this.taskId);
        }

        if (result.longValue() == 0L) {
            if (this.listener != null) {
                this.listener.onSelect(this.resultCode);
            }
        } else if (result.longValue() == 1L) {
            if (this.listener != null) {
                this.listener.onRename(result);
            }
        } else if (result.longValue() == 2L) {
            if (this.listener != null) {
                this.listener.onDelete(result);
            }
        }
    }

    public void finishCancelled(Long result) {
        if (this.host != null) {
            this.host.onProgress(this.taskId);
        }

        if (this.listener != null) {
            this.listener.onDelete(result);
        }
    }

    protected final void postEntryBegin(TransferProgress progress, TreeNode treeNode) {
        // Nothing is posted once cancelled; otherwise notifyEntryBegin runs later on the handler's
        // thread, not inside this call.
        if (!this.isCancelled()) {
            HANDLER.obtainMessage(8, new TaskMessage(this, progress, treeNode)).sendToTarget();
        }
    }

    // Blocks the worker thread until the dispatched event is answered.
    protected final void postDispatch(int debug, TransferProgress progress, TreeNode treeNode) {
        // Closed before posting because the handler thread may open the gate before this thread
        // reaches block(); closing afterwards could erase that open and wait forever. When
        // cancelled, nothing is posted and the thread does not wait.
        this.gate.close();

        if (!this.isCancelled()) {
            // debug travels as TaskMessage.code and reaches onItemAction as its id.
            HANDLER.obtainMessage(32, new TaskMessage(this, progress, treeNode, debug)).sendToTarget();
            this.gate.block();
        }
    }

    @Override
    public boolean hasItem() {
        // cancel(true) may interrupt the running worker; it returns false when the task already
        // finished or was already cancelled.
        return this.cancel(true);
    }

    @Override
    public void setItem(FileOperation item) {
        this.session = item;
    }

    @Override
    public FileOperation getItem() {
        return this.session;
    }

    @Override
    public void onResult(Bundle param) {
        // Releases a worker waiting in postDispatch; FileMoveTask stores the bundle's values
        // before calling this.
        this.gate.open();
    }
}
