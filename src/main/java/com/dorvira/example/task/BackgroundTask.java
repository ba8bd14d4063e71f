/*
 * Base for a cancellable job whose subclass supplies run() on a worker thread and reports progress
 * through Android Handlers to an ExtendedActionHandler and an ItemActionListener. The post*
 * methods wrap the task and its item in StepArgs and send them to a StepHandler shared by all
 * tasks, which calls the matching notify* method. submitResult does the same through a shared
 * ResultHandler, ending in finishInternal. postAndWait parks the worker on taskLock until onResult
 * or requestStop opens it. showNotification must run before updateNotification, because it creates
 * the builder and stores the manager, package name and title that every rebuilt notification (id
 * 1004) uses.
 */
package com.dorvira.example.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.control.ItemHolder;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileOperation;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.lib.baseexplorer.c.BundleCallback;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask implements ItemHolder, BundleCallback, Runnable {

    /**
     * Set by setService. When present, the first built notification promotes it to the foreground,
     * and both finishTask and onTaskDone stop it.
     */
    private Service foregroundService;

    private Context context;

    /**
     * Passed to completionListener.onProgress when the task ends, so the listener can tell which
     * task finished.
     */
    private final long taskId;

    /**
     * Volatile so that a reader on another thread sees FINISHED once finishInternal has run.
     */
    private volatile TaskState state = TaskState.PENDING;

    private ProgressListener completionListener;

    /**
     * Set by markCancelled and never reset in this class. Once it is true, the post* methods drop
     * their messages and finishInternal routes to onTaskDone instead of finishTask.
     */
    private final AtomicBoolean cancelFlag = new AtomicBoolean();

    /**
     * Starts closed. postAndWait closes it again before each request, so every wait needs a fresh
     * open from onResult or requestStop.
     */
    protected ConditionVariable taskLock;

    /**
     * Zero hides the icon view in buildNotification.
     */
    private int iconResId;

    private String title;
    private String contentText;

    /**
     * Zero until showNotification runs; buildNotification only writes the time text when this is
     * non-zero.
     */
    private long startTimeMillis;

    private String packageName;
    protected String description;
    protected String label;
    protected String info;
    protected String footer;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    protected int extraFlags;
    /**
     * Passed to callback.onSelect when finishTask gets result 0. It stays 0 unless a subclass sets
     * it.
     */
    protected int defaultCode;

    private ExtendedActionHandler callback;
    protected ItemActionListener listener;

    /**
     * Set only by requestStop. onTaskDone checks this rather than cancelFlag, so cancelling
     * through markCancelled alone still runs the completion listener and onDelete there.
     */
    private boolean cancelled;
    /**
     * Makes startForeground run at most once per task; later builds only re-notify.
     */
    private boolean foregroundStarted;

    /**
     * Shared by every task instance. Each message carries its own task in StepArgs, so the handler
     * routes by that reference.
     */
    private static final StepHandler stepHandler = new StepHandler();
    private static final ResultHandler resultHandler = new ResultHandler();

    private FileOperation resultData;


    protected long elapsedTime;

    public BackgroundTask(long taskId, ProgressListener listener, ExtendedActionHandler actionHandler) {
        this.taskId = taskId;
        init(listener, actionHandler, null);
    }

    /**
     * With a null ItemActionListener, notifyItemWithCode drops PROGRESS_REQUEST events.
     */
    public BackgroundTask(long taskId, ProgressListener listener, ExtendedActionHandler actionHandler, ItemActionListener itemListener) {
        this.taskId = taskId;
        init(listener, actionHandler ,itemListener);
    }

    /**
     * Sets contentText and the label fields to empty strings rather than null, because
     * buildNotification calls contentText.isEmpty() directly.
     */
    private void init(ProgressListener listener, ExtendedActionHandler actionHandler, ItemActionListener itemListener) {
        this.completionListener = listener;
        this.callback = actionHandler;
        this.listener = itemListener;
        taskLock = new ConditionVariable(false);
        contentText = "";
        label = "";
        description = "";
        info = "";
        footer = "";
    }

    /**
     * Stores the context, manager, package name, title and small icon that later buildNotification
     * calls use, and stamps the start time shown in the notification. icon goes to the builder,
     * while smallIcon becomes the RemoteViews image. The builder starts ongoing with a 0 of 100
     * progress bar. Nothing is posted here; the first buildNotification posts it. The method ends
     * by firing callback.onStart.
     */
    public void showNotification(NotificationManager notificationManager, Context context, PendingIntent contentIntent, String pkarName, String title, String text, String contentText, int icon, int smallIcon) {

        this.context = context;
        this.notificationManager = notificationManager;

        notificationBuilder = new NotificationCompat.Builder(this.context);

        this.packageName = pkarName;
        this.title = title;
        this.iconResId = smallIcon;
        this.startTimeMillis = System.currentTimeMillis();
        this.contentText = contentText;

        notificationBuilder.setContentTitle(title)
                .setContentIntent(contentIntent)
                .setContentText(text)
                .setSmallIcon(icon)
                .setTicker(this.contentText)
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        onStart();
    }

    public void setLabels(String label, String description, String info, String footer) {
        this.label = label;
        this.description = description;
        this.info = info;
        this.footer = footer;
    }

    protected void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * The notify* methods run on the StepHandler's thread and map one-to-one onto
     * ExtendedActionHandler calls: added to onShare, deleted to onCopy, updated to onMove, changed
     * to onPaste, and failed to onCompare. Each does nothing when there is no callback.
     */
    protected void notifyAdded(TransferProgress item) {
        if (callback != null) {
            callback.onShare(item);
        }
    }

    protected void notifyDeleted(TransferProgress item) {
        if (callback != null) {
            callback.onCopy(item);
        }
    }

    protected void notifyUpdated(TransferProgress item, TreeNode itemKind) {
        if (callback != null) {
            callback.onMove(item, itemKind);
        }
    }

    protected void notifyChanged(TransferProgress item, TreeNode itemKind) {
        if (callback != null) {
            callback.onPaste(item, itemKind);
        }
    }

    protected void notifyFailed(TransferProgress item, TreeNode itemKind) {
        if (callback != null) {
            callback.onCompare(item, itemKind);
        }
    }

    /**
     * Passes this task, a BundleCallback, as the last argument, so the listener can later call
     * onResult to open taskLock and release postAndWait.
     */
    protected void notifyItemWithCode(int code, TransferProgress item, TreeNode itemKind) {
        if (listener != null) {
            listener.onItemAction(code, item, itemKind, this);
        }
    }

    /**
     * Result 0 calls onSelect with defaultCode, 1 calls onRename, and 2 calls onDelete. Any
     * other value reaches no callback but still stops the foreground service and clears the
     * notification. A null result throws on unboxing.
     */
    protected void finishTask(Long result) {
        // Completion is reported before any result-specific callback.
        if (completionListener != null) {
            completionListener.onProgress(taskId);
        }

        if (result.longValue() == 0L) {
            if (callback != null) {
                callback.onSelect(defaultCode);
            }
        } else if (result.longValue() == 1L) {
            if (callback != null) {
                callback.onRename(result);
            }
        } else if (result.longValue() == 2L) {
            if (callback != null) {
                callback.onDelete(result);
            }
        }

        // stopForeground(true) also removes the service's notification. The cancel below clears id
        // 1004 in case the task never went foreground.
        if (foregroundService != null) {
            this.foregroundService.stopForeground(true);
        }

        if (notificationManager != null) {
            notificationManager.cancel(1004);
        }
    }

    /**
     * This is the cancelled path from finishInternal. Unless requestStop set cancelled, it reports
     * completion and calls onDelete with the raw result, whatever its value. Either way it clears
     * id 1004 and leaves the foreground.
     */
    public void onTaskDone(Long result) {
        if (!cancelled) {
            if (completionListener != null) {
                completionListener.onProgress(taskId);
            }
            if (callback != null) {
                callback.onDelete(result);
            }
        }

        if (notificationManager != null) {
            notificationManager.cancel(1004);
        }

        if (foregroundService != null) {
            this.foregroundService.stopForeground(true);
        }
    }

    /**
     * Reuses the title and contentText from showNotification. max 0 hides the progress bar; max
     * 100 with progress 40 shows it 40% filled.
     */
    protected void updateNotification(String text, int max, int progress) {
        buildNotification(title, contentText, text, max, progress);
    }


    /**
     * Builds a fresh RemoteViews on every call and replaces the builder's content.
     * showNotification must have run first, because notificationBuilder and notificationManager
     * are only set there.
     */
    protected void buildNotification(String title, String contentText, String text, int max, int progress) {

        RemoteViews view = new RemoteViews(packageName, R.layout.notification_template_base);

        if (iconResId != 0) {
            view.setImageViewResource(R.id.icon, iconResId);
            view.setViewVisibility(R.id.icon, View.VISIBLE);
        } else {
            view.setViewVisibility(R.id.icon, View.GONE);
        }
        if (title != null) {
            view.setTextViewText(R.id.title, title);
        }
        if (text != null) {
            view.setTextViewText(R.id.text, text);
        }

        if (0 != max) {
            view.setProgressBar(R.id.progress, max, progress, false);
            view.setViewVisibility(R.id.progress, View.VISIBLE);
        } else {
            view.setViewVisibility(R.id.progress, View.GONE);
        }

        // "a h:mm" renders the AM/PM marker and then 12-hour time, for example PM 3:07.
        if (startTimeMillis != 0) {
            view.setTextViewText(R.id.time, DateFormat.format("a h:mm",
                    startTimeMillis).toString());
        }

        notificationBuilder.setContent(view);

        // The ticker is only replaced when there is text, so an empty contentText keeps the one
        // set in showNotification.
        if (!contentText.isEmpty()) {
            notificationBuilder.setTicker(contentText);
        }

        Notification notification = notificationBuilder.build();
        // The first build after a service is set promotes it to the foreground with this
        // notification. The notify below posts under the same id.
        if (!foregroundStarted && foregroundService != null) {
            foregroundStarted = true;
            foregroundService.startForeground(1004, notification);
        }
        notificationManager.notify(1004, notification);
    }

    /**
     * The next buildNotification promotes this service to the foreground, provided none has been
     * promoted yet.
     */
    public void setService(Service foregroundService) {
        this.foregroundService = foregroundService;
    }

    /**
     * Called from the worker. After cancellation new events are dropped rather than queued, but
     * messages already queued are still delivered.
     */
    protected final void postAdded(TransferProgress item) {
        if (!isCancelled()) {
            stepHandler.obtainMessage(StepHandler.PROGRESS_ADDED, new StepArgs(this, item, null)).sendToTarget();
        }
    }

    protected final void postDone(TransferProgress item) {
        if (!isCancelled()) {
            stepHandler.obtainMessage(StepHandler.PROGRESS_DELETED, new StepArgs(this, item, null)).sendToTarget();
        }
    }

    protected final void postUpdate(TransferProgress item, TreeNode itemKind) {
        if (!isCancelled()) {
            stepHandler.obtainMessage(StepHandler.POSTPROGRESS_UPDATED, new StepArgs(this, item, itemKind)).sendToTarget();
        }
    }

    protected final void postChange(TransferProgress item, TreeNode itemKind) {
        if (!isCancelled()) {
            stepHandler.obtainMessage(StepHandler.POSTPROGRESS_CHANGED, new StepArgs(this, item, itemKind)).sendToTarget();
        }
    }
    protected final void postFailure(TransferProgress item, TreeNode itemKind) {
        if (!isCancelled()) {
            stepHandler.obtainMessage(StepHandler.POSTPROGRESS_FAILED, new StepArgs(this, item, itemKind)).sendToTarget();
        }
    }


    /**
     * Closing the lock before posting stops an earlier open from letting block return at once. If
     * the task is already cancelled, the method returns without posting or waiting.
     */
    protected final void postAndWait(int code, TransferProgress item, TreeNode itemKind) {
        taskLock.close();
        if (!isCancelled()) {
            stepHandler.obtainMessage(StepHandler.PROGRESS_REQUEST, new StepArgs(this, item, itemKind, code)).sendToTarget();
            taskLock.block();
        }
    }

    /**
     * Returns the same value unchanged. The finish callbacks run later, when the ResultHandler
     * processes the message.
     */
    protected Long submitResult(Long result) {
        resultHandler.obtainMessage(ResultHandler.TASK_DONE, new TaskArgs(this, result)).sendToTarget();
        return result;
    }

    /**
     * Runs on the ResultHandler's thread. state becomes FINISHED only after the chosen finish path
     * returns.
     */
    void finishInternal(Long result) {
        if (isCancelled()) {
            onTaskDone(result);
        } else {
            finishTask(result);
        }
        state = TaskState.FINISHED;
    }

    @Override
    public boolean hasItem() {
        // Marks the task cancelled as a side effect and always returns true.
        return markCancelled(true);
    }

    @Override
    public void setItem(FileOperation item) {
        resultData = item;
    }

    @Override
    public FileOperation getItem() {
        return resultData;
    }

    @Override
    public void onResult(Bundle results) {
        // Ignores the bundle. Its only effect is to release a worker blocked in postAndWait.
        taskLock.open();
    }

    protected ItemActionListener getListener() {
        return listener;
    }

    /**
     * Sets both cancel markers, then opens taskLock so a worker blocked in postAndWait returns.
     * Its later post* calls are dropped, and its result goes through onTaskDone without callbacks.
     */
    public final void requestStop() {
        cancelled = true;
        markCancelled(true);
        taskLock.open();
    }

    /**
     * Sets the flag to true whatever value is passed, and always returns true.
     */
    public final boolean markCancelled(boolean value) {
        if (cancelFlag != null) {
            cancelFlag.set(true);
        }
        return true;
    }

    public final boolean isCancelled() {
        return cancelFlag.get();
    }
}
