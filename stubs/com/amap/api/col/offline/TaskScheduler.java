// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): runs MapTasks
// one after another on one background thread.
package com.amap.api.col.offline;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "amap-task");
        t.setDaemon(true);
        return t;
    });

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void addTask(MapTask task) {
        executor.execute(task::runTask);
    }
}
