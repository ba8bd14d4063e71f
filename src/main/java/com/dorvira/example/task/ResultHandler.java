/*
 * Receives TASK_DONE messages from submitResult and finishes the carried task with its first Long
 * argument on the handler's thread.
 */
package com.dorvira.example.task;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {

    static final int TASK_DONE = 1;

    @Override
    public void handleMessage(Message msg) {

        TaskArgs tuple = ((TaskArgs) msg.obj);
        switch (msg.what) {
            case TASK_DONE:
                    tuple.task.finishInternal(tuple.args[0]);
                break;
        }
    }
}
