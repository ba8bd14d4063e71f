/*
 * Immutable message payload that pairs a task with the item, node and request code for one
 * StepHandler event. The three-argument constructor leaves code at 0.
 */
package com.dorvira.example.task;

import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;

class StepArgs {

    final BackgroundTask task;
    final TransferProgress item;
    final TreeNode kind;
    final int code;

    StepArgs(BackgroundTask task, TransferProgress item, TreeNode kind) {
        this.task = task;
        this.item = item;
        this.kind = kind;
        this.code = 0x0;
    }

    StepArgs(BackgroundTask task, TransferProgress item, TreeNode kind, int ext) {
        this.task = task;
        this.item = item;
        this.kind = kind;
        this.code = ext;
    }


}
