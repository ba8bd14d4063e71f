/*
 * Immutable record of a task, its progress, the tree node concerned and an int code, posted to
 * TaskHandler. The three-argument constructor sets code to 0; TaskHandler reads code only for
 * message 32.
 */
package com.dorvira.example.task;

import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;

class TaskMessage {
    final BaseTask2 task;
    final TransferProgress progress;
    final TreeNode entry;
    final int code;

    TaskMessage(BaseTask2 task, TransferProgress progress, TreeNode entry) {
        this.task = task;
        this.progress = progress;
        this.entry = entry;
        this.code = 0;
    }

    TaskMessage(BaseTask2 task, TransferProgress progress, TreeNode entry, int code) {
        this.task = task;
        this.progress = progress;
        this.entry = entry;
        this.code = code;
    }
}
