/*
 * Turns each posted message into a call on the BaseTask2 it carries, on this Handler's looper:
 * codes 3, 4, 7, 8 and 9 call the matching notify method and 32 calls dispatchEvent. Other codes
 * are ignored, but msg.obj is cast to TaskMessage first, so every message must carry one.
 */
package com.dorvira.example.task;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        TaskMessage message = (TaskMessage) msg.obj;

        switch (msg.what) {
            case 4:
                message.task.notifyStepSkipped(message.progress);
                break;

            case 8:
                message.task.notifyEntryBegin(message.progress, message.entry);
                break;

            case 32:
                message.task.dispatchEvent(message.code, message.progress, message.entry);
                break;

            case 9:
                message.task.notifyEntryPrepare(message.progress, message.entry);
                break;

            case 7:
                message.task.notifyEntryDone(message.progress, message.entry);
                break;

            case 3:
                message.task.notifyStepDone(message.progress);
                break;

            default:
                break;
        }
    }
}
