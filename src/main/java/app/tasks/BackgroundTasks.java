package app.tasks;

import java.util.concurrent.Callable;

import app.taskimpl.HttpHelper;

/**
 * Runs SingleClick operations on the background executor.
 */

public class BackgroundTasks {
    private static HttpHelper runner = new HttpHelper();

    /** Returns a {@link SingleClick} that represents the execution of {@code callable}. */
    public static <TResult> SingleClick<TResult> callInBackground(Callable<TResult> callable) {
        // Every call shares the one background executor held by TaskExecutors.
        return runner.call(TaskExecutors.getBackgroundExecutor(), callable);
    }

}
