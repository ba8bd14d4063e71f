/*
 * Message payload that carries a task and its Long results for ResultHandler.
 */
package com.dorvira.example.task;

class TaskArgs {

    final BackgroundTask task;
    final Long[] args;

    TaskArgs(BackgroundTask task, Long... args) {
        this.task = task;
        this.args = args;
    }
}
