/*
 * Task lifecycle states. BackgroundTask starts in PENDING, and finishInternal sets FINISHED.
 */
package com.dorvira.example.task;

public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED;
}
