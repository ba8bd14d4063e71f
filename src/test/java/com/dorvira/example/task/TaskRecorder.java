package com.dorvira.example.task;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.dorvira.lib.baseexplorer.c.BundleCallback;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what a task reports back (as the explorer's listeners would receive it) and answers its
 * conflict queries the way the conflict dialog does: query_type 1 with option_type.
 */
public class TaskRecorder implements ExtendedActionHandler, ItemActionListener {
    public final List<String> events = new ArrayList<>();
    /** Picks the conflict answer from the entry asked about (a Section). */
    public java.util.function.ToIntFunction<Object> option;
    public Object result;
    public boolean done;

    @Override public void onStart() { events.add("start"); }
    @Override public void onSelect(int code) { events.add("error " + code); done = true; }
    @Override public void onOpen(Object item) { events.add("message " + item); }
    @Override public void onDelete(Object item) { events.add("cancelled"); result = item; done = true; }
    @Override public void onRename(Object item) { events.add("done"); result = item; done = true; }
    @Override public void onMove(Object item, Object folder) { }
    @Override public void onCopy(Object item) { }
    @Override public void onPaste(Object item, Object folder) { }
    @Override public void onShare(Object item) { }
    @Override public void onCompare(Object item1, Object item2) { }

    @Override
    public void onItemAction(int type, Object item, Object folder, BundleCallback callback) {
        events.add("conflict");
        Bundle answer = new Bundle();
        answer.putInt("query_type", type);
        answer.putInt("option_type", option.applyAsInt(folder));
        answer.putBoolean("appy_all", false);
        callback.onResult(answer);
    }

    /** Runs a service task on a worker thread as ALZipService does, until it has reported back. */
    public void run(Runnable task) {
        Thread worker = new Thread(task);
        worker.start();
        waitDone();
    }

    /** Lets the main looper deliver the task's messages until a result arrives. */
    private void waitDone() {
        long end = System.currentTimeMillis() + 30000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("task did not finish: " + events, done);
    }
}
