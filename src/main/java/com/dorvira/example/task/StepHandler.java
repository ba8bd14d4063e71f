/*
 * Dispatches StepArgs messages posted by BackgroundTask's post* methods to the matching notify*
 * call on the carried task, on the handler's own thread. The message codes are distinct ints, so
 * one shared instance serves every task, and unknown codes are ignored.
 */
package com.dorvira.example.task;

import android.os.Handler;
import android.os.Message;

class StepHandler extends Handler {

    static final int PROGRESS_ADDED = 3;
    static final int PROGRESS_DELETED = 4;
    static final int PROGRESS_REQUEST = 32;

    static final int POSTPROGRESS_UPDATED = 7;
    static final int POSTPROGRESS_CHANGED = 8;
    static final int POSTPROGRESS_FAILED = 9;

    @Override
    public void handleMessage(Message msg) {
        StepArgs tuple = ((StepArgs) msg.obj);
        switch (msg.what) {
            // Shares the value 1 with ResultHandler.TASK_DONE. Here it finishes the task with the
            // item's getPendingCount as the result, so a count of 0, 1 or 2 picks finishTask's
            // branch.
            case ResultHandler.TASK_DONE:
                    tuple.task.finishTask((long) tuple.item.getPendingCount());
                break;
            case PROGRESS_ADDED:
                tuple.task.notifyAdded(tuple.item);
                break;
            case PROGRESS_DELETED:
                tuple.task.notifyDeleted(tuple.item);
                break;
            case POSTPROGRESS_UPDATED:
                tuple.task.notifyUpdated(tuple.item, tuple.kind);
                break;
            case POSTPROGRESS_CHANGED:
                tuple.task.notifyChanged(tuple.item, tuple.kind);
                break;
            case POSTPROGRESS_FAILED:
                tuple.task.notifyFailed(tuple.item, tuple.kind);
            break;
            // The request code travels in StepArgs.code, while the worker stays blocked in
            // postAndWait.
            case PROGRESS_REQUEST:
                tuple.task.notifyItemWithCode(tuple.code ,tuple.item, tuple.kind);
                break;
        }
    }
}
